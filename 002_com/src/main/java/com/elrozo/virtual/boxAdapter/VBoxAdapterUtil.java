/*
 * Connects the host's BoxAdapterInterface to the VirtualCore engine, turning each interface call
 * into engine or z1 helper calls. Outcomes come back as integer codes, booleans or maps.
 * installExistedPackage is the shared step that adds one more user copy of an installed package,
 * and copyApk, copyApkInsideCopyCount and installVirtualApp all call it. initCore hands the host
 * configuration to the engine, and onAppCreate registers per-process hooks. checkDefaultApp
 * installs or refreshes the bundled packages from assets, and only in the main process.
 */
package com.elrozo.virtual.boxAdapter;

import android.accounts.Account;
import android.accounts.IAccountManagerResponse;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.os.VUserInfo;
import com.elrozo.virtual.remote.InstallOptions;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.elrozo.virtual.server.pm.parser.VPackage;
import com.rayku.boxAdapter.AppSettingConfig;
import com.rayku.boxAdapter.BoxAdapterInterface;
import com.rayku.boxAdapter.BoxBuild;
import com.rayku.boxAdapter.InstallResult;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z1.ab2;
import z1.b52;
import z1.fc2;
import z1.gd2;
import z1.hd2;
import z1.ka2;
import z1.la2;
import z1.ld2;
import z1.m42;
import z1.m52;
import z1.ne2;
import z1.oe2;
import z1.p42;
import z1.qd2;
import z1.r42;
import z1.ra2;
import z1.t42;
import z1.u42;
import z1.v42;
import z1.w42;
import z1.x42;
import z1.xc2;
import z1.xg2;

public class VBoxAdapterUtil implements BoxAdapterInterface {

    //宿主默认安装的app
    public static final HashMap<String,String> DEFAULT_APP = new HashMap();

    /**
     * Processed by checkDefaultApp exactly like DEFAULT_APP; its one package name is also the
     * prefix of the provider authority that hostAvailabilityCheck calls.
     */
    public static final HashMap<String, String> HOST_DEFAULT_APP = new HashMap<>();

    static {
        DEFAULT_APP.put("com.velvidex.appwebview", "65ad4dc43c3df82c3e139c7f2da17688.apk");
        DEFAULT_APP.put("com.android.providers.downloads", "download.apk");
        HOST_DEFAULT_APP.put("com.velvidex.vpnchecker", "vpnchecker.apk");
    }

    /**
     * 安装已经安装的app
     */
    private int installExistedPackage(InstalledAppInfo pkg) throws IllegalStateException {
        // A null record means there is no installed package to copy; copyApkInsideCopyCount passes
        // its lookup result straight in, so this is where a missing package is caught.
        if (pkg == null) {
            throw new IllegalStateException("pkg must be installed.");
        }

        // Picks the lowest user id missing from the package's user list, reading the list as
        // ascending: for [0, 1, 3] index 2 holds 3, so userId becomes 2; for [0, 1, 2] there is no
        // gap and userId stays at the length, 3.
        int[] userIds = pkg.d();
        int userId = userIds.length;
        for (int i = 0; i < userIds.length; i++) {
            if (userIds[i] != i) {
                userId = i;
                break;
            }
        }

        // If no user record exists for that id, one is created and named from the one-based index
        // (userId 2 gives "App 3"). A failed creation throws before any install is tried.
        VUserInfo userInfo = qd2.b().k(userId);
        if (userInfo == null) {
            String name = "App " + (userId + 1);
            userInfo = qd2.b().a(name, 2);
            if (userInfo == null) {
                throw new IllegalStateException("create new user fail.");
            }
        }

        // The install call uses the computed userId. Success returns that id, anything else
        // throws, so a caller's loop stops at the first failed copy.
        if (VirtualCore.h().P(userId, pkg.a)) {
            return userId;
        }
        throw new IllegalStateException("install fail");
    }

