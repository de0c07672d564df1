/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeUtil {
    /** The device facts sent to the backend: model, Android release, package and Android id. */
    public static JSONObject description(Context context) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("Model", Build.MODEL);
            jo.put("Release", Build.VERSION.RELEASE);
            jo.put("Package", context.getPackageName());
            jo.put("AndroidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
