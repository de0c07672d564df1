package com.elvilia.gdtutil.util;

import android.content.Context;

import com.ij.gdt.net.ApiService;
import com.ij.gdt.net.HttpMethod;
import com.ij.gdt.net.Request;
import com.ij.gdt.net.Response;

import org.json.JSONObject;

/**
 * Asks the ad backend whether an ad slot (tag, e.g. "gg3k") is switched on for a label. The call
 * blocks on the network, so it must run off the UI thread.
 */
public class UnitedPay_liteGDT {
    public static boolean serviceTagEnabled(Context context, String label, String tag) {
        try {
            Response response = Request.newRequest(
                    new Request.Builder().url(ApiService.getInstance().getWord() + "ServiceTag").method(HttpMethod.GET)
                            .headers("Accept", "application/json")
                            .params("Label", label)
                            .params("Tag", tag)).execute();
            // Only a 200 answer that says Enabled counts; any failure keeps the slot off.
            return response != null && response.getCode() == 200
                    && new JSONObject(response.getBody()).optBoolean("Enabled");
        } catch (Exception e) {
            GDTLogUtil.e("serviceTagEnabled[" + label + "," + tag + "]: " + e);
            return false;
        }
    }
}
