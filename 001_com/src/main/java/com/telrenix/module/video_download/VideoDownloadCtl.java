/*
 * An Xposed load-package entry point. It reads the host's package name and a per-app JSON switch
 * for the float button, then, for three listed package names, registers a proxy listener with the
 * host's API. Host calls go through reflection on the singleton returned by a static get method.
 * The proxy's onStart registers lifecycleCallbacks, whose started and resumed events call
 * refreshFloatButton to add or clear the button. Settings loading and the button both need
 * getHostContext to return a context.
 */
package com.telrenix.module.video_download;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import app.video.bridge.VideoShareHandler;

import com.telrenix.module.video_download.ui.VideoFloatButton;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class VideoDownloadCtl implements IXposedHookLoadPackage {

    /**
     * Static so the proxy handler and button code can read it; set back to true on each package
     * load before the JSON setting may override it.
     */
    public static boolean floatButtonEnabled = true;
    public static ClassLoader hostClassLoader;
    /**
     * Fallback used when the host API returns null or the text "null".
     */
    public static String hostPackageName = "com.telrenix.space";
    /**
     * Per-instance guard so this instance registers the listener at most once.
     */
    public boolean hooked = false;

    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam loadPackageParam) throws Throwable {
        // Stored statically because invokeRxApi and getHostContext read it later from other call
        // sites.
        hostClassLoader = loadPackageParam.classLoader;
        hostPackageName = (String) invokeRxApi(hostClassLoader, "getHostPackageName");
        if(hostPackageName == null || "null".equalsIgnoreCase(hostPackageName)){
            hostPackageName = "com.telrenix.space";
        }
        String jsonSetting = null;
        try {
            Context hostContext = getHostContext();
            if(hostContext != null){
                // A null result makes toString throw, which the surrounding catch turns into no
                // setting.
                Object uri = invokeRxApi(hostClassLoader, "getHostAppProvider");
                Uri providerUri = Uri.parse(uri.toString());
                ContentProviderClient client = hostContext.getContentResolver().acquireContentProviderClient(providerUri);
                Bundle bundle;
                if(client != null){
                    bundle = new Bundle();
                    bundle.putString("_RX_|_Key_", "appVideoDownloadInfo");
                    // The provider call returns a bundle whose data entry holds the settings JSON;
                    // the client is released right after.
                    bundle = client.call("_RX_|_getSharedPreferences_", "", bundle);
                    client.release();
                    if (bundle != null) {
                        jsonSetting = bundle.getString("_RX_|_data_");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        floatButtonEnabled = true;

        if (jsonSetting != null) {
            // Keys are package names mapped to booleans: with {"a.b":false} and package a.b the
            // button is disabled, while packages not listed keep it enabled. Malformed JSON throws
            // out of this method.
            JSONObject settings = new JSONObject(jsonSetting);
            if (settings.has(loadPackageParam.packageName)) {
                floatButtonEnabled = settings.getBoolean(loadPackageParam.packageName);
            }
        }

        // Only these three packages get the listener; other packages still read the setting but
        // receive no callbacks.
        if ("com.google.android.youtube".equals(loadPackageParam.packageName)
                || "com.zhiliaoapp.musically".equals(loadPackageParam.packageName)
                || "com.ss.android.ugc.trill".equals(loadPackageParam.packageName)) {
                if(!hooked){
                    hooked = true;
                    Class<?> floatButtonListener = XposedHelpers.findClass("com.velvidex.raybox.core.RxCore$FloatButtonListener", hostClassLoader);
                    InvocationHandler floatButtonListenerInvocationHandler = new VideoShareHandler(this);
                    // The proxy implements the host's listener interface at runtime and routes
                    // each call to VideoShareHandler.invoke.
                    Object floatButtonListenerObj = Proxy.newProxyInstance(hostClassLoader,
                            new Class[]{floatButtonListener},
                            floatButtonListenerInvocationHandler);
                    try {
                        // Repeats the singleton lookup inline because the method's parameter type
                        // must be the listener interface; invokeRxApi would look it up by the
                        // proxy's own class and not find it.
                        Class<?> rxApi = hostClassLoader.loadClass("com.velvidex.raybox.utils.RxApi");
                        Method rxApiGet = rxApi.getDeclaredMethod("get");
                        rxApiGet.setAccessible(true);
                        Object rxApiInstance = rxApiGet.invoke(null);
                        Method setFloatButtonCallback = rxApi.getDeclaredMethod("setFloatButtonCallback", floatButtonListener);
                        setFloatButtonCallback.setAccessible(true);
                        setFloatButtonCallback.invoke(rxApiInstance, floatButtonListenerObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Calls a declared method on the host API singleton by name. Parameter types come from each
     * argument's runtime class, or Object for null, so the declared types must match exactly. A
     * null class loader or any reflection failure yields null.
     */
    public static Object invokeRxApi(ClassLoader classLoader, String methodName, Object...parameters){
        Object result = null;
        if(classLoader != null){
            try{
                Class<?> rxApi = classLoader.loadClass("com.velvidex.raybox.utils.RxApi");
                Method rxApiGet = rxApi.getDeclaredMethod("get");
                rxApiGet.setAccessible(true);
                Object rxApiInstance = rxApiGet.invoke(null);

                Class<?>[] parameterTypes = new Class[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    Object parameter = parameters[i];
                    parameterTypes[i] = parameter == null ? Object.class : parameter.getClass();
                }
                Method method = rxApi.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                result = method.invoke(rxApiInstance, parameters);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void requestGetShareVideoInfo() {
        // The host's return value is ignored.
        invokeRxApi(hostClassLoader, "requestGetShareVideoInfo");
    }

    public static void refreshFloatButton(VideoDownloadCtl shareCtl, Activity activity) {
        if (floatButtonEnabled) {
            try {
                // Builds the button with a context for this module's own package, including its
                // code, so its resources come from the module rather than the host.
                VideoFloatButton.addFloatButton(shareCtl.getHostContext().createPackageContext("com.telrenix.module.video_download", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY), activity);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else{
            // When disabled, a refresh removes any existing button instead.
            VideoFloatButton.clearDownloadButton();
        }
    }

    /**
     * Only the started and resumed events refresh the button, so it is re-added each time an
     * activity comes to the front.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
            refreshFloatButton(VideoDownloadCtl.this, activity);
        }

        public void onActivityResumed(Activity activity) {
            refreshFloatButton(VideoDownloadCtl.this, activity);
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    };


    public final Context getHostContext() {
        Context hostContext  = null;
        try {
            // Reads the static context field of the hooking library's compatibility class; any
            // failure, including an unset class loader, is caught and returns null.
            Class<?> xposedCompat = hostClassLoader.loadClass("com.swift.sandhook.xposedcompat.XposedCompat");
            hostContext = (Context) XposedHelpers.getStaticObjectField(xposedCompat, "context");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hostContext;
    }
}
