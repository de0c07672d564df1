/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdInventory;

import org.json.JSONObject;

/** A banner: shows the position's ads in turn, the next one every refresh seconds. */
public class BannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reload = this::loadAD;
    private AbstractBannerADListener listener;
    private int refresh;
    private boolean showClose;
    private int next;
    private boolean destroyed;

    /**
     * The size argument is ignored in this stub and the banner takes whatever room its parent
     * gives, while the real GDT BannerView sizes itself from it.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
    }

    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
        View close = findViewWithTag("close");
        if (close != null) {
            close.setVisibility(showClose ? VISIBLE : GONE);
        }
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.removeCallbacks(reload);
        AdInventory.load(appId, posId, Integer.MAX_VALUE, ads -> {
            if (destroyed) {
                return;
            }
            JSONObject ad = ads.get(next++ % ads.size());
            removeAllViews();
            View view = AdInventory.adView(getContext(), ad, v -> {
                destroy();
                listener.onADClosed();
            });
            view.setOnClickListener(v -> listener.onADClicked());
            addView(view);
            setShowClose(showClose);
            listener.onADReceiv();
            listener.onADExposure();
            if (refresh > 0) {
                handler.postDelayed(reload, refresh * 1000L);
            }
        }, listener::onNoAD);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(reload);
        removeAllViews();
    }
}
