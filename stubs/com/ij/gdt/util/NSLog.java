/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.util;

import android.util.Log;

public class NSLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
