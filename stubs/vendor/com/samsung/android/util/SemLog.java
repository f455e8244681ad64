// Stand-in for the device vendor's framework logger (not served anywhere): writes to android.util.Log.
package com.samsung.android.util;

import android.util.Log;

public class SemLog {
    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }
}