    // 检查版本，需要更新则安装
    private void updateIfNeed(Context context, String packageName, String asset) {
        // Copies the asset to a temp file in the cache dir, parses it and compares version codes
        // with the installed record. Every failure, including a missing asset or parse error, is
        // only printed, so the installed copy is then left as it was.
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(asset);
            File dir = context.getCacheDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The millisecond timestamp in the name keeps one call from picking up a file left by
            // an earlier call.
            File outfile = new File(dir, "tmp_" + System.currentTimeMillis() + ".apk");
            xc2.B(inputStream, outfile);
            VPackage pkg = xg2.r(outfile);
            InstalledAppInfo installedAppInfo = VirtualCore.h().s(packageName, 0);
            // Inequality rather than greater-than, so a bundled asset older than the installed
            // copy also triggers an install, which then runs under the COMPARE_VERSION policy.
            if (pkg.r != installedAppInfo.h) {
                InstallOptions options = InstallOptions.e(false, false, InstallOptions.c.COMPARE_VERSION, "000");
                VirtualCore.h().S(outfile.getAbsolutePath(), options);
            }

            // The temp file is deleted after the comparison whether or not an install ran; the
            // finally block only closes the asset stream.
            outfile.delete();

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            xc2.e(inputStream);
        }
    }


    @Override
    public boolean canRequestPackageInstalls() {
        // canRequestPackageInstalls is an API 26 (O) call, so earlier releases return false
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return VirtualCore.h().z().canRequestPackageInstalls();
        }
        return false;
    }

    @Override
    public boolean canRequestPackageInstallsExt() {
        return ne2.b();
    }

    @Override
    public void checkDefaultApp(Context context) {
        // Non-main processes return at once, so bundled apps are installed or updated from one
        // process only.
        if(!this.isMainProcess()){
            return;
        }

        // A package with no record for user 0 is installed from its asset name via Q. A present
        // one goes through updateIfNeed, which reinstalls on any version code difference.
        for(String pkg : DEFAULT_APP.keySet()){
            if (VirtualCore.h().s(pkg, 0) == null) {
                InstallOptions options = InstallOptions.e(false, false, InstallOptions.c.COMPARE_VERSION, "000");
                VirtualCore.h().Q(DEFAULT_APP.get(pkg), options);
            }else{
                //检查版本并升级
                this.updateIfNeed(context, pkg, DEFAULT_APP.get(pkg));
            }
        }

        for (String pkg : HOST_DEFAULT_APP.keySet()) {
            if (VirtualCore.h().s(pkg, 0) == null) {
                InstallOptions options = InstallOptions.e(false, false, InstallOptions.c.COMPARE_VERSION, "000");
                VirtualCore.h().Q(HOST_DEFAULT_APP.get(pkg), options);
            } else {
                //检查版本并升级
                this.updateIfNeed(context, pkg, HOST_DEFAULT_APP.get(pkg));
            }
        }
    }

    @Override
    public boolean checkExtEnginePermission() {
        // True only when isExtInstalled is true and hasExtStartPermission is false;
        // launchVirtualApp uses this pair to report a missing ext start permission.
        return VirtualCore.h().U() && !ne2.l();
    }

    @Override
    public boolean checkPermissions(String[] permissions, boolean redirectPermission) {
        return fc2.a(permissions, redirectPermission);
    }

    @Override
    public boolean cleanPackageData(String packageName, int userId) {
        if (VirtualCore.h().c(packageName, userId)) {
            return true;
        }
        return false;
    }

    @Override
    public Bundle contentProviderCall(String uri, String authority, String method, String arg, Bundle extra, int userId) {
        // Calls a content provider inside the engine by building the call transaction by hand.
        // Returns null when the authority resolves to no provider info, no provider interface is
        // obtained, or any exception is thrown.
        ProviderInfo providerInfo = ra2.d().G(authority, 0, userId);
        if (providerInfo != null) {
            try {
                IInterface provider = la2.m().b(userId, providerInfo);
                if (provider != null) {
                    IBinder binder = provider.asBinder();
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("android.content.IContentProvider");
                        data.writeString(uri);
                        // The parcel layout depends on the platform: an extra empty string when
                        // BoxBuild.isR() is true and the authority when BoxBuild.isQ() is true,
                        // both ahead of method, arg and extras. Writing them in another order
                        // would misalign every later field.
                        if (BoxBuild.isR()) {
                            data.writeString("");
                        }
                        if (BoxBuild.isQ()) {
                            data.writeString(authority);
                        }
                        data.writeString(method);
                        data.writeString(arg);
                        data.writeBundle(extra);
                        // Flags 0 make the transaction synchronous. readExceptionFromParcel
                        // rethrows any exception the provider wrote before the bundle is read, and
                        // the catch below turns it into a null return.
                        binder.transact(21, data, reply, 0);
                        DatabaseUtils.readExceptionFromParcel(reply);
                        return reply.readBundle();
                    } finally {
                        // Both parcels are recycled on every exit, including the return above and
                        // thrown exceptions.
                        data.recycle();
                        reply.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    @Override
    public void copyApk(String packageName, int cloneCount) {
        // Tops the package up to cloneCount copies beyond the first. With cloneCount 2 and 1
        // existing user, 1 < 3, so the loop runs 2 - 1 + 1 = 2 times, giving 3 users. Unknown
        // packages and those already at the target are left alone.
        InstalledAppInfo appInfo = VirtualCore.h().s(packageName, 0);
        if (appInfo != null) {
            int currentCount = appInfo.d().length;
            if (currentCount < cloneCount+1) {
                for (int i = 0; i < cloneCount - currentCount + 1; ++i) {
                    installExistedPackage(appInfo);
                }
            }
        }
    }

    @Override
    public void copyApkInsideCopyCount(String packageName, int cloneCount) {
        // Unlike copyApk, this adds cloneCount copies however many already exist. A null lookup
        // makes the first installExistedPackage call throw IllegalStateException when cloneCount
        // is positive.
        InstalledAppInfo appInfo = VirtualCore.h().s(packageName, 0);
        for (int i = 0; i < cloneCount; ++i) {
            installExistedPackage(appInfo);
        }
    }

    @Override
    public boolean createShortcut(int index, String packageName, Intent shortcutIntent) {
        // Both callback methods pass the bitmap and name through unchanged.
        if (VirtualCore.h().d(index, packageName, shortcutIntent, new VirtualCore.h() {
            @Override
            public Bitmap a(Bitmap bitmap) {
                return bitmap;
            }

            @Override
            public String b(String name) {
                return name;
            }
        })) {
            return true;
        }
        return false;
    }

    @Override
    public String extractApks(String apkPath) {
        return gd2.b(apkPath);
    }

    @Override
    public void finishAllActivities(String packageName, int userId) {
        la2.m().l(packageName, userId);
    }

    @Override
    public HashMap<String,Object> getAppInfo(String packageName) {
        // Returns null, not an empty map, for packages with no user-0 record. cloneCount is the
        // length of the user-id array that installExistedPackage scans, so it counts every user
        // the package is in.
        HashMap hashMap = new HashMap();
        InstalledAppInfo appInfo = VirtualCore.h().s(packageName, 0);
        if (appInfo != null) {
            hashMap.put("path", appInfo.a());
            hashMap.put("cloneCount", appInfo.d().length);
            return hashMap;
        }
        return null;
    }

    @Override
    public String getCatchLogFile() {
        return b52.get().getCatchLogFile();
    }

    @Override
    public String[] getDangerousPermissions(String packageName) {
        return ra2.d().i(packageName);
    }

    @Override
    public PackageInfo getExtPackageInfo() {
        // Looks up the package named by ab2.b with GET_GIDS through the manager from L();
        // NameNotFoundException is printed and null returned.
        PackageInfo packageInfo = null;
        try {
            packageInfo = VirtualCore.h().L()
                    .getPackageInfo(ab2.b, PackageManager.GET_GIDS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    @Override
    public byte[] getIconByteArray(Drawable drawable) {
        Bitmap bitmap = u42.d(drawable);
        return u42.a(bitmap);
    }

    @Override
    public ApplicationInfo getInstalledAppApplicationInfo(String packageName, int userId) {
        return null;
    }

    @Override
    public HashMap<Integer, Object> getInstalledAppsAsUser(Context context) {
        // Builds a map from each user id to that user's visible apps. Each visible app is itself a
        // map of package name, label, icon bytes, download channel, showTab flag and version name,
        // keyed by pm.c.
        HashMap hashMap = new HashMap();

        List<VUserInfo> userInfos = qd2.b().n();

        Boolean hostShouldShowPlugin;
        // When both VirtualCore.k().a() is non-null and U() holds (U() is what isExtInstalled
        // returns), apps are shown for every user; otherwise only apps whose record field g is
        // true stay visible.
        if(VirtualCore.k().a() != null && VirtualCore.h().U()){
            hostShouldShowPlugin = true;
        }else{
            hostShouldShowPlugin = false;
        }


        HashMap<String, Integer> removeList = new HashMap<>();
        for (int i = 0; i < userInfos.size(); i++) {
            VUserInfo userInfo = userInfos.get(i);
            HashMap userApps = new HashMap();
            List<InstalledAppInfo> appInfos = VirtualCore.h().u(userInfo.a, 0);
            for (int j = 0; j < appInfos.size(); j++) {
                InstalledAppInfo appInfo = appInfos.get(j);
                // Only packages accepted by m42.c or e0 are looked at; all others are neither
                // listed nor queued for removal.
                if ((m42.c(appInfo.a) ||
                        VirtualCore.h().e0(appInfo.a))) {
                    // 显示在插件里面
                    t42 pm = new t42(context, appInfo, false);
                    HashMap app = new HashMap();
                    app.put("packageName", appInfo.a);
                    app.put("name", pm.g());
                    app.put("iconBytes", pm.f());
                    app.put("downloadChannel", appInfo.e);
                    app.put("showTab", appInfo.f);
                    app.put("packageVersionName", pm.i());
                    Boolean outside = appInfo.g;
                    // Hidden apps are queued instead of uninstalled inside the loop, so every
                    // user's listing finishes first. The HashMap collapses a key seen under
                    // several users into one entry.
                    if (hostShouldShowPlugin || outside) {
                        userApps.put(pm.c, app);
                    }else{
                        removeList.put(pm.c,1);
                    }
                }



            }
            hashMap.put(userInfo.a, userApps);
        }

        // Each queued key goes to O0 with user 0, whichever user it was found under.
        for (Map.Entry<String, Integer> item : removeList.entrySet()) {
            String key = item.getKey();
            VirtualCore.h().O0(key, 0);
        }

        return hashMap;
    }

    @Override
    public String getObbFolder() {
        return gd2.c();
    }

    @Override
    public int[] getPackageInstalledUsers(String packageName) {
        return VirtualCore.h().y(packageName);
    }

    @Override
    public Intent getPermissionActivityIntent(Context context) {
        return ld2.a(context);
    }

    @Override
    public boolean hasExtStartPermission() {
        return ne2.l();
    }

    @Override
    public boolean hostAvailabilityCheck(String packageName) {
        // Passes the URL and timeout to the provider at the fixed vpnchecker authority for user 0.
        // packageName travels in the uri argument of contentProviderCall, not as a package filter.
        String url = "http://www.google.com";
        int timeout = 1;
        Bundle bundle = new Bundle();
        bundle.putString("_VC_|_check_vpn_url_", url);
        bundle.putInt("_VC_|_check_vpn_timeout_", timeout);
        bundle = this.contentProviderCall(packageName, "com.velvidex.vpnchecker.VpnCheckProvider", "_VC_|_url_get_", "", bundle, 0);
        String aliveUrl = "";
        try {
            // A null reply and a missing key both read as "fail", so only a reply holding some
            // other page string counts as available.
            aliveUrl = bundle != null ? bundle.getString("_VC_|_check_vpn_page_", "fail") : "fail";

        } catch (Exception e) {
            aliveUrl = "fail";
            e.printStackTrace();
        }

        return !aliveUrl.equals("fail");
    }

    @Override
    public void initCore(Context context, AppSettingConfig config) {
        //初始化VC，注册回调
        try {
            // Each callback method forwards to one getter of config, so the engine reaches the
            // host settings by calling back into that object each time. A failure while
            // registering is printed, not rethrown.
            VirtualCore.h().M0(context, new m52(){

                @Override
                public String a() {
                    return config.getExtpackageName();
                }

                @Override
                public String f() {
                    return config.getHostPackageName();
                }

                @Override
                public String h() {
                    return config.getAppProxyIp();
                }

                @Override
                public int i() {
                    return config.getAppProxyPort();
                }

                @Override
                public boolean j() {
                    return config.isAllowCreateShortcut();
                }

                @Override
                public boolean l() {
                    return config.isEnableIORedirect();
                }

                @Override
                public boolean n(Intent intent) {
                    return config.isHostIntent(intent);
                }

                @Override
                public boolean p(String packageName) {
                    return config.isOutsidePackage(packageName);
                }

                @Override
                public Intent s(Intent intent) {
                    return config.onHandleLauncherIntent(intent);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public InstallResult installPackage(String path, String packageName,Boolean isInOfficial,int iconPos, String channelId,boolean isFlush) {
        InstallResult installResult = new InstallResult();
        // -9 refuses the install when the package is already installed. isFlush bypasses the
        // refusal.
        if (VirtualCore.h().X(0, packageName) && !isFlush) {
            installResult.result(-9);
            return installResult;
        }else{
            // isInOfficial picks DEFAULTOFFICIAL over OFFICIAL as the install source; the update
            // policy is always FORCE_UPDATE here.
            InstallOptions.b from = InstallOptions.b.OFFICIAL;
            if (isInOfficial) {
                from = InstallOptions.b.DEFAULTOFFICIAL;
            }
            InstallOptions options = InstallOptions.d(false,false,
                    InstallOptions.c.FORCE_UPDATE, from , packageName);

            boolean isXapk = false;
            // Files accepted by isApks or isXapk are flagged because xc2.k is then applied to the
            // source path after the install.
            if(xc2.o(path) || xc2.t(path)){
                isXapk = true;
            }
            com.elrozo.virtual.remote.InstallResult vResult = VirtualCore.h().S(path, options);
            // xc2.k runs whether or not the install succeeded, whenever iconPos is 0 or the file
            // was an apks/xapk.
            if (iconPos == 0 || isXapk) {
                xc2.k(path);
            }
            if (vResult.a) {
                installResult.result(0, vResult.c);
            } else {
                // A failure maps to -7 when the engine's message equals the
                // virtual_core_x64_engine_not_installed string resource, ignoring case, and to -1
                // otherwise. Success carries vResult.c along with 0.
                installResult.result(vResult.d.equalsIgnoreCase(VirtualCore.h().l().getString(p42.e.virtual_core_x64_engine_not_installed)) ? -7 : -1);
            }
            return installResult;
        }
    }

    @Override
    public InstallResult installVirtualApp(Context context,String pkg, String filePath,boolean isParallel, String sourceName,int category_position ,int maxCloneCount) {
        // Result codes used below: 0 success, -1 refused or failed, -7 missing x64 engine, -8
        // clone limit reached, -10 when the record's b field is 1.
        InstallResult installResult = new InstallResult();

        InstalledAppInfo appInfo = VirtualCore.h().s(pkg, 0);
        if (appInfo == null) {   //首次创建
            // A first install asked for with category_position 1 is refused with -1. Otherwise the
            // file is installed with the first InstallOptions.e flag true, unlike the reinstall
            // further down.
            if (category_position == 1) {
                installResult.result(-1);
                return installResult;
            }
            InstallOptions options  = InstallOptions.e(true,
                    false,
                    InstallOptions.c.COMPARE_VERSION, sourceName);
            com.elrozo.virtual.remote.InstallResult vResult = VirtualCore.h().S(filePath, options);

            if(vResult.a){
                installResult.result(0);
            }else{
                if(vResult.d.equalsIgnoreCase(VirtualCore.h().l().getString(p42.e.virtual_core_x64_engine_not_installed))){
                    installResult.result( -7);
                }else{
                    installResult.result( -1);
                }
            }
            return installResult;
        } else {//已经安装
            // In non-parallel mode, category_position is the number of extra copies. With 2
            // existing users, category_position 1 and maxCloneCount 3, 1 + 2 <= 3, so one copy is
            // added; with maxCloneCount 2 the result is -8. With category_position 0 the method
            // returns without setting any result.
            if(!isParallel){
                if(category_position != 0){
                    int currentCount = appInfo.d().length;
                    if(category_position+currentCount <=maxCloneCount){
                        for (int i = 0; i < category_position; ++i) {
                            installExistedPackage(appInfo);
                        }
                        installResult.result( 0);
                    }else{
                        installResult.result( -8);
                    }
                }
                return installResult;
            }
            // In parallel mode the record's b field decides: 1 gives -10, 0 reinstalls the file
            // under COMPARE_VERSION, and any other value falls through to -1 at the end.
            if (appInfo.b == 1) {
                installResult.result( -10);
                return installResult;
            }
            if (appInfo.b == 0) {//只安装主版
                InstallOptions options = InstallOptions.e(false,
                        false,
                        InstallOptions.c.COMPARE_VERSION, sourceName);

                com.elrozo.virtual.remote.InstallResult vResult = VirtualCore.h().S(filePath, options);
                if(vResult.a){
                    installResult.result( 0);
                }else{
                    installResult.result( -1);
                }
                return installResult;
            }
        }
        installResult.result( -1);
        return installResult;
    }

    @Override
    public boolean is64BitImpl() {
        return oe2.c();
    }

    @Override
    public boolean isApk(String path) {
        return xc2.n(path);
    }

    @Override
    public boolean isApks(String path) {
        return xc2.o(path);
    }

    @Override
    public boolean isAppInstalledAsUser(int userId, String packageName) {
        return VirtualCore.h().X(userId, packageName);
    }

    @Override
    public boolean isAppRunning(String packageName, int userId, boolean clearIfNotRun) {
        return la2.m().L(packageName, userId, clearIfNotRun);
    }

    @Override
    public boolean isCheckPermissionRequired(ApplicationInfo info) {
        return fc2.d(info);
    }

    @Override
    public boolean isExtInstalled() {
        return VirtualCore.h().U();
    }

    @Override
    public boolean isGoogleAppOrService(String packageName) {
        return m42.d(packageName);
    }

    @Override
    public boolean isHostPackageName(String packageName) {
        return ab2.i(packageName);
    }

    @Override
    public boolean isInstalledApp(String packageName) {
        if (VirtualCore.h().s(packageName, 0) != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isMainProcess() {
        return VirtualCore.h().c0();
    }

    @Override
    public boolean isOutsideInstalled(String packageName) {
        if (VirtualCore.h().d0(packageName)) { //宿主安装
            return true;
        }
        return false;
    }

    @Override
    public boolean isRequestGranted(int[] grantResults) {
        return fc2.e(grantResults);
    }

    @Override
    public boolean isRunMainProcess(String packageName) {
        return VirtualCore.h().g0(packageName);
    }

    @Override
    public boolean isShortcutExit(int index, String packageName) {
        return VirtualCore.h().i0(index, packageName);
    }

    @Override
    public boolean isXapk(String path) {
        return xc2.t(path);
    }

    @Override
    public void killApp(String packageName) {
        // A null packageName targets the package that b52 reports as current; the user passed is
        // always 0.
        VirtualCore.h().n0(packageName == null ? b52.get().getCurrentPackage() : packageName, 0);
    }

    @Override
    public void launchApp(String pkg, int userId) {
        la2.m().Q(userId, pkg);
    }

    @Override
    public int launchVirtualApp(Context context, int userId, String packageName, String klass, Bundle options, String outPackageName, BoxAdapterInterface.LaunchAppListener listener) {
        boolean hasPermission = true;
        // On M and later, userId -1 means the first user the package is installed in. No such
        // user, or no record for the chosen user, returns -4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (userId == -1) {
                int[] users = getPackageInstalledUsers(packageName);
                if (users.length > 0) {
                    userId = users[0];
                } else {
                    return -4;
                }
            }
            InstalledAppInfo appInfo = VirtualCore.h().s(packageName, userId);
            if (appInfo == null) {
                return -4;
            }
            ApplicationInfo applicationInfo = appInfo.c(userId);
            t42 pm = new t42(context, appInfo, false);
            // For packages where g0 holds, an installed ext engine without start permission makes
            // the listener's onNoExtPermissions run and 1 is returned. Failing that, above Q with
            // canRequestPackageInstallsExt true, the unknown-sources settings page for
            // outPackageName is opened and -3 returned.
            boolean isOutInstall = VirtualCore.h().g0(appInfo.a);
            if(isOutInstall){
                if (isExtInstalled() && checkExtEnginePermission()){//打开我的沙盒
                    listener.onNoExtPermissions();
                    return 1;
                }
                //安装我的沙盒
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && canRequestPackageInstallsExt()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + outPackageName));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VirtualCore.h().l().startActivity(intent);
                    return -3;
                }
            }

            // If any dangerous permission is missing, the list and pm.e go to the listener and 0
            // is returned. The redirect flag is whether g0 held.
            if (isCheckPermissionRequired(applicationInfo)) {
                String[] permissions = getDangerousPermissions(appInfo.a);
                hasPermission = checkPermissions(permissions, isOutInstall);
                if(!hasPermission){//需要权限
                    listener.onNoPermissions(permissions, pm.e);
                    return 0;
                }
            }
        }
        // Below M the block above is skipped, so hasPermission stays true and userId is used as
        // given. For g0 packages, -1 means the ext engine is not installed and -2 that it lacks
        // start permission.
        if (hasPermission) {
            if (VirtualCore.h().g0(packageName)) {
                if (!VirtualCore.h().U()) {
                    return -1;
                }
                if (!ne2.l()) {
                    return -2;
                }
            }

            boolean isSuccess = false;
            // A null or empty klass takes the plain R launch. Otherwise klass goes in a bundle as
            // "scheme" with jumpType 1 and takes the U launch path.
            if (klass == null || klass.length() == 0) {
                isSuccess = la2.m().R(userId, packageName, options);
            } else {
                Bundle bundle = new Bundle();
                bundle.putByte("jumpType", (byte) 1);
                bundle.putCharSequence("scheme", klass);
                isSuccess = la2.m().U(userId, packageName, bundle, options);
            }
            // r42.h runs only after a successful launch; 0 here means the launch call itself
            // failed.
            if (isSuccess) {
                r42.h(context, packageName);
                return 1;
            }
        }
        return 0;
    }

    @Override
    public List<String> loadRunningApp(Context context, String packageName, String excludePackageName) {
        List<String> packageList = new ArrayList();
        // Collects package names from running processes whose pid la2.m().J accepts, skipping
        // packageName and excludePackageName. A null service or process list gives an empty list.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return packageList;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if (processInfoList == null) {
            return packageList;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (la2.m().J(processInfo.pid)) {
                for (String pkg : la2.m().v(processInfo.pid)) {
                    // The contains check drops repeats and keeps the order in which packages first
                    // appear, at linear cost per check.
                    if (!pkg.equals(packageName) && !pkg.equals(excludePackageName) && !packageList.contains(pkg)) {
                        packageList.add(pkg);
                    }
                }
            }
        }
        return packageList;
    }

    @Override
    public void logoutGoogleAccount(String name) {
        // The account type is fixed to "com.google". Both response callbacks are empty, so neither
        // success nor error reaches the caller.
        Account account = new Account(name,"com.google");
        ka2.k().E(new IAccountManagerResponse.Stub() {
            @Override
            public void onResult(Bundle value) throws RemoteException  {
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException  {
            }
        }, account, false);
    }


    @Override
    public void onAppCreate(Context context, BoxAdapterInterface.AppCreateListener listener) {
        VirtualCore core = VirtualCore.h();

        // Registers three hooks on the one captured core: b calls listener.onMainProcess, c
        // installs a v42 bound to context, and d installs w42 and x42 as well as v42.
        core.M(new VirtualCore.k() {
            @Override
            public void b() {
                listener.onMainProcess();
            }

            @Override
            public void c() {
                core.D0(new v42(context));
            }

            @Override
            public void d() {
                core.C0(new w42());
                core.H0(new x42());
                core.D0(new v42(context));
            }

        });
    }

    @Override
    public Intent onHandleLauncherIntent(Intent intent) {
        return VirtualCore.k().s(intent);
    }

    @Override
    public void openBoxLog() {
        // Sets the static flag hd2.a; nothing in this class clears it again.
        hd2.a = true;
    }

    @Override
    public void setVpnBlackList(List<String> blacklist) {
        VirtualCore.h().I0(blacklist);
    }

    @Override
    public void setVpnCountry(String countryCode) {
        VirtualCore.h().J0(countryCode);
    }

    @Override
    public void setVpnWhiteList(List<String> whitelist) {
        VirtualCore.h().K0(whitelist);
    }

    @Override
    public int startActivityByBox(Intent intent, int userId, Bundle extInfo) {
        if (extInfo != null) {
            // The caller's own intent is changed: it gains the category and carries extInfo under
            // the _VA_|_param_bundle_ key.
            intent.addCategory("_VA_|_param_bundle_category");
            intent.putExtra("_VA_|_param_bundle_", extInfo);
        }
        return la2.m().j0(intent, userId);
    }

    @Override
    public void startActivityInBox(Intent intent) {
        VirtualCore.h().l().startActivity(intent);
    }

    @Override
    public int uninstallApp(String packageName, int appStatus, boolean forAllUser) {
        Intent intent = new Intent();
        // w0 is called first with appStatus and an empty Intent, using pass-through bitmap and
        // name callbacks, before the uninstall itself runs.
        VirtualCore.h().w0(appStatus, packageName, intent, new VirtualCore.h() {
            @Override
            public Bitmap a(Bitmap bitmap) {
                return bitmap;
            }

            @Override
            public String b(String name) {
                return name;
            }
        });
        // forAllUser uninstalls through N0. Otherwise appStatus goes to O0 in the slot where
        // uninstallPackageAsUser passes a user id. Returns 1 on success, 0 on failure.
        if (forAllUser) {
            if (VirtualCore.h().N0(packageName)) {
                return 1;
            }
        } else {
            if (VirtualCore.h().O0(packageName, appStatus)) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public boolean uninstallPackageAsUser(String packageName, int userId) {
        return VirtualCore.h().O0(packageName, userId);
    }
}
