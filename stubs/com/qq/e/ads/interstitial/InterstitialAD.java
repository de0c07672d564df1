/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qq.e.comm.util.AdInventory;

import org.json.JSONObject;

/** An interstitial: loadAD fetches one ad, show opens it full screen, showAsPopupWindow as a popup; its close control closes it. */
public class InterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private AbstractInterstitialADListener listener;
    private JSONObject ad;
    private Dialog dialog;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdInventory.load(appId, posId, 1, ads -> {
            ad = ads.get(0);
            listener.onADReceive();
        }, listener::onNoAD);
    }

    public void show() {
        show(activity);
    }

    public void show(Activity activity) {
        open(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void showAsPopupWindow() {
        showAsPopupWindow(activity);
    }

    public void showAsPopupWindow(Activity activity) {
        open(activity, 0);
    }

    private void open(Activity activity, int theme) {
        if (ad == null || dialog != null) {
            return;
        }
        dialog = new Dialog(activity, theme);
        View view = AdInventory.adView(activity, ad, v -> {
            closePopupWindow();
            listener.onADClosed();
        });
        view.setOnClickListener(v -> listener.onADClicked());
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        AdInventory.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        }, 0);
    }

    /** Closes the shown ad without a callback; only the user's close reports onADClosed. */
    public void closePopupWindow() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void destroy() {
        closePopupWindow();
        ad = null;
    }
}
