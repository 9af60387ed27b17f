// Stand-in for SandHook's XposedCompat: holds the context of the app the module is loaded into.
package com.swift.sandhook.xposedcompat;

import android.content.Context;

public class XposedCompat {
    public static Context context;
}
