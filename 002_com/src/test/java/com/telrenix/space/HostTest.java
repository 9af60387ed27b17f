/*
 * Checks how ListOutsideApp filters device apps for import and how the IAppRequestService binder
 * classes carry calls. listOutside seeds the shadow package manager with apps that differ in
 * flags, source paths and split APKs, installs one of them into the box, then checks which apps
 * remain, their order and their install paths, with and without a filter map. binder sends every
 * method through a Proxy into a local Stub and checks that the default implementation can be set
 * only once.
 */
package com.telrenix.space;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;

import com.rayku.boxAdapter.AppSettingConfig;
import com.telrenix.space.bridge.ListOutsideApp;
import com.velvidex.raybox.utils.IAppRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import support.AppCore;
import support.AppData;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

    @Test
    public void listOutside() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.get().initCore(app, new AppSettingConfig(app));
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        // Rows are package, label and ApplicationInfo.flags: 4 is FLAG_HAS_CODE, 5 adds
        // FLAG_SYSTEM, and 0 has no code.
        String[][] apps = {{"b.bee", "Ay", "4"}, {"a.ay", "Bee", "4"}, {"com.google.android.youtube", "G", "4"},
                {"s.sys", "S", "5"}, {"n.code", "N", "0"}, {"n.src", "R", "4"}, {"t.cam", "C", "4"}};
        for (String[] a : apps) {
            PackageInfo p = new PackageInfo();
            p.packageName = a[0];
            ApplicationInfo ai = p.applicationInfo = new ApplicationInfo();
            ai.packageName = a[0];
            ai.nonLocalizedLabel = a[1];
            ai.flags = Integer.parseInt(a[2]);
            ai.uid = 10001;
            ai.publicSourceDir = "/d/" + a[0] + "/base.apk";
            // Only a.ay gets a split APK.
            ai.splitPublicSourceDirs = a[0].equals("a.ay") ? new String[]{"/d/s.apk"} : null;
            spm.installPackage(p);
        }
        // n.src loses both source paths, while b.bee keeps only sourceDir, so its install path
        // must come from sourceDir.
        spm.getInternalMutablePackageInfo("n.src").applicationInfo.sourceDir = null;
        spm.getInternalMutablePackageInfo("n.src").applicationInfo.publicSourceDir = null;
        spm.getInternalMutablePackageInfo("b.bee").applicationInfo.publicSourceDir = null;
        spm.getInternalMutablePackageInfo("b.bee").applicationInfo.sourceDir = "/d/b.bee/base.apk";
        // Installing cam.apk into the box makes t.cam an app that is already imported.
        java.nio.file.Path cam = java.nio.file.Files.createTempFile("c", ".apk");
        java.nio.file.Files.copy(new java.io.File("target/test-classes/apps/cam.apk").toPath(), cam,
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        AppCore.get().installPackage(cam.toString(), "", false, 0, "none", false);
        // Only b.bee and a.ay remain: the system, code-less, source-less and boxed apps and the
        // third row all drop out, and the list is ordered by label, Ay before Bee, not by package
        // name.
        List<AppData> list = new ListOutsideApp(app).getInstalledApps();
        assertEquals(2, list.size());
        assertEquals("Ay", list.get(0).name);
        assertEquals("/d/b.bee/base.apk", list.get(0).installPath);
        // For a.ay, the app with a split APK, installPath is the base APK's folder, while b.bee's
        // is the APK file itself.
        assertEquals("/d/a.ay", list.get(1).installPath);
        // With a filter map only its keys are considered, and s.sys is still dropped as a system
        // app.
        HashMap<String, Object> only = new HashMap<>();
        only.put("b.bee", null);
        only.put("s.sys", null);
        list = new ListOutsideApp(app).getInstalledApps(only);
        assertEquals(1, list.size());
        assertEquals("b.bee", list.get(0).packageName);
        // Takes t.cam out of the box again after the checks.
        AppCore.get().uninstallApp("t.cam", 0, true);
    }

    @Test
    public void binder() throws Exception {
        List<String> got = new ArrayList<>();
        // Each method records its call as a string, so the order and map contents can be compared
        // after passing through the Proxy.
        IAppRequestService.Stub stub = new IAppRequestService.Stub() {
            public void onRequestInstall(String a, String b) {
                got.add(a + b);
            }

            public void onRequestInstallSuccess(Map m) {
                got.add("ok" + m);
            }

            public void onRequestGmsSupportNotInstalled() {
                got.add("gms");
            }

            public void onRequestShareVideoInfo(Map m) {
                got.add("info" + m);
            }

            public void onRequestShareVideoInfoFail(Map m) {
                got.add("fail" + m);
            }

            public void onRequestReloadVideoUrl(Map m) {
                got.add("reload" + m);
            }
        };
        // asInterface hands back a local stub unchanged but wraps any other binder in a Proxy.
        assertSame(stub, IAppRequestService.Stub.asInterface(stub));
        assertTrue(IAppRequestService.Stub.asInterface(new Binder()) instanceof IAppRequestService.Stub.Proxy);
        // Calls on the Proxy go through transact into the stub, so each argument is written to and
        // read from a Parcel on the way.
        IAppRequestService p = new IAppRequestService.Stub.Proxy(stub);
        HashMap<String, Object> m = new HashMap<>();
        m.put("k", "v");
        p.onRequestInstall("a", "b");
        p.onRequestInstallSuccess(m);
        p.onRequestGmsSupportNotInstalled();
        p.onRequestShareVideoInfo(m);
        p.onRequestShareVideoInfoFail(m);
        p.onRequestReloadVideoUrl(m);
        assertEquals(List.of("ab", "ok{k=v}", "gms", "info{k=v}", "fail{k=v}", "reload{k=v}"), got);
        // setDefaultImpl accepts the first implementation and returns false after that, and
        // getDefaultImpl keeps the first.
        IAppRequestService d = new IAppRequestService.Default();
        assertTrue(IAppRequestService.Stub.setDefaultImpl(d));
        assertFalse(IAppRequestService.Stub.setDefaultImpl(new IAppRequestService.Default()));
        assertSame(d, IAppRequestService.Stub.getDefaultImpl());
    }
}
