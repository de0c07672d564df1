/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.util;

import com.ij.gdt.ADRewardListener;
import com.qq.e.ads.nativ.NativeMediaADData;

/** What ADRewardNative.showAd hands to AdVideoActivity through MyAdShow's cache. */
public class RewardNativeWrap {
    public NativeMediaADData adData;
    public ADRewardListener listener;
}
