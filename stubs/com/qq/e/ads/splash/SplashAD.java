/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdInventory;

/**
 * A splash ad: fetched as soon as it is made, put into the container, ticking every second from
 * 5000 ms, dismissed at the end or when skipView is clicked.
 */
public class SplashAD {
    private final SplashADListener listener;
    private long left = 5000;
    private boolean dismissed;

    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
            SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        AdInventory.load(appId, posId, 1, ads -> {
            View view = AdInventory.adView(activity, ads.get(0), null);
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (skipView != null) {
                skipView.setOnClickListener(v -> dismiss());
            }
            listener.onADPresent();
            listener.onADExposure();
            tick();
        }, listener::onNoAD);
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(left);
        left -= 1000;
        AdInventory.post(this::tick, 1000);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
