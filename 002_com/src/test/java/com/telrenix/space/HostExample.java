/*
 * Boots MainActivity under Robolectric with a callFlutter extra and prints how the engine was set
 * up, which default apps the box holds and whether the Flutter channel is registered. It then
 * binds AppService, sends an install request through it and, after letting the main looper run,
 * prints the activity that request opened and each message Flutter received.
 */
package com.telrenix.space;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.telrenix.space.bridge.JavaMessageFlutterBridge;
import com.telrenix.space.delegate.AppService;
import com.velvidex.raybox.utils.IAppRequestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Starts the host app as Android would (Application, then MainActivity) and prints what it did. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("callFlutter", "showDownloadVideoPage")).setup().get();
        // VirtualCore.k().f() is the host package, as StartTest asserts; the other getters print
        // the ext package and the proxy host and port.
        System.out.println("engine initialized: host package " + VirtualCore.k().f()
                + ", ext package " + VirtualCore.k().a() + ", proxy " + VirtualCore.k().h() + ":" + VirtualCore.k().i());
        // Lists apps installed in user 0 as InstalledAppInfo, printing field a.
        for (InstalledAppInfo app : VirtualCore.h().u(0, 0)) {
            System.out.println("default app installed: " + app.a);
        }
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        String channel = JavaMessageFlutterBridge.get().CHANNEL;
        System.out.println("MainActivity.instance set: " + (MainActivity.instance == activity)
                + ", channel registered: " + channel + " " + dart.hasStreamHandler(channel));
        // The returned list fills with every message sent on the channel from this point on.
        List<Object> events = dart.listen(channel, null);
        System.out.println("Flutter listens on " + channel);
        // asInterface returns the service's own stub for an in-process binder, so the request runs
        // directly in the service.
        IAppRequestService engine = IAppRequestService.Stub.asInterface(
                Robolectric.setupService(AppService.class).onBind(null));
        engine.onRequestInstall("com.example.app", "/sdcard/app.apk");
        // The request's effects are posted, so the looper is advanced 500 ms before the started
        // activity and the Flutter messages are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("engine's install request opened: "
                + shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        for (Object event : events) {
            System.out.println("Flutter received: " + event);
        }
    }
}
