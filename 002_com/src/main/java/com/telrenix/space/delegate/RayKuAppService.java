/*
 * Relays install-related callbacks, received through the binder that onBind returns, to the
 * Flutter side on the main thread. Each callback posts a Runnable to mainHandler instead of doing
 * the work on the calling thread. Install requests and the GMS confirmation start the activity
 * from VirtualCore.j().q(null), then send a named message through JavaMessageFlutterBridge 500 ms
 * later. Install success forwards its map unchanged. The GMS dialog appears only while
 * FlutterCallJavaBridge.mIsFirstOpenApp is true, and the callback clears that flag.
 */
package com.telrenix.space.delegate;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.telrenix.space.MainActivity;
import com.telrenix.space.bridge.FlutterCallJavaBridge;
import com.telrenix.space.bridge.JavaMessageFlutterBridge;
import com.elrozo.virtual.client.core.VirtualCore;

import java.util.HashMap;
import java.util.Map;

import common.AppInstallCallback;
import common.AppLog;
import common.DialogUtils;
import common.ThreadUtils;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class RayKuAppService extends Service {

    /**
     * Bound to the main looper, so every posted callback body runs on the UI thread. This lets it
     * start activities and show dialogs.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static accessor that the anonymous Runnables inside installCallback use to reach the outer
     * service's handler.
     */
    public static Handler getHandler(RayKuAppService service) {
        return service.mainHandler;
    }

    public static void logMessage(String msg) {
        AppLog.debug("AppInstaller", msg);
    }

    /**
     * Only this one instance backs the binder, so every client that binds shares it.
     */
    public AppInstallCallback installCallback = new AppInstallCallback.AppInstallCallbackStub() {

        @Override
        public void onRequestInstall(final String pkg, final String path) throws RemoteException {
            getHandler(RayKuAppService.this).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = VirtualCore.j().q(null);
                    startActivity(intent);
                    // The Flutter message is sent 500 ms after startActivity rather than
                    // immediately. If no bridge exists at that moment, the event is dropped, not
                    // queued.
                    ThreadUtils.runDelayed(500, () -> {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("packageName", pkg);
                        data.put("path", path);
                        if (JavaMessageFlutterBridge.get() != null) {
                            JavaMessageFlutterBridge.get().messageFlutter("onAppUpdate", data);
                        }
                    });
                }
            });
        }

        @Override
        public void onRequestInstallSuccess(final Map pkg) throws RemoteException {
            getHandler(RayKuAppService.this).post(new Runnable() {
                @Override
                public void run() {
                    if (JavaMessageFlutterBridge.get() != null) {
                        // The received map is passed through as is, cast to the HashMap type that
                        // messageFlutter takes.
                        JavaMessageFlutterBridge.get().messageFlutter("installSuccess", (HashMap<String, Object>) pkg);
                    }
                }
            });
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onRequestGmsSupportNotInstalled() throws RemoteException {
            getHandler(RayKuAppService.this).post(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the dialog opens. Later callbacks show nothing
                    // until other code sets it back to true.
                    if (!FlutterCallJavaBridge.mIsFirstOpenApp) return;
                    FlutterCallJavaBridge.mIsFirstOpenApp = false;

                    DialogUtils.showDialog(MainActivity.instance,
                            "提示",
                            "经检测，该应用依赖谷歌框架，是否确定前往安装？",
                            "安装",
                            "取消", true, new DialogUtils.DialogListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = VirtualCore.j().q(null);
                                    startActivity(intent);
                                    ThreadUtils.runDelayed(500, () -> {
                                        if (JavaMessageFlutterBridge.get() != null) {
                                            JavaMessageFlutterBridge.get().messageFlutter("gotoGMSSupport", new HashMap<>());
                                        }
                                    });
                                    // Runs right away in onConfirm, before the delayed
                                    // gotoGMSSupport message is sent.
                                    VirtualCore.g().m0(VirtualCore.g().o(), 0);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            });
        }
    };

    @NonNull
    @Override
    public IBinder onBind(Intent intent) {
        return installCallback.asBinder();
    }
}
