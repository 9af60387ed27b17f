/*
 * A bound service whose AIDL stub receives requests from another process and turns them into
 * dialogs, activity starts or Flutter messages. Each stub method posts its work to a handler on
 * the main looper, because incoming binder calls run on binder threads while the dialog, activity
 * start and Flutter event sink are used from the main thread here. Messages go to Flutter through
 * the static JavaMessageFlutterBridge and are dropped when no bridge exists. onBind returns this
 * one stub's binder to every client.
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
import com.velvidex.raybox.utils.IAppRequestService;

import java.util.HashMap;
import java.util.Map;

import support.AppCore;
import support.AppUtils;
import support.DialogUtils;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class AppService extends Service {
    public Handler mainHandler;

    {
        // Bound to the main looper, so posted work runs on the UI thread whichever thread posts
        // it.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Handler getMainHandler(AppService appService) {
        return appService.mainHandler;
    }

    public static void logDebug(String msg) {
    }

    public IAppRequestService requestStub = new IAppRequestService.Stub() {


        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onRequestGmsSupportNotInstalled() throws RemoteException {
            getMainHandler(AppService.this).post(new Runnable() {
                @Override
                public void run() {
                    // Only a request arriving while mIsFirstOpenApp is set shows the dialog. The
                    // flag is cleared before showing, so later requests do nothing until something
                    // sets it again.
                    if (!FlutterCallJavaBridge.mIsFirstOpenApp) {
                        return;
                    }
                    FlutterCallJavaBridge.mIsFirstOpenApp = false;
                    // The dialog is shown on the static MainActivity.instance rather than on this
                    // service.
                    DialogUtils.showDialog(MainActivity.instance, "提示", "经检测，该应用依赖谷歌框架，是否确定前往安装？", "安装", "取消", true, new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // Confirming starts the launcher intent that AppCore builds and
                            // schedules a gotoGMSSupport message for 500 ms later. It then calls
                            // AppCore.killApp(null) immediately, so that call runs before the
                            // delayed message.
                            Intent launcherIntent = AppCore.get().onHandleLauncherIntent(null);
                            startActivity(launcherIntent);
                            AppUtils.runDelayed(500, () -> {
                                if (JavaMessageFlutterBridge.get() != null) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    JavaMessageFlutterBridge.get().messageFlutter("gotoGMSSupport", params);
                                }
                            });
                            AppCore.get().killApp(null);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
        }

        @Override
        public void onRequestInstall(final String packageName, final String path) throws RemoteException {
            getMainHandler(AppService.this).post(new Runnable() {
                @Override
                public void run() {
                    // Brings up the launcher intent first, then 500 ms later sends onAppUpdate
                    // carrying the package name and path, and only if a bridge exists by then.
                    Intent launcherIntent = AppCore.get().onHandleLauncherIntent(null);
                    startActivity(launcherIntent);
                    AppUtils.runDelayed(500, () -> {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("packageName", packageName);
                        params.put("path", path);
                        if (JavaMessageFlutterBridge.get() != null) {
                            JavaMessageFlutterBridge.get().messageFlutter("onAppUpdate", params);
                        }
                    });
                }
            });
        }

        @Override
        public void onRequestInstallSuccess(final Map params) throws RemoteException {
            getMainHandler(AppService.this).post(new Runnable() {
                @Override
                public void run() {
                    if (JavaMessageFlutterBridge.get() != null) {
                        // An AIDL Map parameter arrives unmarshalled as a HashMap, and this cast
                        // relies on that; the map is forwarded unchanged as the params.
                        JavaMessageFlutterBridge.get().messageFlutter("installSuccess", (HashMap<String, Object>) params);
                    }
                }
            });

        }

        @Override
        public void onRequestShareVideoInfo(final Map params) throws RemoteException {
            // Forwards the map unchanged under this callback's name, on the main thread; the two
            // video callbacks below work the same way.
            passToFlutter("onRequestShareVideoInfo", params);
        }

        @Override
        public void onRequestShareVideoInfoFail(final Map params) throws RemoteException {
            passToFlutter("onRequestShareVideoInfoFail", params);
        }

        @Override
        public void onRequestReloadVideoUrl(final Map params) throws RemoteException {
            passToFlutter("onRequestReloadVideoUrl", params);
        }

        // Hands a callback's map to Flutter under the callback's name, as onRequestInstallSuccess does.
        public void passToFlutter(final String messageType, final Map params) {
            getMainHandler(AppService.this).post(() -> {
                if (JavaMessageFlutterBridge.get() != null) {
                    JavaMessageFlutterBridge.get().messageFlutter(messageType, (HashMap<String, Object>) params);
                }
            });
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the binder of the single stub held by this service instance.
        return requestStub.asBinder();
    }
}
