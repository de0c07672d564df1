/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt;

import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.List;

public interface ADNativeMediaListListener {
    void onError(AdError adError);

    void onLoaded(List<NativeMediaADData> list);
}
