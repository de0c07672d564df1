/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt;

import android.view.View;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface ADNativeExpressListListener {
    void onError(AdError adError);

    void onLoaded(List<View> views);

    void onClosed(View view);
}
