/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The network's inventory, gdt_inventory.json on the class path: position id -> ads {title, desc,
 * pattern (1 big image, 2 video, 3 three images, 4 icon and texts), img, icon, imgs, app}.
 */
public final class AdInventory {
    /** How long every video ad plays. */
    public static final long VIDEO_MS = 15000;
    private static JSONObject inventory;

    private AdInventory() {
    }

    /** Every callback goes through the main looper, never inside the call that caused it. */
    public static void post(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /** Fills up to count ads of posId when appId is set and the position is listed, else reports no ad. */
    public static void load(String appId, String posId, int count, final Consumer<List<JSONObject>> filled,
            final Consumer<AdError> noAd) {
        final List<JSONObject> ads = new ArrayList<>();
        AdError error = null;
        if (TextUtils.isEmpty(appId)) {
            error = new AdError(4001, "appId为空，无法请求广告");
        } else {
            JSONArray list = inventory().optJSONArray(posId == null ? "" : posId);
            for (int i = 0; list != null && i < list.length() && i < count; i++) {
                ads.add(list.optJSONObject(i));
            }
            if (ads.isEmpty()) {
                error = new AdError(5004, "没有广告[" + posId + "]");
            }
        }
        final AdError result = error;
        post(() -> {
            if (result == null) {
                filled.accept(ads);
            } else {
                noAd.accept(result);
            }
        }, 0);
    }

    private static synchronized JSONObject inventory() {
        if (inventory == null) {
            try (InputStream in = AdInventory.class.getResourceAsStream("/gdt_inventory.json")) {
                inventory = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("gdt_inventory.json", e);
            }
        }
        return inventory;
    }

    /** One ad shown: title, text, a placeholder image keeping its URL, and a close control when close is given. */
    public static LinearLayout adView(Context context, JSONObject ad, View.OnClickListener close) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText(ad.optString("title"));
        title.setTextColor(Color.BLACK);
        layout.addView(title);
        TextView desc = new TextView(context);
        desc.setText(ad.optString("desc"));
        desc.setTextColor(Color.DKGRAY);
        layout.addView(desc);
        ImageView image = new ImageView(context);
        image.setBackgroundColor(Color.parseColor("#4A90E2"));
        image.setTag(ad.optString("img"));
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        if (close != null) {
            Button button = new Button(context);
            button.setText("关闭");
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.DKGRAY);
            button.setTag("close");
            button.setOnClickListener(close);
            layout.addView(button);
        }
        return layout;
    }
}
