/*
 * Tests MyAdShow directly, without the facades. Each test inits it with a medium code through
 * initAds and builds a plain activity. It then adds one ad kind: banner, interstitial, splash,
 * native express, native custom, native media, paster or reward video. It advances the looper and
 * asserts on the recorded events and on the views added. The codes FULL, FALLBACK and "M10004"
 * decide which ad kinds the backend serves, so the same call is checked on both its preferred and
 * its fallback path. AdRecorder implements every MyAdShow listener interface used here and records
 * each callback as text.
 */
package com.elvilia.gdtutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ij.gdt.ADNativeCustomListListener;
import com.ij.gdt.ADNativeCustomListener;
import com.ij.gdt.ADNativeExpressListListener;
import com.ij.gdt.ADNativeExpressListener;
import com.ij.gdt.ADNativeMediaListListener;
import com.ij.gdt.ADNativeMediaListener;
import com.ij.gdt.ADNativeMediaPasterListener;
import com.ij.gdt.ADRewardListener;
import com.ij.gdt.ADSplashListener;
import com.ij.gdt.BannerPosition;
import com.ij.gdt.view.AdNative1Image2Text;
import com.ij.gdt.view.AdNative2I2T;
import com.ij.gdt.view.AdNative2Image2Text;
import com.ij.gdt.view.AdNative3Image;
import com.ij.gdt.view.AdNativeBanner;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class MyAdShowTest extends AdTestBase {
    /**
     * Callback arguments are kept only where the tests need them. These are the error code, the
     * milliseconds left on a tick, and the index of a closed custom ad. A closed express view is
     * recorded as "close view".
     */
    class AdRecorder extends Recorder implements ADRewardListener, ADSplashListener, ADNativeCustomListener,
            ADNativeMediaListener, ADNativeExpressListener, ADNativeMediaPasterListener {
        @Override
        public void onError(AdError adError) {
            events.add("error " + adError.getErrorCode());
        }

        @Override
        public void onDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            events.add("tick " + millisUntilFinished);
        }

        @Override
        public void onClicked() {
            events.add("clicked");
        }

        @Override
        public void onClose(int index, View view) {
            events.add("close " + index);
        }

        @Override
        public void onClose(View view) {
            events.add("close view");
        }
    }

    private final AdRecorder recorder = new AdRecorder();
    private final MyAdShow ads = MyAdShow.getInstance();
    /**
     * Collects the items that list listeners hand over, so a test can count what loaded.
     */
    private final List<Object> loaded = new ArrayList<>();

    private Activity game(String code) {
        // Fails the test unless init reported "open ad" for the code. Because initAds removes that
        // result, events starts empty.
        assertEquals(code + "open ad", initAds(code));
        return activity();
    }

    private static FrameLayout container(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        // -1 for both sizes fills the content area, giving ads a full-size parent.
        activity.addContentView(container, new FrameLayout.LayoutParams(-1, -1));
        return container;
    }

    private static ViewGroup lastAdded(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overloads that take margins or a position add their own container, which becomes the
        // content view's last child.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void initReadsTheCodeFromAssetsAndSetsMultiProcess() {
        // With no code given, init reads FULL from assets.
        MyAdShow.init(app(), events::add);
        idle();
        assertEquals("[M10001open ad]", events.toString());
        // The multi-process flag is static; the getter reflects the last value set.
        MyAdShow.setMultiProcess(true);
        assertTrue(MyAdShow.isMultiProcess());
        MyAdShow.setMultiProcess(false);
        assertFalse(MyAdShow.isMultiProcess());
    }

    @Test
    public void nativeBannerShowsCloseOnRequestAndCloses() throws Exception {
        Activity activity = game(FULL);
        FrameLayout container = container(activity);
        MyAdShow.ADBanner banner = ads.addBanner(activity, container, true, recorder);
        idle();
        assertEquals("[success]", events.toString());
        AdNativeBanner view = (AdNativeBanner) container.getChildAt(0);
        // setShowClose(false) hides the close button. setVisible(false) then hides the whole
        // container, not only the banner view.
        banner.setShowClose(false);
        assertEquals(View.GONE, view.buttonView.getVisibility());
        banner.setVisible(false);
        assertEquals(View.GONE, container.getVisibility());
        banner.setShowClose(true);
        // With close shown again, clicking it reports close and empties the container.
        view.buttonView.performClick();
        assertEquals("[success, close]", events.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bannerViewLoadsRefreshesAndIsRemoved() throws Exception {
        Activity activity = game("M10004");
        // The margin 10 becomes the bottomMargin of the container this overload adds to the
        // content view.
        MyAdShow.ADBanner banner = ads.addBanner(activity, BannerPosition.BOTTOM, 10, false, recorder);
        ViewGroup container = lastAdded(activity);
        assertEquals(10, ((FrameLayout.LayoutParams) container.getLayoutParams()).bottomMargin);
        idleFor(200);
        assertEquals("[success]", events.toString());
        // The ad loads and reports success while its container stays GONE.
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof BannerView);
        // With refresh set to 1, the explicit loadAd and the refresh add two more successes within
        // the 1500 ms.
        banner.setRefresh(1);
        banner.loadAd();
        idleFor(1500);
        assertEquals("[success, success, success]", events.toString());
        banner.removeBanner();
        // removeBanner detaches the container itself from the content view.
        assertNull(container.getParent());
    }

    @Test
    public void bannerInUnknownContainerIdReportsAndThrows() throws Exception {
        Activity activity = game(FULL);
        try {
            // No view in the activity has this id, so the listener gets error -1 before the
            // exception is thrown. That is why events is checked inside the catch.
            ads.addBanner(activity, 0x7f0fffff, true, recorder);
            fail();
        } catch (Exception expected) {
            assertEquals("[error -1]", events.toString());
        }
    }

    @Test
    public void nativeCustomInterstitialWaitsForShowAndCloses() throws Exception {
        Activity activity = game(FULL);
        // The ad loads hidden with false and is shown only when show() is called.
        MyAdShow.ADInterstitial interstitial = ads.addInterstitial(activity, false, recorder);
        ViewGroup container = lastAdded(activity);
        idleFor(200);
        assertEquals("[success]", events.toString());
        assertEquals(View.GONE, container.getVisibility());
        interstitial.show();
        assertEquals(View.VISIBLE, container.getVisibility());
        ArrayList<View> titles = new ArrayList<>();
        // The title text comes from the native ad the backend serves, and it is found by text
        // search inside the container.
        container.findViewsWithText(titles, "插屏自渲染广告", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(titles.isEmpty());
        interstitial.closeAd();
        // closeAd removes the container from the content view.
        assertNull(container.getParent());
    }

    @Test
    public void interstitialFallsBackFromNativeToTemplate() throws Exception {
        Activity activity = game("M10004");
        // "M10004" has no native interstitial, so a NativeExpressADView template is shown. Its
        // close control reports close and removes the container.
        ads.addInterstitial(activity, true, recorder);
        idleFor(300);
        assertEquals("[success]", events.toString());
        ViewGroup container = lastAdded(activity);
        NativeExpressADView view = (NativeExpressADView) container.getChildAt(0);
        closeOf(view).performClick();
        assertEquals("[success, close]", events.toString());
        assertNull(container.getParent());
    }

    @Test
    public void plainInterstitialShowsAsPopupReloadsAndCloses() throws Exception {
        Activity activity = game(FALLBACK);
        MyAdShow.ADInterstitial interstitial = ads.addInterstitial(activity, false, recorder);
        idleFor(500);
        assertEquals("[success]", events.toString());
        // A loaded plain interstitial shows nothing until it is asked to.
        assertNull(ShadowDialog.getLatestDialog());
        interstitial.showAsPopupWindow();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        interstitial.closeAd();
        assertFalse(popup.isShowing());
        // The same object loads and shows again after closeAd, which gives the second success and
        // then the close.
        interstitial.loadAd();
        idleFor(500);
        interstitial.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        closeOf(shown.getWindow().getDecorView()).performClick();
        assertEquals("[success, success, close]", events.toString());
        assertFalse(shown.isShowing());
    }

    @Test
    public void nativeSplashTicksAndIsSkipped() throws Exception {
        Activity activity = game(FULL);
        FrameLayout container = container(activity);
        TextView skip = new TextView(activity);
        // Ticks count down from 5000 in steps of 1000 ms, so 1500 ms yields two. Clicking the
        // native ad adds no event, but the skip view reports dismissed.
        ads.addSplash(activity, container, skip, 0, recorder);
        idleFor(1500);
        assertEquals("[success, tick 5000, tick 4000]", events.toString());
        container.getChildAt(0).performClick();
        skip.performClick();
        assertEquals("[success, tick 5000, tick 4000, dismissed]", events.toString());
    }

    @Test
    public void plainSplashReportsClickAndDismissesAtTheEnd() throws Exception {
        Activity activity = game("M10004");
        FrameLayout container = container(activity);
        // With no skip view, the plain splash reports a click. The 6000 ms covers every tick from
        // 5000 down to 1000 and then the dismissal.
        ads.addSplash(activity, container, null, 0, recorder);
        idle();
        container.getChildAt(0).performClick();
        idleFor(6000);
        assertEquals("[success, tick 5000, clicked, tick 4000, tick 3000, tick 2000, tick 1000, dismissed]",
                events.toString());
    }

    @Test
    public void splashWithoutContainerReportsAndThrows() {
        Activity activity = game(FULL);
        try {
            // A null container reports error -1 before throwing.
            ads.addSplash(activity, null, null, 0, recorder);
            fail();
        } catch (Exception expected) {
            assertEquals("[error -1]", events.toString());
        }
    }

    @Test
    public void nativeExpressStacksAdsAndClosingRemovesOnlyThatOne() throws Exception {
        Activity activity = game(FULL);
        FrameLayout container = container(activity);
        // With a count of 3, the container gets one LinearLayout holding three ad views.
        MyAdShow.ADNativeExpress express = ads.addNativeExpress(activity, 300, 200, container, true, false, 3, recorder);
        idleFor(200);
        assertEquals("[success]", events.toString());
        LinearLayout list = (LinearLayout) container.getChildAt(0);
        assertEquals(3, list.getChildCount());
        express.setAdSize(100, 50);
        // setAdSize changes the size of the ad view inside each wrapper, here to a width of 100.
        assertEquals(100, ((ViewGroup) list.getChildAt(0)).getChildAt(0).getLayoutParams().width);
        // Closing the second ad removes only that wrapper and reports it through onClose(View).
        closeOf(list.getChildAt(1)).performClick();
        assertEquals("[success, close view]", events.toString());
        assertEquals(2, list.getChildCount());
        express.setVisible(false);
        assertEquals(View.GONE, container.getVisibility());
        // destroy empties the container even though ads are still in it.
        express.destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nativeExpressByMarginsRemovesItsContainerWithTheLastAd() throws Exception {
        Activity activity = game(FULL);
        // This overload builds its own container from the margins. With one ad, closing that ad
        // also removes the container from the content view.
        ads.addNativeExpress(activity, 300, 200, 10, 20, true, true, 1, recorder);
        ViewGroup container = lastAdded(activity);
        idleFor(200);
        closeOf(container.getChildAt(0)).performClick();
        assertEquals("[success, close view]", events.toString());
        assertNull(container.getParent());
    }

    @Test
    public void loadNativeExpressHandsTheViewsOver() throws Exception {
        game(FULL);
        MyAdShow.ADNativeExpressList list = ads.loadNativeExpress(app(), false, new ADNativeExpressListListener() {
            @Override
            public void onError(AdError adError) {
                events.add("error");
            }

            @Override
            public void onLoaded(List<View> views) {
                loaded.addAll(views);
            }

            @Override
            public void onClosed(View view) {
                events.add("closed");
            }
        });
        // Asking for 2 hands two NativeExpressADView objects to onLoaded. The caller renders a
        // view before using its close control, which reports onClosed.
        list.loadAd(2);
        idle();
        assertEquals(2, loaded.size());
        NativeExpressADView view = (NativeExpressADView) loaded.get(0);
        view.render();
        closeOf(view).performClick();
        assertEquals("[closed]", events.toString());
    }

    @Test
    public void nativeCustomRendersByPatternClosesAndClicks() throws Exception {
        Activity activity = game(FULL);
        FrameLayout container = container(activity);
        // Four ads get layouts by position: three images first, then two images with text twice,
        // then one image with text for the app ad.
        ads.addNativeCustom(activity, 300, -2, container, true, true, 4, recorder);
        idleFor(200);
        assertEquals("[success]", events.toString());
        LinearLayout list = (LinearLayout) container.getChildAt(0);
        assertTrue(list.getChildAt(0) instanceof AdNative3Image);
        assertTrue(list.getChildAt(1) instanceof AdNative2Image2Text);
        assertTrue(list.getChildAt(2) instanceof AdNative2Image2Text);
        AdNative1Image2Text appAd = (AdNative1Image2Text) list.getChildAt(3);
        appAd.performClick();
        // The 3000 ms after the click lets the app ad's status changes happen.
        idleFor(3000);
        assertTrue(ShadowLog.getLogsForTag("GDT").stream().anyMatch(l -> l.msg.equals("click: 自渲染应用")));
        // The app's status changes are logged, but for downloading (4).
        assertEquals("[自渲染应用: 安装]", ShadowLog.getLogsForTag("ad").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("自渲染应用")).collect(Collectors.toList()).toString());
        ((AdNative2Image2Text) list.getChildAt(1)).buttonView.performClick();
        // Closing the ad at index 1 reports that index and leaves three ads in the list.
        assertEquals("[success, close 1]", events.toString());
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void nativeCustomByMarginsAndListLoad() throws Exception {
        Activity activity = game(FULL);
        // With false for close, the button stays GONE, and the width -1 is passed straight into
        // the ad view's layout params.
        ads.adNativeCustom(activity, -1, 100, 0, 0, true, false, 1, recorder);
        ViewGroup container = lastAdded(activity);
        idleFor(200);
        AdNative3Image view = (AdNative3Image) container.getChildAt(0);
        assertEquals(View.GONE, view.buttonView.getVisibility());
        assertEquals(-1, view.getLayoutParams().width);

        ads.loadNativeCustomList(app(), new ADNativeCustomListListener() {
            @Override
            public void onError(AdError adError) {
                events.add("error");
            }

            @Override
            public void onLoaded(List<NativeADDataRef> list) {
                loaded.addAll(list);
            }
        }).loadAd(4);
        idle();
        assertEquals(4, loaded.size());
    }

    @Test
    public void nativeMediaBindsTheVideoWhenLoadedAndFollowsTheActivity() throws Exception {
        Activity activity = game(FULL);
        FrameLayout container = container(activity);
        MyAdShow.ADNativeMedia media = ads.addNativeMedia(activity, container, true, true, true, 3, recorder);
        idleFor(200);
        assertEquals("[success]", events.toString());
        AdNative2Image2Text video = (AdNative2Image2Text) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // The media view stays hidden until the video is bound, about a second after loading.
        assertEquals(View.GONE, video.mediaView.getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, video.mediaView.getVisibility());
        assertEquals("视频播放中", video.mediaView.getText().toString());
        media.setVolumeOn(false);
        // setVolumeOn(false) is checked through the log message it produces.
        assertTrue(ShadowLog.getLogsForTag("GDT").stream().anyMatch(l -> l.msg.equals("volume off: 原生视频广告")));
        // onStop pauses playback, so 20 seconds pass without the video finishing. After onResume,
        // 15 more seconds reach the end.
        media.onStop();
        idleFor(20000);
        assertEquals("视频播放中", video.mediaView.getText().toString());
        media.onResume();
        idleFor(15000);
        assertEquals("播放完成", video.mediaView.getText().toString());
    }

    @Test
    public void nativeMediaByMarginsStacksAdsInAScrollView() throws Exception {
        Activity activity = game(FULL);
        // The margin overload wraps the ad list in a ScrollView inside its container.
        ads.addNativeMedia(activity, 0, 0, true, true, false, 2, recorder);
        ViewGroup container = lastAdded(activity);
        idleFor(200);
        assertTrue(container.getChildAt(0) instanceof ScrollView);
        LinearLayout list = (LinearLayout) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        ((AdNative2Image2Text) list.getChildAt(1)).buttonView.performClick();
        assertEquals("[success, close 1]", events.toString());
    }

    @Test
    public void nativeMediaListChecksAndLoadsTheNativeVideoPosition() throws Exception {
        Activity activity = game("M10004");
        ads.loadNativeMediaList(activity, new ADNativeMediaListListener() {
            @Override
            public void onError(AdError adError) {
                events.add("error");
            }

            @Override
            public void onLoaded(List<NativeMediaADData> list) {
                loaded.addAll(list);
            }
        }).loadAd(3);
        idle();
        assertEquals("[]", events.toString());
        assertEquals(2, loaded.size());
    }

    @Test
    public void pasterPrefersTheVideoAndShowsCloseAfterTheDelay() throws Exception {
        Activity activity = game(FULL);
        FrameLayout container = container(activity);
        // At 200 ms nothing is reported yet. Success comes only once the video is bound at about
        // 1200 ms. The close button starts GONE, and the test clicks it after another 3000 ms.
        ads.addNativeMediaPaster(activity, container, true, true, 3, recorder);
        idleFor(200);
        AdNative2I2T paster = (AdNative2I2T) container.getChildAt(0);
        assertEquals("[]", events.toString());
        idleFor(1000);
        assertEquals("[success]", events.toString());
        assertEquals(View.VISIBLE, paster.mediaView.getVisibility());
        assertEquals(View.GONE, paster.buttonView.getVisibility());
        idleFor(3000);
        paster.buttonView.performClick();
        assertEquals("[success, close]", events.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void centredImagePasterClosesAfterFiveSecondsAndHides() throws Exception {
        Activity activity = game("M10004");
        // With -1 and false, the paster goes in its own container and shows an image.
        MyAdShow.ADNativeMediaPaster paster = ads.addNativeMediaPaster(activity, true, false, -1, recorder);
        ViewGroup container = lastAdded(activity);
        idleFor(200);
        assertEquals("[success]", events.toString());
        AdNative2I2T view = (AdNative2I2T) container.getChildAt(0);
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // In landscape, the media view's height becomes -1, which fills its parent.
        paster.onConfigurationChanged(landscape);
        assertEquals(-1, view.mediaView.getLayoutParams().height);
        // At 4200 ms the close button is still GONE; by 5200 ms it is visible.
        idleFor(4000);
        assertEquals(View.GONE, view.buttonView.getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, view.buttonView.getVisibility());
        // Here setVisible(false) removes the container from the content view instead of hiding it.
        paster.setVisible(false);
        assertNull(container.getParent());
    }

    @Test
    public void rewardVideoShowsOnLoadOnceThenReloadsWithoutShowing() throws Exception {
        Activity activity = game(FULL);
        // There is no expiry before a load. loadAd() shows the video as soon as it loads, and once
        // the video has been shown, showAd returns false.
        MyAdShow.ADReward reward = ads.addRewardVideo(activity, recorder);
        assertNull(reward.getExpireTimestamp());
        reward.loadAd();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleFor(15000);
        closeOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        assertEquals("[success, reward, close]", events.toString());
        assertFalse(reward.showAd());

        // loadAd(false) loads without showing and sets an expiry about 30 minutes ahead.
        reward.loadAd(false);
        idle();
        long expiresIn = reward.getExpireTimestamp().getTime() - System.currentTimeMillis();
        assertTrue(expiresIn > 29 * 60 * 1000 && expiresIn <= 30 * 60 * 1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reward.showAd());
    }

    @Test
    public void rewardVideoPastItsExpiryIsNotShown() throws Exception {
        Activity activity = game(FULL);
        MyAdShow.ADReward reward = ads.addRewardVideo(activity, recorder);
        reward.loadAd(false);
        // After exactly 30 minutes the loaded video is expired, so showAd refuses it.
        idleFor(30 * 60 * 1000);
        assertFalse(reward.showAd());
    }

    @Test
    public void preVideoShowsTheRewardVideo() throws Exception {
        Activity activity = game(FULL);
        MyAdShow.ADRewardNative video = ads.adPreVideo(activity, recorder);
        assertNull(video.getExpireTimestamp());
        // showAd is false before a load, true once after loading, and false again after that show.
        assertFalse(video.showAd());
        video.loadAd();
        idle();
        Date expiry = video.getExpireTimestamp();
        assertNotNull(expiry);
        assertTrue(video.showAd());
        idleFor(15000);
        assertEquals("[success, reward]", events.toString());
        assertFalse(video.showAd());
    }

    @Test
    public void preVideoRetriesThenLoadsNativeVideoValidForThirtyMinutes() throws Exception {
        Activity activity = game(FALLBACK);
        MyAdShow.ADRewardNative video = ads.adPreVideo(activity, recorder);
        // With FALLBACK, the preferred video fails until about 39000 ms. By 40500 ms the native
        // video has loaded with a 30-minute expiry.
        video.loadAd();
        idleFor(39000);
        assertNull(video.getExpireTimestamp());
        idleFor(1500);
        assertEquals("[success]", events.toString());
        long expiresIn = video.getExpireTimestamp().getTime() - System.currentTimeMillis();
        assertTrue(expiresIn > 29 * 60 * 1000 && expiresIn <= 30 * 60 * 1000);
        assertTrue(video.showAd());
    }
}
