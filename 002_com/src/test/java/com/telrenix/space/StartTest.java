/*
 * Robolectric tests of the host's startup and message flow: MainActivity is built with a
 * callFlutter extra, AppService is bound in-process, and messages sent to Flutter are read from
 * the list the channel listener fills. Messages appear in that list only after listen() and, for
 * posted work, after the main looper runs, so most tests call ready() first, which also drops the
 * startup message. The service callbacks are then checked by the message type and params they
 * produce, and the install and GMS callbacks also by the activity they open.
 */
package com.telrenix.space;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;
import com.telrenix.space.bridge.FlutterCallJavaBridge;
import com.telrenix.space.bridge.JavaMessageFlutterBridge;
import com.telrenix.space.delegate.AppService;
import com.velvidex.raybox.utils.IAppRequestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.AppCore;
import z1.b52;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    ActivityController<MainActivity> c;
    IAppRequestService svc;
    ShadowApplication app;
    List<Object> ev;

    @Before
    public void setUp() {
        // Every test starts from the showDownloadVideoPage launch, so its message is pending when
        // each test begins.
        c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("callFlutter", "showDownloadVideoPage")).setup();
        svc = IAppRequestService.Stub.asInterface(Robolectric.setupService(AppService.class).onBind(null));
        app = shadowOf(c.get().getApplication());
    }

    void listen() {
        ev = c.get().getFlutterEngine().getDartExecutor().listen(JavaMessageFlutterBridge.get().CHANNEL, null);
    }

    /**
     * Waiting 500 ms before clearing lets the startup message arrive, so index 0 is the test's own
     * first message.
     */
    void ready() {
        listen();
        idle(500);
        ev.clear();
    }

    void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each message is a map holding messageType and params.
     */
    Object msg(int i, String key) {
        return ((Map<?, ?>) ev.get(i)).get(key);
    }

    /**
     * The install and GMS callbacks bring MainActivity back to the front.
     */
    void launcherOpened() {
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void start() {
        // Startup sets MainActivity.instance, starts the engine with the host package, and
        // installs a default app in user 0 that can take a shortcut.
        assertSame(c.get(), MainActivity.instance);
        assertEquals("com.telrenix.space", VirtualCore.k().f());
        assertTrue(AppCore.get().isAppInstalledAsUser(0, "com.velvidex.vpnchecker"));
        assertTrue(AppCore.get().createShortcut(0, "com.velvidex.vpnchecker", new Intent()));
        // The launch message still arrives after a listener is attached late; a new intent with
        // callFlutter x then sends x as message 1.
        idle(1000);
        listen();
        idle(500);
        assertEquals("showDownloadVideoPage", msg(0, "messageType"));
        c.newIntent(new Intent().putExtra("callFlutter", "x").addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        idle(500);
        assertEquals("x", msg(1, "messageType"));
    }

    @Test
    public void message() {
        HashMap<String, Object> p = new HashMap<>(Map.of("k", 1));
        // Whatever this early call produced is cleared by ready(); t then arrives without running
        // the looper, as a map of messageType and the same params.
        JavaMessageFlutterBridge.get().messageFlutter("early", p);
        ready();
        JavaMessageFlutterBridge.get().messageFlutter("t", p);
        assertEquals(Map.of("messageType", "t", "params", p), ev.get(0));
    }

    @Test
    public void callbacks() throws Exception {
        ready();
        HashMap<String, Object> p = new HashMap<>(Map.of("k", 1));
        // These callbacks arrive only after the looper runs, in call order, each with the same
        // params object and the type listed below.
        svc.onRequestInstallSuccess(p);
        svc.onRequestShareVideoInfo(p);
        svc.onRequestShareVideoInfoFail(p);
        svc.onRequestReloadVideoUrl(p);
        idle(0);
        String[] types = {"installSuccess", "onRequestShareVideoInfo", "onRequestShareVideoInfoFail", "onRequestReloadVideoUrl"};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], msg(i, "messageType"));
            assertSame(p, msg(i, "params"));
        }
    }

    @Test
    public void install() throws Exception {
        ready();
        // onRequestInstall first opens MainActivity with no message, then 500 ms later sends
        // onAppUpdate with the package name and path.
        svc.onRequestInstall("p", "/a.apk");
        idle(0);
        launcherOpened();
        assertTrue(ev.isEmpty());
        idle(500);
        assertEquals("onAppUpdate", msg(0, "messageType"));
        assertEquals(Map.of("packageName", "p", "path", "/a.apk"), msg(0, "params"));
    }

    @Test
    public void gms() throws Exception {
        ready();
        // Sets the first-open flag and launches a box app before two GMS requests are sent.
        FlutterCallJavaBridge.mIsFirstOpenApp = true;
        AppCore.get().launchApp("com.velvidex.vpnchecker", 0);
        svc.onRequestGmsSupportNotInstalled();
        svc.onRequestGmsSupportNotInstalled();
        idle(0);
        // Two requests show only one dialog; confirming it opens MainActivity and clears the
        // current box package, and gotoGMSSupport follows 500 ms later.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        launcherOpened();
        assertNull(b52.get().getCurrentPackage());
        assertTrue(ev.isEmpty());
        idle(500);
        assertEquals("gotoGMSSupport", msg(0, "messageType"));
    }
}
