/*
 * Robolectric tests that drive the engine adapter from AppCore against the shadow package manager
 * and check the result codes of install, clone, launch, listing, uninstall and running-app calls.
 * setUp initialises the core before each test and uninstalls the packages the tests add, so the
 * expected codes do not depend on earlier tests. Test APKs are copied from the build output into
 * the cache dir first, because some installs delete their source file. Packages outside the box
 * are faked with device(), and listener callbacks are collected in calls so their order can be
 * checked.
 */
package com.telrenix.space;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Process;
import android.provider.Settings;

import com.rayku.boxAdapter.AppSettingConfig;
import com.rayku.boxAdapter.BoxAdapterInterface;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import support.AppCore;
import z1.b52;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * EXT is the package given to the config as the ext package; CAM and X64 come from test APKs;
     * WEB, DL and VC are the packages checkDefaultApp puts into the box.
     */
    static final String WEB = "com.velvidex.appwebview", DL = "com.android.providers.downloads",
            VC = "com.velvidex.vpnchecker", CAM = "t.cam", X64 = "t.x64", EXT = "t.ext";
    /**
     * The same adapter instance that AppCore hands to the app code.
     */
    final BoxAdapterInterface box = AppCore.get();
    final List<String> calls = new ArrayList<>();
    /**
     * Each callback appends one entry in arrival order: "ext" for a missing ext permission, or the
     * app name followed by the denied permissions.
     */
    final BoxAdapterInterface.LaunchAppListener lis = new BoxAdapterInterface.LaunchAppListener() {
        public void onNoExtPermissions() {
            calls.add("ext");
        }

        public void onNoPermissions(String[] p, String name) {
            calls.add(name + Arrays.toString(p));
        }
    };
    Application app;
    ShadowPackageManager spm;

    /**
     * A new AppSettingConfig is built for every test, so only EXT and the shortcut permission
     * differ from its defaults.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        spm = shadowOf(app.getPackageManager());
        AppSettingConfig cfg = new AppSettingConfig(app);
        cfg.setExtpackageName(EXT);
        cfg.setAllowCreateShortcut(true);
        box.initCore(app, cfg);
        for (String p : new String[]{WEB, DL, VC, CAM, X64}) box.uninstallApp(p, 0, true);
    }

    /**
     * REPLACE_EXISTING lets a test copy the same APK again after an earlier copy was installed or
     * deleted.
     */
    String apk(String path) throws Exception {
        File f = new File(app.getCacheDir(), new File(path).getName());
        Files.copy(new File("target/" + path).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f.getPath();
    }

    /**
     * Passes an empty expected package name and returns only the result code.
     */
    int install(String path) throws Exception {
        return box.installPackage(apk(path), "", false, 1, "none", false).code;
    }

    /**
     * A bare PackageInfo with matching packageName is enough for the engine to see the package on
     * the device.
     */
    void device(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        spm.installPackage(p);
    }

    /** Makes the device know the camera permission as a dangerous one. */
    PermissionInfo dangerousCamera() {
        PermissionInfo pi = new PermissionInfo();
        pi.name = "android.permission.CAMERA";
        pi.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        spm.addPermissionInfo(pi);
        return pi;
    }

    /**
     * o.pkg is the caller package that the unknown-sources settings intent targets when launch
     * returns -3.
     */
    int launch(String pkg) {
        return box.launchVirtualApp(app, -1, pkg, null, null, "o.pkg", lis);
    }

    @Test
    public void install() throws Exception {
        String cam = apk("test-classes/apps/cam.apk");
        // A fresh install with fourth argument 1 returns 0 and keeps the source file.
        assertEquals(0, (int) box.installPackage(cam, CAM, false, 1, "none", false).code);
        assertTrue(new File(cam).exists() && box.isInstalledApp(CAM));
        // Installing the same package again with fourth argument 0 gives -9 and leaves the file in
        // place.
        assertEquals(-9, (int) box.installPackage(cam, CAM, false, 0, "none", false).code);
        assertTrue(new File(cam).exists());
        // With the third and last flags true the reinstall succeeds, returns the package name as
        // value and deletes the source APK.
        assertEquals(CAM, box.installPackage(cam, CAM, true, 0, "none", true).value);
        assertFalse(new File(cam).exists());
        // x64.apk is refused with -7 until EXT exists on the device, then installs with 0.
        assertEquals(-7, install("test-classes/apps/x64.apk"));
        device(EXT);
        assertEquals(0, install("test-classes/apps/x64.apk"));
        // A one-byte .xapk fails with -1 and is deleted anyway.
        File bad = new File(app.getCacheDir(), "b.xapk");
        Files.write(bad.toPath(), new byte[]{1});
        assertEquals(-1, (int) box.installPackage(bad.getPath(), "b", false, 1, "none", false).code);
        assertFalse(bad.exists());
        // Once the device knows CAMERA as dangerous, cam.apk reports one dangerous permission;
        // installing cam2.apk over it reports none and removes the old APK path.
        dangerousCamera();
        assertEquals(1, box.getDangerousPermissions(CAM).length);
        String old = (String) box.getAppInfo(CAM).get("path");
        box.installPackage(apk("test-classes/apps/cam2.apk"), CAM, false, 1, "none", true);
        assertEquals(0, box.getDangerousPermissions(CAM).length);
        assertFalse(new File(old).exists());
        assertTrue(new File(box.getObbFolder()).isDirectory());
    }

    @Test
    public void cloneApp() throws Exception {
        String cam = apk("test-classes/apps/cam.apk");
        // Traced codes with last argument 5: sixth argument 1 fails with -1 before any install, 0
        // installs, the true flag then gives -10, and a plain repeat gives a null code.
        assertEquals(-1, (int) box.installVirtualApp(app, CAM, cam, false, "s", 1, 5).code);
        assertEquals(0, (int) box.installVirtualApp(app, CAM, cam, false, "s", 0, 5).code);
        assertEquals(-10, (int) box.installVirtualApp(app, CAM, cam, true, "s", 0, 5).code);
        assertNull(box.installVirtualApp(app, CAM, cam, false, "s", 0, 5).code);
        // With last argument 3, sixth argument 2 succeeds and 1 gives -8.
        assertEquals(0, (int) box.installVirtualApp(app, CAM, cam, false, "s", 2, 3).code);
        assertEquals(-8, (int) box.installVirtualApp(app, CAM, cam, false, "s", 1, 3).code);
        assertTrue(box.uninstallPackageAsUser(CAM, 1));
        // After copyApk with 3 the package is listed in users 0 to 3; two more copy calls bring
        // cloneCount to 5.
        box.copyApk(CAM, 3);
        assertArrayEquals(new int[]{0, 1, 2, 3}, box.getPackageInstalledUsers(CAM));
        box.copyApk(CAM, 2);
        box.copyApkInsideCopyCount(CAM, 1);
        assertEquals(5, box.getAppInfo(CAM).get("cloneCount"));
        // download.apk, already installed normally, can still be installed into the box with the
        // true flag that gave -10 for CAM.
        install("merged-assets/download.apk");
        assertEquals(0, (int) box.installVirtualApp(app, DL, apk("merged-assets/download.apk"), true, "s", 0, 5).code);
    }

    @Test
    public void launchApp() throws Exception {
        // Launching a package that is not in the box gives -4.
        assertEquals(-4, launch(CAM));
        install("test-classes/apps/cam.apk");
        // With CAMERA dangerous and not granted to the host, launch returns 0 and reports the app
        // name and permission; after granting it returns 1 and CAM runs.
        PermissionInfo pi = dangerousCamera();
        assertEquals(0, launch(CAM));
        shadowOf(app).grantPermissions(pi.name);
        assertEquals(1, launch(CAM));
        assertTrue(box.isAppRunning(CAM, 0, false));
        // User 1 gives -1 and user 0 gives 0 for the same intent.
        assertEquals(-1, box.startActivityByBox(new Intent().setPackage(CAM), 1, null));
        assertEquals(0, box.startActivityByBox(new Intent().setPackage(CAM), 0, null));
        device(EXT);
        install("test-classes/apps/x64.apk");
        // With EXT disabled, launching X64 returns 1 but X64 does not run and the listener gets
        // "ext"; once EXT is enabled again it runs.
        app.getPackageManager().setApplicationEnabledSetting(EXT, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertEquals(1, launch(X64));
        assertFalse(box.isAppRunning(X64, 0, false));
        assertEquals(List.of("Cam[" + pi.name + "]", "ext"), calls);
        app.getPackageManager().setApplicationEnabledSetting(EXT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        assertEquals(1, launch(X64));
        assertTrue(box.isAppRunning(X64, 0, false));
        // Without EXT on the device launch gives -1, or -3 once the host may request package
        // installs, in which case it opens unknown-sources settings for o.pkg.
        spm.removePackage(EXT);
        assertEquals(-1, launch(X64));
        spm.setCanRequestPackageInstalls(true);
        assertEquals(-3, launch(X64));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
        assertEquals("package:o.pkg", started.getDataString());
        // The intent given to startActivityInBox shows up as the host's next started activity.
        box.startActivityInBox(new Intent("x").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("x", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void listPerUser() throws Exception {
        device(EXT);
        install("merged-assets/download.apk");
        install("test-classes/apps/x64.apk");
        box.copyApk(X64, 1);
        // The result maps user id to a map of package name to app info; user 0 lists only X64
        // although download.apk was installed too, and the copy puts X64 under user 1.
        HashMap<Integer, Object> list = box.getInstalledAppsAsUser(app);
        Map<?, ?> app0 = (Map<?, ?>) ((Map<?, ?>) list.get(0)).get(X64);
        assertEquals("X64", app0.get("name"));
        assertEquals(1, ((Map<?, ?>) list.get(0)).size());
        assertTrue(((Map<?, ?>) list.get(1)).containsKey(X64));
        // After EXT leaves the device, user 1's list is empty and getPackageInstalledUsers reports
        // only user 1.
        spm.removePackage(EXT);
        list = box.getInstalledAppsAsUser(app);
        assertTrue(((Map<?, ?>) list.get(1)).isEmpty());
        assertArrayEquals(new int[]{1}, box.getPackageInstalledUsers(X64));
        // When X64 itself exists on the device, a fresh box install of it stays listed under user
        // 0 even after EXT is removed.
        device(X64);
        box.uninstallApp(X64, 0, true);
        device(EXT);
        install("test-classes/apps/x64.apk");
        spm.removePackage(EXT);
        assertTrue(((Map<?, ?>) box.getInstalledAppsAsUser(app).get(0)).containsKey(X64));
    }

    @Test
    public void uninstall() throws Exception {
        install("test-classes/apps/cam.apk");
        box.copyApk(CAM, 1);
        // The shortcut made for user 0 is then found by isShortcutExit.
        assertTrue(box.createShortcut(0, CAM, new Intent()));
        assertTrue(box.isShortcutExit(0, CAM));
        // Uninstalling from user 1 with false returns 1 and leaves the package in user 0 only.
        assertEquals(1, box.uninstallApp(CAM, 1, false));
        assertFalse(box.isAppInstalledAsUser(1, CAM));
        assertArrayEquals(new int[]{0}, box.getPackageInstalledUsers(CAM));
        box.launchApp(CAM, 0);
        // Cleaning data also leaves the app no longer running.
        assertTrue(box.cleanPackageData(CAM, 0));
        assertFalse(box.isAppRunning(CAM, 0, false));
        box.launchApp(CAM, 0);
        box.copyApk(CAM, 1);
        box.launchApp(CAM, 1);
        // After finishing user 1's activities, b52.get().getCurrentPackage() is null.
        box.finishAllActivities(CAM, 1);
        assertNull(b52.get().getCurrentPackage());
        box.launchApp(CAM, 0);
        // killApp with null stops the running CAM.
        box.killApp(null);
        assertFalse(box.isAppRunning(CAM, 0, false));
        // A full uninstall returns 1 and removes both shortcut and package; repeating it returns
        // 0.
        assertEquals(1, box.uninstallApp(CAM, 0, true));
        assertFalse(box.isShortcutExit(0, CAM) || box.isInstalledApp(CAM));
        assertEquals(0, box.uninstallApp(CAM, 0, true));
    }

    @Test
    public void runningApps() throws Exception {
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo("p", Process.myPid(), null);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("q", 4242, null);
        // The activity manager lists the host's own pid twice plus one other process, and
        // loadRunningApp returns nothing before any box app runs.
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(List.of(own, other, own));
        assertEquals(List.of(), box.loadRunningApp(app, "a", "b"));
        for (String p : new String[]{"download.apk", "65ad4dc43c3df82c3e139c7f2da17688.apk"}) install("merged-assets/" + p);
        install("test-classes/apps/cam.apk");
        for (String p : new String[]{DL, WEB, CAM}) box.launchApp(p, 0);
        // Running apps come back in launch order; the last two arguments leave out those packages,
        // so excluding CAM and DL leaves WEB.
        assertEquals(List.of(DL, WEB, CAM), box.loadRunningApp(app, "a", "b"));
        assertEquals(List.of(WEB), box.loadRunningApp(app, CAM, DL));
    }

    @Test
    public void providerCall() throws Exception {
        box.checkDefaultApp(app);
        // A call to an unknown authority returns null.
        assertNull(box.contentProviderCall("", "no.such", "m", "", null, 0));
        // A one-shot local server set as HTTP proxy answers 200, so the check for VC succeeds;
        // after the socket closes the same check fails.
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", "" + server.getLocalPort());
            new Thread(() -> {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    out.write("HTTP/1.0 200 OK\r\n\r\npage".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            assertTrue(box.hostAvailabilityCheck(VC));
        }
        assertFalse(box.hostAvailabilityCheck(VC));
        System.clearProperty("http.proxyHost");
    }

    @Test
    public void defaultApps() {
        box.checkDefaultApp(app);
        // checkDefaultApp puts WEB, DL and VC into the box with APK files on disk; calling it
        // again keeps WEB's cloneCount at 1.
        for (String p : new String[]{WEB, DL, VC}) assertTrue(new File((String) box.getAppInfo(p).get("path")).exists());
        box.checkDefaultApp(app);
        assertEquals(1, box.getAppInfo(WEB).get("cloneCount"));
    }
}
