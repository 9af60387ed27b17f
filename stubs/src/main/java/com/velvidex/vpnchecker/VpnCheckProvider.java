// Stands in for the provider of the bundled vpn checker app (com.velvidex.vpnchecker), whose code
// is not here: the engine runs it by the class name in the placeholder app's manifest. It reads a
// content-provider call as the engine writes it, fetches the url it is given within the timeout
// (seconds) and answers the page, or "fail".
package com.velvidex.vpnchecker;

import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class VpnCheckProvider extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 21) {
            return false;
        }
        data.enforceInterface("android.content.IContentProvider");
        data.readString();
        if (Build.VERSION.SDK_INT >= 30) {
            data.readString();
        }
        if (Build.VERSION.SDK_INT >= 29) {
            data.readString();
        }
        String method = data.readString();
        data.readString();
        Bundle extra = data.readBundle(getClass().getClassLoader());
        Bundle result = new Bundle();
        if ("_VC_|_url_get_".equals(method) && extra != null) {
            result.putString("_VC_|_check_vpn_page_", fetch(extra.getString("_VC_|_check_vpn_url_"),
                    extra.getInt("_VC_|_check_vpn_timeout_") * 1000));
        }
        reply.writeNoException();
        reply.writeBundle(result);
        return true;
    }

    private static String fetch(String url, int timeoutMs) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return "fail";
        }
    }
}
