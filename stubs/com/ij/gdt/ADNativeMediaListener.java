/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt;

import android.view.View;

import com.qq.e.comm.util.AdError;

public interface ADNativeMediaListener {
    void onError(AdError adError);

    void onSuccess();

    void onClose(int index, View view);
}
