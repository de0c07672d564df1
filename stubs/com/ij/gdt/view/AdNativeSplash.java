/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.view;

import android.content.Context;
import android.view.View;

import com.ij.gdt.ADSplashListener;

/** A full-screen splash image that counts 5 s down through listener.onTick, then dismisses; skipView dismisses at once. */
public class AdNativeSplash extends AdNativeBase {
    private ADSplashListener listener;
    private long left = 5000;
    private boolean dismissed;
    private final Runnable tick = this::tick;

    public AdNativeSplash(Context context) {
        super(context, VERTICAL);
        buttonView.setVisibility(GONE);
    }

    public void setSkipView(View skipView) {
        if (skipView != null) {
            skipView.setOnClickListener(v -> dismiss());
        }
    }

    public void setListener(ADSplashListener listener) {
        this.listener = listener;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void setImage(String url) {
        setBigImage(url);
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onTick(left);
        left -= 1000;
        handler.postDelayed(tick, 1000);
    }

    private void dismiss() {
        if (!dismissed && listener != null) {
            dismissed = true;
            handler.removeCallbacks(tick);
            listener.onDismissed();
        }
    }
}
