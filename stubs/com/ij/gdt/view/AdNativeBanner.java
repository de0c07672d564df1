/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.view;

import android.content.Context;

/** A banner row: logo, title, text and close button side by side. */
public class AdNativeBanner extends AdNativeBase {
    public AdNativeBanner(Context context) {
        super(context, HORIZONTAL);
    }
}
