/*
 * Tests the GDTUtil and GDTUtil2 facades end to end against the backend. It covers what init
 * stores in default SharedPreferences and ConstantConfig, and the three-minute video cooldown
 * shared by showVideo and showPreVideo. It also covers fallbacks from native to plain ads, the
 * seven-second ChaPing cooldown, banner placement and TDUtil's logging. Every callback goes
 * through one GameRecorder into events, so most assertions compare the ordered event list.
 */
package com.elvilia.gdtutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvilia.gdtutil.listener.BannerListener;
import com.elvilia.gdtutil.listener.ChaPingListener;
import com.elvilia.gdtutil.listener.VideoListener;
import com.ij.gdt.view.AdVideoActivity;
import com.qq.e.ads.banner.BannerView;

import game.qyg.sdk.TDUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

public class FacadeTest extends AdTestBase {
    /**
     * Adds onError to Recorder so that one object satisfies all three game listener interfaces.
     * Errors are recorded by code only, e.g. "error 111", so messages never affect the assertions.
     */
    class GameRecorder extends Recorder implements VideoListener, ChaPingListener, BannerListener {
        @Override
        public void onError(int code, String msg) {
            events.add("error " + code);
        }
    }

    private final GameRecorder recorder = new GameRecorder();

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private Activity gameWithVideos(String code) throws Exception {
        // A null AppInitListener is passed because this helper does not check the init result.
        GDTUtil2.getInstance().init(code, app(), "game.Next", "qyg_360", 3, null);
        idle();
        Activity activity = activity();
        GDTUtil2.getInstance().onActivityCreate(activity);
        // This idle lets the work posted by onActivityCreate run before the test calls a show
        // method.
        idle();
        return activity;
    }

    /** Plays the shown rewarded video to its end, then closes it as the user would. */
    private static void watchVideoAndClose() {
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // 15000 ms of looper time plays the video to its end, which is when reward is reported,
        // ahead of the close.
        idleFor(15000);
        closeOf(video.getWindow().getDecorView()).performClick();
        idle();
    }

    @Test
    public void gdtUtil2InitStoresPositionsAndReportsResult() {
        GDTUtil2.getInstance().init(FULL, app(), "game.Next", "qyg_360", 3, events::add);
        idle();
        // The result text is the medium code followed by "open ad".
        assertEquals("[M10001open ad]", events.toString());
        // The stored values chain: BannerPosID holds "2001", and "2001" is itself a key whose
        // value is "1108000001".
        assertEquals("2001", prefs().getString("BannerPosID", ""));
        assertEquals("1108000001", prefs().getString("2001", ""));
        assertEquals("gg3k", ConstantConfig.adId);
        assertEquals("qyg_360", ConstantConfig.lianHeZhiFuLabel);
        assertEquals("game.Next", ConstantConfig.nextActivity);

        // The code from assets/gdtucfg; an empty class name keeps the earlier one.
        GDTUtil2.getInstance().init(app(), "", "other", 5, events::add);
        // This overload takes no code, so the code comes from assets; it is FULL there, and so the
        // text repeats.
        idle();
        assertEquals("M10001open ad", events.get(1));
        // adId follows the number argument: 3 gave "gg3k", and 5 now gives "gg5k".
        assertEquals("gg5k", ConstantConfig.adId);
        // The empty class name did not replace the stored next activity.
        assertEquals("game.Next", ConstantConfig.nextActivity);
    }

    @Test
    public void switchedOffCodeClearsPositions() {
        GDTUtil2.getInstance().init(FULL, app(), "game.Next", "qyg_360", 3, events::add);
        idle();
        GDTUtil2.getInstance().init(OFF, app(), "", "qyg_360", 3, events::add);
        idle();
        // Switching to OFF removes the keys FULL stored, so reads fall back to the default empty
        // string.
        assertEquals("M10003not allowed open ad", events.get(1));
        assertEquals("", prefs().getString("BannerPosID", ""));
        assertEquals("", prefs().getString("APPID", ""));
    }

