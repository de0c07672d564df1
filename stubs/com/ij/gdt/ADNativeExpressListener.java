/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt;

import android.view.View;

import com.qq.e.comm.util.AdError;

public interface ADNativeExpressListener {
    void onError(AdError adError);

    void onSuccess();

    void onClose(View view);
}
