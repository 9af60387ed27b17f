// Stands in for the virtual engine's core (com.elrozo.virtual), which is not rebuilt here: a plain
// in-process box that keeps the apps installed per user (name and version read from the archive),
// shortcuts, VPN lists and country, and the host's config and components handed over at start.
package com.elrozo.virtual.client.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.elrozo.virtual.remote.InstallOptions;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import z1.ab2;
import z1.gd2;
import z1.la2;
import z1.m52;
import z1.p42;
import z1.qd2;
import z1.v42;
import z1.w42;
import z1.x42;
import z1.xc2;
import z1.xg2;

public class VirtualCore {

    /** Turns a shortcut's icon and label into what is pinned. */
    public interface h {
        Bitmap a(Bitmap bitmap);

        String b(String name);
    }

    /** Start of a process: b in the main process, c in an app's process, d in the server. */
    public interface k {
        void b();

        void c();

        void d();
    }

    private static final VirtualCore CORE = new VirtualCore();
    private static m52 config;

    private Context context;
    private final Map<String, InstalledAppInfo> apps = new LinkedHashMap<>();
    private final Map<String, TreeSet<Integer>> appUsers = new LinkedHashMap<>();
    /** Apps whose code is 64-bit only: they run in the ext engine. */
    private final Set<String> extApps = new HashSet<>();
    private final Map<String, String> shortcuts = new LinkedHashMap<>();
    public List<String> vpnBlackList = new ArrayList<>();
    public List<String> vpnWhiteList = new ArrayList<>();
    public String vpnCountry;
    public v42 appCallback;
    public w42 taskDescriptionDelegate;
    public x42 componentDelegate;

    public static VirtualCore h() {
        return CORE;
    }

    public static m52 k() {
        return config;
    }

    private static final VpnPackages VPN_PACKAGES = new VpnPackages();

    public static VpnPackages g() {
        return VPN_PACKAGES;
    }

    public void M0(Context context, m52 config) {
        this.context = context;
        VirtualCore.config = config;
        ab2.b = config.a();
        p42.e.virtual_core_x64_engine_not_installed = context.getResources()
                .getIdentifier("virtual_core_x64_engine_not_installed", "string", context.getPackageName());
    }

    public void M(k start) {
        if (c0()) {
            start.d();
            start.b();
        } else {
            start.c();
        }
    }

    public Context l() {
        return context;
    }

    public PackageManager z() {
        return context.getPackageManager();
    }

    /** The ext engine's package manager: the device's, where the ext package is installed. */
    public PackageManager L() {
        return context.getPackageManager();
    }

    public boolean c0() {
        return context != null && context.getPackageName().equals(Application.getProcessName());
    }

    /** The ext engine's package is installed on the device. */
    public boolean U() {
        return config != null && config.a() != null && d0(config.a());
    }