    @Test
    public void gdtUtilInitUsesAssetsCodeOrTheAidGiven() {
        // Without a code, GDTUtil reads FULL from assets and stores "2013". With FALLBACK it
        // stores "3013" instead, while the empty class name keeps "game.Next".
        GDTUtil.getInstance().init(app(), "game.Next", "qyg_360", 3);
        idle();
        assertEquals("2013", prefs().getString("InterteristalNativePosID", ""));
        GDTUtil.getInstance().init(FALLBACK, app(), "", "qyg_360", 4);
        idle();
        assertEquals("3013", prefs().getString("InterteristalNativePosID", ""));
        assertEquals("gg4k", ConstantConfig.adId);
        assertEquals("game.Next", ConstantConfig.nextActivity);
    }

    @Test
    public void showVideoRewardsThenCoolsDownForThreeMinutes() throws Exception {
        Activity activity = gameWithVideos(FULL);
        GDTUtil2.getInstance().showVideo(activity, recorder);
        idle();
        watchVideoAndClose();
        assertEquals("[reward, close]", events.toString());

        // No idle runs between these calls, so both 111 errors are reported synchronously, before
        // any ad work is posted.
        GDTUtil2.getInstance().showVideo(activity, recorder);
        GDTUtil2.getInstance().showPreVideo(activity, recorder);
        assertEquals("[reward, close, error 111, error 111]", events.toString());

        // Exactly 180000 ms of fake time is enough for the cooldown to end.
        idleFor(180000);
        GDTUtil2.getInstance().showVideo(activity, recorder);
        idle();
        watchVideoAndClose();
        assertEquals("[reward, close, error 111, error 111, reward, close]", events.toString());
    }

    @Test
    public void gdtUtilShowVideoAndPreVideoShareTheCooldown() {
        GDTUtil.getInstance().init(FULL, app(), "game.Next", "qyg_360", 3);
        idle();
        Activity activity = activity();
        GDTUtil.getInstance().onActivityCreate(activity);
        idle();
        // The cooldown begun by showPreVideo also blocks showVideo, so the two calls share a
        // single timer.
        GDTUtil.getInstance().showPreVideo(activity, recorder);
        idle();
        watchVideoAndClose();
        GDTUtil.getInstance().showVideo(activity, recorder);
        assertEquals("[reward, close, error 111]", events.toString());
    }

    @Test
    public void showPreVideoFallsBackToNativeVideoAfterThreeFailedLoads() throws Exception {
        Activity activity = gameWithVideos(FALLBACK);
        // 40500 ms lets the FALLBACK video preload fail three times and the native video load, as
        // in MyAdShowTest's preVideo retry test.
        idleFor(40500);
        GDTUtil2.getInstance().showPreVideo(activity, recorder);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The key names the ad in MyAdShow. gRNM returns it while the player activity uses it and
        // null once the player is closed.
        String key = intent.getStringExtra("key");
        assertNotNull(MyAdShow.getInstance().gRNM(key));

        Activity player = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
        // The first 1000 ms starts the player; the next 15000 ms plays the video to its end, which
        // reports the reward.
        idleFor(1000);
        idleFor(15000);
        assertEquals("[reward]", events.toString());
        closeOf(player.getWindow().getDecorView()).performClick();
        assertEquals("[reward, close]", events.toString());
        assertNull(MyAdShow.getInstance().gRNM(key));
        assertTrue(player.isFinishing());
    }

    @Test
    public void showChaPingShowsNativeInterstitialThenCoolsDownForSevenSeconds() {
        GDTUtil2.getInstance().init(FULL, app(), "game.Next", "qyg_360", 3, null);
        idle();
        Activity activity = activity();
        // Counting the existing children first lets the added ad be found as the child at index
        // before.
        int before = content(activity).getChildCount();
        GDTUtil2.getInstance().showChaPing(activity, recorder);
        idleFor(200);
        assertEquals("[success]", events.toString());
        View ad = content(activity).getChildAt(before);
        closeOf(ad).performClick();
        assertEquals("[success, close]", events.toString());
        // Closing removes the ad view from the content view, so the child count returns to what it
        // was.
        assertEquals(before, content(activity).getChildCount());

        GDTUtil2.getInstance().showChaPing(activity, recorder);
        // A show within the cooldown fails at once with 111; after 7000 ms the next show succeeds
        // again.
        assertEquals("error 111", events.get(2));
        idleFor(7000);
        GDTUtil2.getInstance().showChaPing(activity, recorder);
        idleFor(200);
        assertEquals("success", events.get(3));
    }

