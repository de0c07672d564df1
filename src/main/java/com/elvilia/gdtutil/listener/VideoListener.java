package com.elvilia.gdtutil.listener;

/**
 * Implemented by the game; gets a rewarded video's error, close and reward (error 111 while the
 * three-minute cooldown runs).
 */
public interface VideoListener {
    void onError(int code, String msg);

    void onClose();

    void onReward();
}
