/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdInventory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        AdInventory.load(appId, posId, count, ads -> {
            List<NativeADDataRef> list = new ArrayList<>();
            for (JSONObject ad : ads) {
                final NativeADDataRef ref = new NativeADDataRef(ad);
                ref.statusChanged = () -> listener.onADStatusChanged(ref);
                list.add(ref);
            }
            listener.onADLoaded(list);
        }, listener::onNoAD);
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeADDataRef ad);

        /**
         * This stub never calls onADError, which the real SDK uses to report a failure for a
         * single ad.
         */
        void onADError(NativeADDataRef ad, AdError adError);
    }
}
