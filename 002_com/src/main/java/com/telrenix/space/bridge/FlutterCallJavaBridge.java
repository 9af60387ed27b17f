package com.telrenix.space.bridge;

public class FlutterCallJavaBridge {
    /** True until the Google-services prompt has been shown once in this run. */
    public static boolean mIsFirstOpenApp = true;
}
