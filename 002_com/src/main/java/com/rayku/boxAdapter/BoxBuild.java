package com.rayku.boxAdapter;

import android.os.Build;

/**
 * Platform release checks by SDK level.
 */
public class BoxBuild {

    public static boolean isQ() {
        // 29 is Android 10.
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isR() {
        // 30 is Android 11.
        return Build.VERSION.SDK_INT >= 30;
    }
}
