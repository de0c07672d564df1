/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.view;

import android.content.Context;

public class AdNative2I2T extends AdNativePasterView {
    public AdNative2I2T(Context context) {
        super(context);
    }
}
