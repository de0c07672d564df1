/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.view;

import com.qq.e.ads.nativ.NativeMediaADData;

/** A self-rendered ad view that can play the video of its ad. */
public interface IAdNativeCustom {
    void bindMediaView(NativeMediaADData data, boolean useDefault, boolean volumeOn, boolean autoPlay);

    void playResume();

    void playStop();
}
