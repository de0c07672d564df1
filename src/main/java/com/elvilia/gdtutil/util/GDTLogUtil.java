package com.elvilia.gdtutil.util;

import android.util.Log;

/**
 * Logs the library's messages under the tag "gdtutil".
 */
public class GDTLogUtil {
    public static void e(String msg) {
        Log.e("gdtutil", msg);
    }
}
