/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.view;

import android.content.Context;
import android.content.res.Configuration;

import com.ij.gdt.ADNativeMediaPasterListener;
import com.qq.e.ads.nativ.NativeMediaADData;

/** A paster: its close button shows only after setDelayShowClosed seconds. */
public abstract class AdNativePasterView extends AdNativeBase {
    private final Runnable showClose = () -> buttonView.setVisibility(VISIBLE);

    AdNativePasterView(Context context) {
        super(context, VERTICAL);
        buttonView.setVisibility(GONE);
    }

    public void setDelayShowClosed(int seconds) {
        buttonView.setVisibility(GONE);
        handler.removeCallbacks(showClose);
        handler.postDelayed(showClose, Math.max(0, seconds) * 1000L);
    }

    /** The media area fills the screen in landscape and is 200 dp high in portrait. */
    public void setMediaViewLayoutParams(int orientation) {
        mediaView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                orientation == Configuration.ORIENTATION_LANDSCAPE ? LayoutParams.MATCH_PARENT : dp(200)));
    }

    public void bindMediaView(NativeMediaADData data, boolean useDefault, boolean volumeOn, boolean autoPlay,
            ADNativeMediaPasterListener listener) {
        bindMediaView(data, useDefault, volumeOn, autoPlay);
    }
}
