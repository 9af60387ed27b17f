/*
 * Lists apps installed on the device as AppData. Both getInstalledApps overloads ask the package
 * manager for packages with their permissions; the second keeps only packages whose names are keys
 * in the given map. Both then pass the result through one filter-and-convert step. That step drops
 * packages that AppCore flags as host, Google or installed, drops system, code-less and path-less
 * ones, records install details on each AppData, and sorts the list by priority, then by label.
 */
package com.telrenix.space.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import support.AppCore;
import support.AppData;

public class ListOutsideApp {

    public Context context;

    public static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    public ListOutsideApp(Context context) {
        this.context = context;
    }

    public static boolean isSystemApplication(PackageInfo packageInfo) {
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // A uid outside the application uid range, or the FLAG_SYSTEM bit, counts as system. For
        // example, a uid below FIRST_APPLICATION_UID (10000) is system whatever its flags.
        return ((applicationInfo.uid < Process.FIRST_APPLICATION_UID) || applicationInfo.uid > Process.LAST_APPLICATION_UID || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    private List<AppData> convertPackageInfoToAppData(Context context, List<PackageInfo> rawData, boolean needData, boolean isFromAppStore) {
        PackageManager packageManager = context.getPackageManager();
        List<AppData> data = new ArrayList<>(rawData.size());

        for (PackageInfo packageInfo : rawData) {
            if (AppCore.get().isHostPackageName(packageInfo.packageName)) {
                continue;
            }

            // With isFromAppStore set, packages AppCore reports as Google apps or services are
            // skipped here, before the system check below could exempt them.
            if (isFromAppStore && AppCore.get().isGoogleAppOrService(packageInfo.packageName)) {
                continue;
            }

            // When needData is set, system apps are dropped unless AppCore reports them as Google
            // apps or services. Both public callers pass true for both flags, so such packages
            // have already been removed by the check above.
            if (needData && isSystemApplication(packageInfo) && !AppCore.get().isGoogleAppOrService(packageInfo.packageName)) {
                continue;
            }

            // Packages whose application carries no code are skipped.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE) == 0) {
                continue;
            }

            // Prefers the public source path and falls back to the private one; a package with
            // neither is skipped.
            String sourceDir = packageInfo.applicationInfo.publicSourceDir;
            if (sourceDir == null) {
                sourceDir = packageInfo.applicationInfo.sourceDir;
            }
            if (sourceDir == null) {
                continue;
            }

            if (AppCore.get().isInstalledApp(packageInfo.packageName)) {
                continue;
            }

            AppData appData = new AppData(packageInfo.applicationInfo.loadIcon(packageManager), packageInfo.applicationInfo.loadLabel(packageManager).toString(),
                    sourceDir, packageInfo.applicationInfo.splitPublicSourceDirs, packageInfo.packageName);

            appData.needData = needData;

            // For a split APK the install path is the base APK's directory, so a base at
            // /data/app/x/base.apk gives /data/app/x; otherwise it is the APK path itself.
            appData.installPath = appData.isSplitApk() ? new File(appData.getPath()).getParent() : appData.getPath();
            appData.targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            appData.requestedPermissions = packageInfo.requestedPermissions;

            data.add(appData);
        }

        // Higher priority comes first because the comparison is negated: priorities 2 and 1 give
        // compare = 1, negated to -1, so the 2 sorts first. Equal priorities fall back to label
        // order under COLLATOR.
        Collections.sort(data, (lhs, rhs) -> {
            final int priorityDiff = Integer.compare(lhs.priority, rhs.priority);
            return priorityDiff != 0 ? -priorityDiff : COLLATOR.compare(lhs.name, rhs.name);
        });

        return data;
    }

    public List<AppData> getInstalledApps() {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        return convertPackageInfoToAppData(context, packages, true, true);
    }

    public List<AppData> getInstalledApps(HashMap<String, Object> apps) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        List<PackageInfo> selectedPackages = new ArrayList<>(packages.size());
        for (PackageInfo packageInfo : packages) {
            // Only the map's keys matter and its values are ignored; a key naming no installed
            // package simply matches nothing.
            if (apps.containsKey(packageInfo.packageName)) {
                selectedPackages.add(packageInfo);
            }
        }
        return convertPackageInfoToAppData(context, selectedPackages, true, true);
    }

    public void getStorageApps() {
    }
}
