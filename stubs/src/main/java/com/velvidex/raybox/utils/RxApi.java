// Stand-in for the virtual engine's in-app runtime API RxApi: the host package and its provider,
// the module's float-button listener, and the shared video's info, which a run gives it.
package com.velvidex.raybox.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velvidex.raybox.core.RxCore;

import java.util.HashMap;
import java.util.Map;

public class RxApi {
    private static final RxApi INSTANCE = new RxApi();
    private String hostPackageName;
    private RxCore.FloatButtonListener floatButtonCallback;
    private Map<String, Object> shareVideoInfo;

    public static RxApi get() {
        return INSTANCE;
    }

    public String getHostPackageName() {
        return hostPackageName;
    }

    public void setHostPackageName(String hostPackageName) {
        this.hostPackageName = hostPackageName;
    }

    public Uri getHostAppProvider() {
        return hostPackageName == null ? null : Uri.parse("content://" + hostPackageName + ".appProvider");
    }

    public RxCore.FloatButtonListener getFloatButtonCallback() {
        return floatButtonCallback;
    }

    public void setFloatButtonCallback(RxCore.FloatButtonListener callback) {
        floatButtonCallback = callback;
    }

    /** The info of the video the app shows now; null when it shows none. */
    public void setShareVideoInfo(Map<String, Object> info) {
        shareVideoInfo = info;
    }

    /** Answers the listener later on the main thread, as the engine does, with a copy of the info. */
    public void requestGetShareVideoInfo() {
        final RxCore.FloatButtonListener callback = floatButtonCallback;
        final Map<String, Object> info = shareVideoInfo == null ? null : new HashMap<>(shareVideoInfo);
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    callback.onRequestShareVideoInfo(info);
                } else {
                    callback.onRequestShareVideoInfoFail(new HashMap<String, Object>());
                }
            }
        });
    }
}
