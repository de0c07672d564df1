/*
 * Ad facade on MyAdShow that mirrors GDTUtil. It passes an AppInitListener through init and
 * catches exceptions from most SDK calls, printing them. init fills ConstantConfig for
 * GDTSplashActivity. onActivityCreate preloads two rewarded-video objects that report to the
 * VideoListener of the latest show call and reload themselves after closing. A three-minute video
 * cooldown and a seven-second interstitial cooldown live in boolean flags that delayed Handler
 * messages reset, and banner and interstitial creation is posted to the activity's UI thread.
 */
package com.elvilia.gdtutil;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ij.gdt.ADListener;
import com.ij.gdt.ADRewardListener;
import com.qq.e.comm.util.AdError;
import com.elvilia.gdtutil.listener.AppInitListener;
import com.elvilia.gdtutil.listener.BannerListener;
import com.elvilia.gdtutil.listener.ChaPingListener;
import com.elvilia.gdtutil.listener.VideoListener;
import com.elvilia.gdtutil.util.GDTLogUtil;

public class GDTUtil2 {
    private static GDTUtil2 gdtUtil;
    /**
     * Created by initVideo and reloaded in its own onClose, so it stays ready between showVideo
     * calls.
     */
    private MyAdShow.ADReward rewardVideoAD = null;
    private VideoListener videoListener;
    /**
     * False from a successful interstitial until chaPingTimeOut7s fires 7000 ms later; in the
     * meantime showChaPing answers with error 111.
     */
    private boolean canShowChaPing = true;
    private Handler chaPingTimeOut7s = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            canShowChaPing = true;
            // Drops any other pending messages, so one reset closes the cycle.
            chaPingTimeOut7s.removeCallbacksAndMessages(null);
        }
    };
    private MyAdShow.ADBanner adBanner;
    /**
     * One flag covers both video paths; an accepted showVideo or showPreVideo blocks both for
     * 180000 ms.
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

    private GDTUtil2() {

    }

    public static GDTUtil2 getInstance() {
        if (gdtUtil == null) {
            gdtUtil = new GDTUtil2();
        }
        return gdtUtil;
    }

    /**
     * The AppInitListener is handed to MyAdShow.init; popLevelId 7 yields the slot key "gg7k" for
     * the splash screen's enabled check.
     */
    public void init(Application application, String nextActivityClassName, String lianHeZhiFuLabel, int popLevelId, AppInitListener appInitListener) {
        MyAdShow.init(application, appInitListener);
        ConstantConfig.adId = "gg" + popLevelId + "k";
        ConstantConfig.lianHeZhiFuLabel = lianHeZhiFuLabel;
        if (!TextUtils.isEmpty(nextActivityClassName)) {
            ConstantConfig.nextActivity = nextActivityClassName;
        }
    }

    /**
     * A non-empty aid selects the three-argument MyAdShow.init; an empty nextActivityClassName
     * leaves ConstantConfig.nextActivity unchanged and is logged.
     */
    public void init(String aid, Application application, String nextActivityClassName, String lianHeZhiFuLabel, int popLevelId, AppInitListener appInitListener) {
        if (TextUtils.isEmpty(aid)) {
            MyAdShow.init(application, appInitListener);
        } else {
            MyAdShow.init(aid, application, appInitListener);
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
     * Passes on anything initVideo throws, so the caller must handle Exception; if this is
     * skipped, the show methods call initVideo lazily.
     */
    public void onActivityCreate(final Activity activity) throws Exception {
        initVideo(activity);
    }

    /**
     * Builds both rewarded ads with listeners that read the videoListener field when they fire,
     * then starts loading each one.
     */
    private void initVideo(final Activity activity) throws Exception {
        // Only addRewardVideo is guarded here; an exception from it is printed and the method
        // continues.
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
                    Log.e("ryw", "rewardVideoAD: success");
                }

                @Override
                public void onClose() {
                    if (videoListener != null) {
                        videoListener.onClose();
                    }
                    // Reloads after close so the next show has an ad ready.
                    rewardVideoAD.loadAd(false);
                }

                @Override
                public void onReward() {
                    if (videoListener != null) {
                        videoListener.onReward();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rewardVideoAD != null) {
            rewardVideoAD.loadAd(false);
        }
        preRewardVideoAD = MyAdShow.getInstance().adPreVideo(activity, new ADRewardListener() {
            @Override
            public void onError(AdError adError) {
                if (videoListener != null) {
                    videoListener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }
            }

            @Override
            public void onSuccess() {
                Log.e("ryw", "preRewardVideo: success");
            }

            @Override
            public void onClose() {
                if (videoListener != null) {
                    videoListener.onClose();
                }
                // Reload for the second object, whose loadAd takes no flag.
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
    }

    private MyAdShow.ADRewardNative preRewardVideoAD = null;

    /**
     * The cooldown begins as soon as the call is accepted, whether or not the ad then shows.
     */
    public void showPreVideo(final Activity activity, VideoListener videoListener) {
        if (!canShowVideo) {
            if (videoListener != null)
                videoListener.onError(111, "3分钟内不能重复调用视频");
            return;
        }
        canShowVideo = false;
        videoTimeOut.sendEmptyMessageDelayed(1, 180000);
        // Overwrites the listener both video objects report to; an earlier caller stops receiving
        // callbacks.
        this.videoListener = videoListener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // preRewardVideoAD stands for both objects because initVideo creates them
                // together. Errors from initVideo are printed here because Runnable.run cannot
                // throw checked exceptions.
                if (preRewardVideoAD == null) {
                    try {
                        initVideo(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (preRewardVideoAD != null) {
                    preRewardVideoAD.showAd();
                }
            }
        });
    }

    /**
     * The interstitial cooldown starts only in onSuccess, so an error leaves showChaPing open for
     * an immediate retry.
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
                try {
                    // A fresh interstitial is requested on each accepted call.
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
                            // Arms the seven-second reset of canShowChaPing.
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
                // Clearing the field after removal turns further closeBanner calls into no-ops.
                if (adBanner != null) {
                    adBanner.removeBanner();
                    adBanner = null;
                }
            }
        });
    }

    public void showBanner(final Activity activity, BannerPosition bannerPositionPara, final BannerListener bannerListener) {
        // Anything other than TOP, null included, maps to the library's BOTTOM.
        final com.ij.gdt.BannerPosition bannerPosition = bannerPositionPara == BannerPosition.TOP
                ? com.ij.gdt.BannerPosition.TOP : com.ij.gdt.BannerPosition.BOTTOM;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The new banner replaces the stored reference that closeBanner removes; if
                    // addBanner throws, the previous reference stays in place.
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
     * Same cooldown and listener handling as showPreVideo, applied to the addRewardVideo object.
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
                // initVideo creates both video objects, so this one null check covers first use
                // when onActivityCreate was never called.
                if (rewardVideoAD == null) {
                    try {
                        initVideo(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (rewardVideoAD != null) {
                    rewardVideoAD.showAd();
                }
            }
        });
    }
}
