/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdInventory;

import org.json.JSONObject;

/**
 * A rewarded video: a load stays valid for 30 minutes; showAD plays it full screen once, rewards
 * at its end, and its close control closes it.
 */
public class RewardVideoAD {
    /**
     * Loads one ad for posId, marks it unshown and valid for 30 minutes of elapsedRealtime, then
     * reports load and cache. showAD refuses a missing, shown or expired ad with error 4014;
     * otherwise it opens a full-screen dialog and rewards after VIDEO_MS unless closed first.
     */
    private final Context context;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JSONObject ad;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdInventory.load(appId, posId, 1, ads -> {
            ad = ads.get(0);
            shown = false;
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
            listener.onADLoad();
            listener.onVideoCached();
        }, listener::onError);
    }

    public boolean hasShown() {
        return shown;
    }

    /** The expiry on the SystemClock.elapsedRealtime clock. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (ad == null || shown || SystemClock.elapsedRealtime() >= expireTimestamp) {
            AdInventory.post(() -> listener.onError(new AdError(4014, "广告未加载、已展示或已过期")), 0);
            return;
        }
        shown = true;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final Runnable complete = () -> {
            listener.onReward();
            listener.onVideoComplete();
        };
        View view = AdInventory.adView(context, ad, v -> {
            handler.removeCallbacks(complete);
            dialog.dismiss();
            listener.onADClose();
        });
        view.setOnClickListener(v -> listener.onADClick());
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        AdInventory.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        }, 0);
        handler.postDelayed(complete, AdInventory.VIDEO_MS);
    }
}
