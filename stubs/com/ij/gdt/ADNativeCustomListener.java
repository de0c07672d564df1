/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt;

import android.view.View;

import com.qq.e.comm.util.AdError;

public interface ADNativeCustomListener {
    void onError(AdError adError);

    void onSuccess();

    /** index: the closed ad's place in the loaded list; view: its view. */
    void onClose(int index, View view);
}
