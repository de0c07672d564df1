/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.view;

import android.content.Context;

public class AdNative3Image extends AdNativeBase implements IAdNativeCustom {
    public AdNative3Image(Context context) {
        super(context, VERTICAL);
    }
}