    @Test
    public void showChaPingFallsBackToPlainInterstitial() {
        GDTUtil.getInstance().init(FALLBACK, app(), "game.Next", "qyg_360", 3);
        idle();
        Activity activity = activity();
        GDTUtil.getInstance().showChaPing(activity, recorder);
        // With FALLBACK the native ad fails, so a plain interstitial appears as a dialog, and its
        // close dismisses that dialog.
        idleFor(500);
        assertEquals("[success]", events.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        closeOf(dialog.getWindow().getDecorView()).performClick();
        assertEquals("[success, close]", events.toString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void showChaPingErrorMayBeRetriedAtOnce() {
        // MyAdShow is set up with FULL first, then GDTUtil2 is switched to OFF. Both shows fail
        // with 4001 and not 111, so an error does not start the cooldown.
        initAds(FULL);
        GDTUtil2.getInstance().init(OFF, app(), "game.Next", "qyg_360", 3, null);
        idle();
        Activity activity = activity();
        GDTUtil2.getInstance().showChaPing(activity, recorder);
        idleFor(500);
        GDTUtil2.getInstance().showChaPing(activity, recorder);
        idleFor(500);
        assertEquals("[error 4001, error 4001]", events.toString());
    }

    @Test
    public void showBannerAtTopThenCloseBannerRemovesIt() {
        GDTUtil2.getInstance().init(FULL, app(), "game.Next", "qyg_360", 3, null);
        idle();
        Activity activity = activity();
        int before = content(activity).getChildCount();
        GDTUtil2.getInstance().showBanner(activity, BannerPosition.TOP, recorder);
        idle();
        assertEquals("[success]", events.toString());
        View banner = content(activity).getChildAt(before);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        GDTUtil2.getInstance().closeBanner(activity);
        // The second closeBanner finds no banner and changes nothing, and it does not throw.
        GDTUtil2.getInstance().closeBanner(activity);
        assertEquals(before, content(activity).getChildCount());
    }

    @Test
    public void gdtUtilShowBannerAtBottomUsesBannerView() {
        GDTUtil.getInstance().init(FALLBACK, app(), "game.Next", "qyg_360", 3);
        idle();
        Activity activity = activity();
        int before = content(activity).getChildCount();
        // The native banner position has no ad, so the standard banner is loaded instead.
        GDTUtil.getInstance().showBanner(activity, BannerPosition.BOTTOM, recorder);
        idleFor(200);
        // The native attempt's error 5004 reaches the game before the fallback BannerView reports
        // success.
        assertEquals("[error 5004, success]", events.toString());
        ViewGroup banner = (ViewGroup) content(activity).getChildAt(before);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The container added to the content view wraps the BannerView as its first child.
        assertTrue(banner.getChildAt(0) instanceof BannerView);
        GDTUtil.getInstance().closeBanner(activity);
        assertEquals(before, content(activity).getChildCount());
    }

    @Test
    public void tdUtilSetsTalkingDataUp() {
        TDUtil.getInstance().initOnActivity(activity());
        // The messages under the tag are joined, so each expected fragment can be found whichever
        // message holds it.
        String logs = ShadowLog.getLogsForTag("TalkingDataGA").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        assertTrue(logs, logs.contains("init appId=YOUR_TALKINGDATA_APP_ID channel=吸血鬼猎人日记_360"));
        assertTrue(logs, logs.contains("accountType=ANONYMOUS"));
        assertTrue(logs, logs.contains("gameServer=1.0.10"));
        // The first message under tag "qygad" is the label line.
        assertEquals("标签:吸血鬼猎人日记_360", ShadowLog.getLogsForTag("qygad").get(0).msg);
    }
}
