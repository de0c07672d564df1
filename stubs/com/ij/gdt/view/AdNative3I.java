/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.view;

import android.content.Context;

public class AdNative3I extends AdNativePasterView {
    public AdNative3I(Context context) {
        super(context);
    }
}
