/*
 * Holds the host's engine settings, seeded with the running app's own package name. Three checks
 * run against that name: whether an intent targets the host, whether a package is installed on the
 * device apart from the host, and which launcher intent opens the host. The other members are
 * plain get and set pairs; a changed host name applies to every later check.
 */
package com.rayku.boxAdapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The host's settings that the engine reads through initCore on each call.
 */
public class AppSettingConfig {

    private final Context context;
    /**
     * Must not be null while isHostIntent runs, since that method calls equals on it.
     */
    private String hostPackageName;
    private String extpackageName;
    private String appProxyIp;
    private int appProxyPort;
    private boolean allowCreateShortcut;
    private boolean enableIORedirect;

    public AppSettingConfig(Context context) {
        this.context = context;
        this.hostPackageName = context.getPackageName();
    }

    public String getHostPackageName() {
        return hostPackageName;
    }

    public void setHostPackageName(String hostPackageName) {
        this.hostPackageName = hostPackageName;
    }

    public String getExtpackageName() {
        return extpackageName;
    }

    public void setExtpackageName(String extpackageName) {
        this.extpackageName = extpackageName;
    }

    public String getAppProxyIp() {
        return appProxyIp;
    }

    public void setAppProxyIp(String appProxyIp) {
        this.appProxyIp = appProxyIp;
    }

    public int getAppProxyPort() {
        return appProxyPort;
    }

    public void setAppProxyPort(int appProxyPort) {
        this.appProxyPort = appProxyPort;
    }

    public boolean isAllowCreateShortcut() {
        return allowCreateShortcut;
    }

    public void setAllowCreateShortcut(boolean allowCreateShortcut) {
        this.allowCreateShortcut = allowCreateShortcut;
    }

    public boolean isEnableIORedirect() {
        return enableIORedirect;
    }

    public void setEnableIORedirect(boolean enableIORedirect) {
        this.enableIORedirect = enableIORedirect;
    }

    /**
     * An intent addressed to the host app itself, by package or component.
     */
    public boolean isHostIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        // An explicit component wins over the intent's package; with neither set, pkg is null and
        // the result is false.
        String pkg = component != null ? component.getPackageName() : intent.getPackage();
        return hostPackageName.equals(pkg);
    }

    /**
     * A package installed on the device itself, outside the box (the host aside).
     */
    public boolean isOutsidePackage(String packageName) {
        if (packageName == null || packageName.equals(hostPackageName)) {
            return false;
        }
        try {
            // Flag 0 only asks whether the package exists; a missing package throws
            // NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The launcher intent opens the host's MainActivity, carrying the extras of the given intent.
     */
    public Intent onHandleLauncherIntent(Intent intent) {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // For host com.telrenix.space the target is com.telrenix.space.MainActivity. NEW_TASK lets
        // a non-activity context start it.
        launcher.setComponent(new ComponentName(hostPackageName, hostPackageName + ".MainActivity"));
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras are copied only when present; a null intent yields a bare launcher intent.
        if (intent != null && intent.getExtras() != null) {
            launcher.putExtras(intent.getExtras());
        }
        return launcher;
    }
}
