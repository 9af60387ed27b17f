/*
 * Declares every call the app makes on its app engine: installing and removing packages,
 * launching, checking and killing apps by package and user id, permissions, shortcuts, content
 * provider calls, logs and VPN lists. initCore hands over the AppSettingConfig, and onAppCreate
 * with its listener reports back to the caller. Two nested listener types carry the callbacks for
 * app creation and blocked launches.
 */
package com.rayku.boxAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

/**
 * What the app asks of its virtual engine; VBoxAdapterUtil answers it over VirtualCore.
 */
public interface BoxAdapterInterface {

    /**
     * Callbacks of launchVirtualApp when a launch cannot go ahead: the ext engine lacks its
     * permission, or the app needs the given runtime permissions, passed with the app's name.
     */
    interface LaunchAppListener {
        void onNoExtPermissions();

        void onNoPermissions(String[] permissions, String appName);
    }

    /**
     * The one callback of onAppCreate; MainApplication runs checkDefaultApp from it.
     */
    interface AppCreateListener {
        void onMainProcess();
    }

    boolean canRequestPackageInstalls();
    boolean canRequestPackageInstallsExt();
    void checkDefaultApp(Context context);
    boolean checkExtEnginePermission();
    boolean checkPermissions(String[] permissions, boolean redirectPermission);
    boolean cleanPackageData(String packageName, int userId);
    Bundle contentProviderCall(String uri, String authority, String method, String arg, Bundle extra, int userId);
    void copyApk(String packageName, int cloneCount);
    void copyApkInsideCopyCount(String packageName, int cloneCount);
    boolean createShortcut(int index, String packageName, Intent shortcutIntent);
    String extractApks(String apkPath);
    void finishAllActivities(String packageName, int userId);
    HashMap<String,Object> getAppInfo(String packageName);
    String getCatchLogFile();
    String[] getDangerousPermissions(String packageName);
    PackageInfo getExtPackageInfo();
    byte[] getIconByteArray(Drawable drawable);
    ApplicationInfo getInstalledAppApplicationInfo(String packageName, int userId);
    HashMap<Integer, Object> getInstalledAppsAsUser(Context context);
    String getObbFolder();
    int[] getPackageInstalledUsers(String packageName);
    Intent getPermissionActivityIntent(Context context);
    boolean hasExtStartPermission();
    boolean hostAvailabilityCheck(String packageName);
    /**
     * MainApplication calls this in onCreate before onAppCreate, passing its config.
     */
    void initCore(Context context, AppSettingConfig config);
    /**
     * Both install calls answer with an InstallResult, whose code 0 means success.
     */
    InstallResult installPackage(String path, String packageName,Boolean isInOfficial,int iconPos, String channelId,boolean isFlush);
    InstallResult installVirtualApp(Context context,String pkg, String filePath,boolean isParallel, String sourceName,int category_position ,int maxCloneCount);
    boolean is64BitImpl();
    boolean isApk(String path);
    boolean isApks(String path);
    boolean isAppInstalledAsUser(int userId, String packageName);
    boolean isAppRunning(String packageName, int userId, boolean clearIfNotRun);
    boolean isCheckPermissionRequired(ApplicationInfo info);
    boolean isExtInstalled();
    boolean isGoogleAppOrService(String packageName);
    boolean isHostPackageName(String packageName);
    boolean isInstalledApp(String packageName);
    boolean isMainProcess();
    boolean isOutsideInstalled(String packageName);
    boolean isRequestGranted(int[] grantResults);
    boolean isRunMainProcess(String packageName);
    boolean isShortcutExit(int index, String packageName);
    boolean isXapk(String path);
    void killApp(String packageName);
    void launchApp(String pkg, int userId);
    /**
     * Returns an int and reports missing permissions through the listener.
     */
    int launchVirtualApp(Context context, int userId, String packageName, String klass, Bundle options, String outPackageName, LaunchAppListener listener);
    List<String> loadRunningApp(Context context, String packageName, String excludePackageName);
    void logoutGoogleAccount(String name);
    void onAppCreate(Context context, AppCreateListener listener);
    /**
     * Same signature as AppSettingConfig.onHandleLauncherIntent, which builds the host's launcher
     * intent.
     */
    Intent onHandleLauncherIntent(Intent intent);
    void openBoxLog();
    /**
     * The VPN is configured by a black list, a white list and a country code.
     */
    void setVpnBlackList(List<String> blacklist);
    void setVpnCountry(String countryCode);
    void setVpnWhiteList(List<String> whitelist);
    /**
     * Two ways to start an activity: this one takes a user id and extra info and returns an int,
     * while startActivityInBox takes only the intent.
     */
    int startActivityByBox(Intent intent, int userId, Bundle extInfo);
    void startActivityInBox(Intent intent);
    /**
     * uninstallApp takes an app status and an all-users flag and returns an int;
     * uninstallPackageAsUser removes for one user id and returns a boolean.
     */
    int uninstallApp(String packageName, int appStatus, boolean forAllUser);
    boolean uninstallPackageAsUser(String packageName, int userId);
}
