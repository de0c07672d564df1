/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt;

import com.qq.e.comm.util.AdError;

public interface ADSplashListener {
    void onError(AdError adError);

    void onSuccess();

    void onDismissed();

    void onTick(long millisUntilFinished);

    void onClicked();
}
