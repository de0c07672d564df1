/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.elvilia.gdtutil.MyAdShow;
import com.ij.gdt.util.RewardNativeWrap;
import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * Plays the native video that ADRewardNative.showAd cached under the extra "key": the reward comes
 * when it completes, the close button ends it and drops the cache entry.
 */
public class AdVideoActivity extends Activity {
    private String key;
    private RewardNativeWrap wrap;
    private AdNative2I2T view;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra("key");
        wrap = (RewardNativeWrap) MyAdShow.getInstance().gRNM(key);
        if (wrap == null) {
            finish();
            return;
        }
        NativeMediaADData data = wrap.adData;
        view = new AdNative2I2T(this);
        view.setTitle(data.getTitle());
        view.setText(data.getDesc());
        view.setMediaImage(data.getImgUrl());
        view.buttonView.setVisibility(View.VISIBLE);
        view.buttonView.setOnClickListener(v -> close());
        setContentView(view);
        if (data.getAdPatternType() != 2 || data.isVideoLoaded()) {
            play();
        } else {
            // The video is still loading: ADRewardNative broadcasts the key when it is ready.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    unregister();
                    play();
                }
            };
            IntentFilter filter = new IntentFilter(key);
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }
    }

    private void play() {
        view.bindMediaView(wrap.adData, true, true, false);
        view.play(() -> wrap.listener.onReward());
    }

    private void unregister() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void close() {
        unregister();
        wrap.adData.stop();
        wrap.listener.onClose();
        MyAdShow.getInstance().rRNM(key);
        finish();
    }

    @Override
    protected void onDestroy() {
        unregister();
        super.onDestroy();
    }
}
