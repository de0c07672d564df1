/*
 * Singleton facade the host app calls to set up and show ads through MyAdShow. init sets up the SDK
 * and fills ConstantConfig for GDTSplashActivity. onActivityCreate preloads two rewarded-video
 * objects whose callbacks go to whichever VideoListener the latest showVideo or showPreVideo call
 * registered. Videos share a three-minute cooldown and interstitials a seven-second one; in each
 * case a delayed Handler message flips a boolean back to true. Every SDK call is posted to the
 * activity's UI thread, and closeBanner removes only the banner stored by the latest showBanner.
 */
package com.elvilia.gdtutil;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ij.gdt.ADListener;
import com.ij.gdt.ADRewardListener;
import com.qq.e.comm.util.AdError;
import com.elvilia.gdtutil.listener.BannerListener;
import com.elvilia.gdtutil.listener.ChaPingListener;
import com.elvilia.gdtutil.listener.VideoListener;
import com.elvilia.gdtutil.util.GDTLogUtil;

public class GDTUtil {
    private static GDTUtil gdtUtil;
    private MyAdShow.ADReward rewardVideoAD = null;
    private VideoListener videoListener;
    /**
     * Set to false by a successful interstitial and back to true 7000 ms later by
     * chaPingTimeOut7s; while it is false, showChaPing rejects calls with error 111.
     */
    private boolean canShowChaPing = true;
    private Handler chaPingTimeOut7s = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            canShowChaPing = true;
            // Clears any other queued messages, so a single reset ends the cooldown cycle.
            chaPingTimeOut7s.removeCallbacksAndMessages(null);
        }
    };
    private MyAdShow.ADBanner adBanner;
    /**
     * Shared by showVideo and showPreVideo: an accepted call to either one blocks both for 180000
     * ms (three minutes).
     */
    private boolean canShowVideo = true;
    private Handler videoTimeOut = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GDTLogUtil.e("3分钟已过可以调用gdt");
            canShowVideo = true;
            videoTimeOut.removeCallbacksAndMessages(null);
        }
    };

    private GDTUtil() {

    }

    public static GDTUtil getInstance() {
        if (gdtUtil == null) {
            gdtUtil = new GDTUtil();
        }
        return gdtUtil;
    }

    /**
     * popLevelId becomes the ad slot key (3 gives "gg3k"), which the splash screen checks with
     * UnitedPay_liteGDT; an empty nextActivityClassName keeps the earlier value.
     */
    public void init(Application application, String nextActivityClassName, String lianHeZhiFuLabel, int popLevelId) {
        MyAdShow.init(application, null);
        ConstantConfig.adId = "gg" + popLevelId + "k";
        ConstantConfig.lianHeZhiFuLabel = lianHeZhiFuLabel;
        if (!TextUtils.isEmpty(nextActivityClassName)) {
            ConstantConfig.nextActivity = nextActivityClassName;
        }
    }

    /**
     * Works like the other init, but a non-empty aid is passed to MyAdShow.init; with an empty aid
     * the application-only overload is used, and an empty class name is also logged.
     */
    public void init(String aid, Application application, String nextActivityClassName, String lianHeZhiFuLabel, int popLevelId) {
        if (TextUtils.isEmpty(aid)) {
            MyAdShow.init(application, null);
        } else {
            MyAdShow.init(aid, application, null);
        }
        ConstantConfig.adId = "gg" + popLevelId + "k";
        ConstantConfig.lianHeZhiFuLabel = lianHeZhiFuLabel;
        if (!TextUtils.isEmpty(nextActivityClassName)) {
            ConstantConfig.nextActivity = nextActivityClassName;
        } else {
            GDTLogUtil.e("Null NextActivityName");
        }
    }

    /**
     * Call this before the show methods; otherwise they build the video ads lazily on first use.
     */
    public void onActivityCreate(final Activity activity) {
        initVideo(activity);
    }

    /**
     * Creates both rewarded ads and starts loading them. Each listener reads the videoListener
     * field when it fires, so results reach the caller of the most recent show call.
     */
    private void initVideo(final Activity activity) {
        try {
            rewardVideoAD = MyAdShow.getInstance().addRewardVideo(activity, new ADRewardListener() {
                @Override
                public void onError(AdError adError) {
                    if (videoListener != null) {
                        videoListener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }

                @Override
                public void onSuccess() {
                    GDTLogUtil.e("rewardVideoAD: success");
                }

                @Override
                public void onClose() {
                    if (videoListener != null) {
                        videoListener.onClose();
                    }
                    // Reloads after close so the next showVideo finds a fresh ad ready.
                    rewardVideoAD.loadAd(false);
                }

                @Override
                public void onReward() {
                    if (videoListener != null) {
                        videoListener.onReward();
                    }
                }
            });
            rewardVideoAD.loadAd(false);
            preRewardVideoAD = MyAdShow.getInstance().adPreVideo(activity, new ADRewardListener() {
                @Override
                public void onError(AdError adError) {
                    if (videoListener != null) {
                        videoListener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }

                @Override
                public void onSuccess() {
                    GDTLogUtil.e("preRewardVideo: success");
                }

                @Override
                public void onClose() {
                    if (videoListener != null) {
                        videoListener.onClose();
                    }
                    // Same reload-on-close for the second video object, whose loadAd takes no
                    // argument.
                    preRewardVideoAD.loadAd();
                }

                @Override
                public void onReward() {
                    if (videoListener != null) {
                        videoListener.onReward();
                    }
                }
            });
            preRewardVideoAD.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MyAdShow.ADRewardNative preRewardVideoAD = null;

    /**
     * The cooldown starts when the call is accepted, not when the ad succeeds, so even a failed
     * show blocks both video methods for three minutes.
     */
    public void showPreVideo(final Activity activity, VideoListener videoListener) {
        if (!canShowVideo) {
            if (videoListener != null)
                videoListener.onError(111, "3分钟内不能重复调用视频");
            return;
        }
        canShowVideo = false;
        // Posts one delayed message per accepted call; its handler sets canShowVideo back to true
        // after 180000 ms.
        videoTimeOut.sendEmptyMessageDelayed(1, 180000);
        // Replaces the listener for both video objects, so a callback still pending from an
        // earlier show reaches this new listener.
        this.videoListener = videoListener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checking only preRewardVideoAD is enough because initVideo creates both objects
                // together.
                if (preRewardVideoAD == null) {
                    initVideo(activity);
                }
                if (preRewardVideoAD != null) {
                    preRewardVideoAD.showAd();
                }
            }
        });
    }

    /**
     * Unlike the video cooldown, this one starts only in onSuccess, so failed loads can be retried
     * at once.
     */
    public void showChaPing(final Activity activity, final ChaPingListener chaPingListener) {
        if (!canShowChaPing) {
            if (chaPingListener != null)
                chaPingListener.onError(111, "7秒钟内不能重复调用插屏");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new interstitial is requested on every accepted call.
                try {
                    MyAdShow.getInstance().addInterstitial(activity, true, new ADListener() {
                        @Override
                        public void onError(AdError adError) {
                            if (chaPingListener != null) {
                                chaPingListener.onError(adError.getErrorCode(), adError.getErrorMsg());
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (chaPingListener != null) {
                                chaPingListener.onSuccess();
                            }
                            canShowChaPing = false;
                            chaPingTimeOut7s.sendEmptyMessageDelayed(1, 7000);
                        }

                        @Override
                        public void onClose() {
                            if (chaPingListener != null) {
                                chaPingListener.onClose();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void closeBanner(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check plus the reset make repeated closeBanner calls harmless.
                if (adBanner != null) {
                    adBanner.removeBanner();
                    adBanner = null;
                }
            }
        });
    }

    public void showBanner(final Activity activity, BannerPosition bannerPositionPara, final BannerListener bannerListener) {
        // Maps the local enum onto the library's; any value other than TOP, null included, becomes
        // BOTTOM.
        final com.ij.gdt.BannerPosition bannerPosition = bannerPositionPara == BannerPosition.TOP
                ? com.ij.gdt.BannerPosition.TOP : com.ij.gdt.BannerPosition.BOTTOM;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The returned banner replaces the stored reference, which is what closeBanner
                // will remove.
                try {
                    adBanner = MyAdShow.getInstance().addBanner(activity, bannerPosition,
                            0, true, new ADListener() {
                                @Override
                                public void onError(AdError adError) {
                                    if (bannerListener != null) {
                                        bannerListener.onError(adError.getErrorCode(), adError.getErrorMsg());
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    if (bannerListener != null) {
                                        bannerListener.onSuccess();
                                    }
                                }

                                @Override
                                public void onClose() {
                                    if (bannerListener != null) {
                                        bannerListener.onClose();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as showPreVideo but on the addRewardVideo object; because canShowVideo is shared,
     * a call to either method blocks the other.
     */
    public void showVideo(final Activity activity, VideoListener videoListener) {
        if (!canShowVideo) {
            if (videoListener != null)
                videoListener.onError(111, "3分钟内不能重复调用视频");
            return;
        }
        canShowVideo = false;
        videoTimeOut.sendEmptyMessageDelayed(1, 180000);
        this.videoListener = videoListener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAD == null) {
                    initVideo(activity);
                }
                if (rewardVideoAD != null) {
                    rewardVideoAD.showAd();
                }
            }
        });
    }
}
