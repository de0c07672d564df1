/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdInventory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NativeMediaAD {
    private final String appId;
    private final String posId;
    private final NativeMediaADListener listener;

    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void loadAD(int count) {
        AdInventory.load(appId, posId, count, ads -> {
            List<NativeMediaADData> list = new ArrayList<>();
            for (JSONObject ad : ads) {
                final NativeMediaADData data = new NativeMediaADData(ad);
                data.statusChanged = () -> listener.onADStatusChanged(data);
                data.videoLoaded = () -> listener.onADVideoLoaded(data);
                list.add(data);
            }
            listener.onADLoaded(list);
        }, listener::onNoAD);
    }

    /**
     * This stub never calls onADError, onADExposure or onADClicked, which the real SDK calls on
     * failures, exposures and clicks.
     */
    public interface NativeMediaADListener {
        void onADLoaded(List<NativeMediaADData> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeMediaADData data);

        void onADError(NativeMediaADData data, AdError adError);

        void onADVideoLoaded(NativeMediaADData data);

        void onADExposure(NativeMediaADData data);

        void onADClicked(NativeMediaADData data);
    }
}
