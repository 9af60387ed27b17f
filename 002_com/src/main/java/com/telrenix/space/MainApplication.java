package com.telrenix.space;

import android.app.Application;

import com.rayku.boxAdapter.AppSettingConfig;

import support.AppCore;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettingConfig config = new AppSettingConfig(this);
        // The 64-bit engine add-on and the local proxy, as RayKuVpnService names them.
        config.setExtpackageName("com.telrenix.space.addon.arm64");
        config.setAppProxyIp("127.0.0.1");
        // The local proxy port; 0 would mean unset.
        config.setAppProxyPort(9527);
        config.setAllowCreateShortcut(true);
        AppCore.get().initCore(this, config);
        // The bundled default apps are installed in the main process.
        AppCore.get().onAppCreate(this, () -> AppCore.get().checkDefaultApp(this));
    }
}
