/*
 * Stand-in for the GDT ad SDK (com.qq.e): an offline ad network, written from this project's calls.
 */
package com.qq.e.ads.nativ;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.qq.e.comm.util.AdInventory;

import org.json.JSONObject;

/** A self-rendered ad that may carry a video (pattern 2): loaded by preLoadVideo, played for AdInventory.VIDEO_MS. */
public class NativeMediaADData extends NativeADDataRef {
    /** Set by the loader: reports the loaded video to its listener. */
    Runnable videoLoaded;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable complete = this::complete;
    private boolean loaded;
    private boolean playing;
    private long played;
    private long startedAt;
    private Runnable onComplete;

    NativeMediaADData(JSONObject ad) {
        super(ad);
    }

    /** Loads the video in a second; a video ad then reports onADVideoLoaded. */
    public void preLoadVideo() {
        if (getAdPatternType() == 2) {
            AdInventory.post(() -> {
                loaded = true;
                if (videoLoaded != null) {
                    videoLoaded.run();
                }
            }, 1000);
        }
    }

    public boolean isVideoLoaded() {
        return loaded;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Plays the video to its end, then runs onComplete; an ad without video completes at once. */
    public void play(Runnable onComplete) {
        this.onComplete = onComplete;
        played = 0;
        if (getAdPatternType() != 2) {
            AdInventory.post(complete, 0);
        } else {
            resume();
        }
    }

    public void stop() {
        if (playing) {
            playing = false;
            played += SystemClock.uptimeMillis() - startedAt;
            handler.removeCallbacks(complete);
        }
    }

    public void resume() {
        if (!playing && onComplete != null && getAdPatternType() == 2) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(complete, AdInventory.VIDEO_MS - played);
        }
    }

    private void complete() {
        playing = false;
        Runnable done = onComplete;
        onComplete = null;
        if (done != null) {
            done.run();
        }
    }

    public void setVolumeOn(boolean volumeOn) {
        Log.i("GDT", "volume " + (volumeOn ? "on" : "off") + ": " + getTitle());
    }

    public void onScroll(int position, View scrollView) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void destroy() {
        handler.removeCallbacks(complete);
        playing = false;
        onComplete = null;
    }
}
