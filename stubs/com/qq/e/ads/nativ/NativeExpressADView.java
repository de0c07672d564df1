/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdInventory;

/** One template ad: render shows it with its close control; a video ad plays and reports to the media listener. */
public class NativeExpressADView extends FrameLayout {
    private final NativeADDataRef data;
    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADSize size;
    private NativeExpressMediaListener mediaListener;

    NativeExpressADView(Context context, NativeADDataRef data, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.data = data;
        this.size = size;
        this.listener = listener;
    }

    public NativeADDataRef getBoundData() {
        return data;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setAdSize(ADSize size) {
        this.size = size;
        View content = getChildAt(0);
        if (content != null) {
            content.setLayoutParams(new LayoutParams(px(size.getWidth()), px(size.getHeight())));
        }
    }

    private int px(int dp) {
        return dp > 0 ? (int) (dp * getResources().getDisplayMetrics().density + 0.5f) : dp;
    }

    public void render() {
        if (getChildCount() > 0) {
            return;
        }
        View content = AdInventory.adView(getContext(), data.ad, v -> listener.onADClosed(this));
        content.setOnClickListener(v -> listener.onADClicked(this));
        addView(content);
        setAdSize(size);
        AdInventory.post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
            // Only the start and, after the fixed AdInventory.VIDEO_MS, the completion are
            // reported here, while the real SDK also reports init, loading, ready, pause and
            // errors from the actual video.
            if (mediaListener != null && data.getAdPatternType() == 2) {
                mediaListener.onVideoStart(this);
                handler.postDelayed(() -> mediaListener.onVideoComplete(this), AdInventory.VIDEO_MS);
            }
        }, 0);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