    /** Installed on the device, outside the box. */
    public boolean d0(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean e0(String packageName) {
        return extApps.contains(packageName);
    }

    public boolean g0(String packageName) {
        return extApps.contains(packageName);
    }

    public InstalledAppInfo s(String packageName, int flags) {
        return apps.get(packageName);
    }

    public List<InstalledAppInfo> u(int userId, int flags) {
        List<InstalledAppInfo> list = new ArrayList<>();
        for (InstalledAppInfo info : apps.values()) {
            if (X(userId, info.a)) {
                list.add(info);
            }
        }
        return list;
    }

    public int[] y(String packageName) {
        TreeSet<Integer> users = appUsers.get(packageName);
        if (users == null) {
            return new int[0];
        }
        return users.stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean X(int userId, String packageName) {
        TreeSet<Integer> users = appUsers.get(packageName);
        return users != null && users.contains(userId);
    }

    /** Installs an app already in the box for one more user. */
    public boolean P(int userId, String packageName) {
        TreeSet<Integer> users = appUsers.get(packageName);
        if (users == null || qd2.b().k(userId) == null) {
            return false;
        }
        return users.add(userId);
    }

    /** Installs an archive (apk, or an apks/xapk holding one) for user 0. */
    public InstallResult S(String path, InstallOptions options) {
        InstallResult result = new InstallResult();
        try {
            File apk = new File(path);
            if (xc2.o(path) || xc2.t(path)) {
                String dir = gd2.b(path);
                apk = dir == null ? null : baseApk(new File(dir));
            }
            PackageInfo archive = apk == null ? null : xg2.a(apk.getPath(), 0);
            if (archive == null) {
                result.d = "invalid archive: " + path;
                return result;
            }
            String pkg = archive.packageName;
            boolean ext = isExtOnly(apk);
            if (ext && !U()) {
                result.d = context.getString(p42.e.virtual_core_x64_engine_not_installed);
                return result;
            }
            InstalledAppInfo info = apps.get(pkg);
            if (info != null && options.g == InstallOptions.c.COMPARE_VERSION && archive.versionCode < info.h) {
                result.d = "a newer version is installed: " + pkg;
                return result;
            }
            // One copy per version, so that what is read from it after an update is the new one.
            File copy = new File(context.getDir("vapp", Context.MODE_PRIVATE), pkg + "_" + archive.versionCode + ".apk");
            try (InputStream in = new java.io.FileInputStream(apk)) {
                xc2.B(in, copy);
            }
            if (info != null && !copy.getPath().equals(info.path)) {
                new File(info.path).delete();
            }
            if (info == null) {
                info = new InstalledAppInfo();
                info.a = pkg;
                info.b = options.a ? 1 : 0;
                info.g = d0(pkg);
                apps.put(pkg, info);
                appUsers.put(pkg, new TreeSet<>(List.of(0)));
            }
            info.e = options.i;
            info.f = options.h == null ? -1 : options.h.ordinal();
            info.h = archive.versionCode;
            info.path = copy.getPath();
            if (ext) {
                extApps.add(pkg);
            } else {
                extApps.remove(pkg);
            }
            result.a = true;
            result.c = pkg;
        } catch (Exception e) {
            result.d = String.valueOf(e);
        }
        return result;
    }

    /** Installs an archive that the host carries in its assets. */
    public InstallResult Q(String asset, InstallOptions options) {
        File tmp = new File(context.getCacheDir(), "asset_" + asset);
        try (InputStream in = context.getAssets().open(asset)) {
            xc2.B(in, tmp);
            return S(tmp.getPath(), options);
        } catch (Exception e) {
            InstallResult result = new InstallResult();
            result.d = String.valueOf(e);
            return result;
        } finally {
            tmp.delete();
        }
    }

    /** Uninstalls for every user. */
    public boolean N0(String packageName) {
        InstalledAppInfo info = apps.remove(packageName);
        if (info == null) {
            return false;
        }
        appUsers.remove(packageName);
        extApps.remove(packageName);
        la2.m().stop(packageName);
        new File(info.path).delete();
        return true;
    }

    public boolean O0(String packageName, int userId) {
        TreeSet<Integer> users = appUsers.get(packageName);
        if (users == null || !users.remove(userId)) {
            return false;
        }
        if (users.isEmpty()) {
            N0(packageName);
        }
        return true;
    }

    /** Clears an app's data for a user: its process stops. */
    public boolean c(String packageName, int userId) {
        if (!X(userId, packageName)) {
            return false;
        }
        la2.m().stop(packageName);
        return true;
    }

    public void n0(String packageName, int userId) {
        la2.m().stop(packageName);
    }

    /** Pins a shortcut of an app that the user holds, when the host allows shortcuts. */
    public boolean d(int userId, String packageName, Intent intent, h maker) {
        if (!X(userId, packageName) || !config.j()) {
            return false;
        }
        PackageInfo info = xg2.a(apps.get(packageName).a(), 0);
        String label = String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
        shortcuts.put(userId + "/" + packageName, maker.b(label));
        return true;
    }

    public boolean i0(int userId, String packageName) {
        return shortcuts.containsKey(userId + "/" + packageName);
    }

    public boolean w0(int userId, String packageName, Intent intent, h maker) {
        return shortcuts.remove(userId + "/" + packageName) != null;
    }

    public void C0(w42 delegate) {
        taskDescriptionDelegate = delegate;
    }

    public void D0(v42 callback) {
        appCallback = callback;
    }

    public void H0(x42 delegate) {
        componentDelegate = delegate;
    }

    public void I0(List<String> blacklist) {
        vpnBlackList = new ArrayList<>(blacklist);
    }

    public void J0(String countryCode) {
        vpnCountry = countryCode;
    }

    public void K0(List<String> whitelist) {
        vpnWhiteList = new ArrayList<>(whitelist);
    }

    private static File baseApk(File dir) {
        File base = new File(dir, "base.apk");
        if (base.exists()) {
            return base;
        }
        File[] files = dir.listFiles((d, name) -> name.endsWith(".apk"));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** Native code for 64-bit ABIs alone. */
    private static boolean isExtOnly(File apk) throws java.io.IOException {
        boolean abi64 = false;
        boolean abi32 = false;
        try (ZipFile zip = new ZipFile(apk)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                abi64 |= name.startsWith("lib/arm64-v8a/") || name.startsWith("lib/x86_64/");
                abi32 |= name.startsWith("lib/armeabi") || name.startsWith("lib/x86/");
            }
        }
        return abi64 && !abi32;
    }
}
