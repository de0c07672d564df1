/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public interface ADNativeCustomListListener {
    void onError(AdError adError);

    void onLoaded(List<NativeADDataRef> list);
}
