/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

import com.qq.e.comm.util.AdInventory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One self-rendered ad. A click on an app ad starts its download (status 4, then 8 downloaded). */
public class NativeADDataRef implements View.OnClickListener {
    final JSONObject ad;
    /** Set by the loader: reports a change of the app status to its listener. */
    Runnable statusChanged;
    private int appStatus;

    NativeADDataRef(JSONObject ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return ad.optString("title");
    }

    public String getDesc() {
        return ad.optString("desc");
    }

    public String getIconUrl() {
        return ad.optString("icon");
    }

    public String getImgUrl() {
        return ad.optString("img");
    }

    public List<String> getImgList() {
        List<String> list = new ArrayList<>();
        JSONArray imgs = ad.optJSONArray("imgs");
        for (int i = 0; imgs != null && i < imgs.length(); i++) {
            list.add(imgs.optString(i));
        }
        return list;
    }

    /** 1 big image, 2 video, 3 three images, 4 icon and texts. */
    public int getAdPatternType() {
        return ad.optInt("pattern", 1);
    }

    public boolean isAPP() {
        return ad.optBoolean("app");
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public void onExposured(View view) {
        Log.i("GDT", "exposure: " + getTitle());
    }

    public void onClicked(View view) {
        Log.i("GDT", "click: " + getTitle());
        if (isAPP() && appStatus == 0) {
            setStatus(4, 0);
            setStatus(8, 3000);
        }
    }

    private void setStatus(final int status, long delayMillis) {
        AdInventory.post(() -> {
            appStatus = status;
            if (statusChanged != null) {
                statusChanged.run();
            }
        }, delayMillis);
    }

    @Override
    public void onClick(View v) {
        onClicked(v);
    }
}
