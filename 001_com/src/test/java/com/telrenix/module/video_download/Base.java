package com.telrenix.module.video_download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import dalvik.system.CloseGuard;

import androidx.recyclerview.widget.RecyclerView;

import com.swift.sandhook.xposedcompat.XposedCompat;
import com.telrenix.module.video_download.ui.VideoFloatButton;
import com.velvidex.raybox.utils.HostAppProvider;
import com.velvidex.raybox.utils.RxApi;

import app.video.magnet.MagnetView;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part: settings, video info, loading the plug-in, the video app's activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    /**
     * Package names the plug-in is loaded into in these tests; only YT is in the default
     * downloadVideoPkgList.
     */
    static final String YT = "com.google.android.youtube", TT = "com.zhiliaoapp.musically";
    HostAppProvider host;
    IXposedHookLoadPackage ctl;
    Activity act;
    ActivityController<App> ac;
    /** The plug-in's timer tasks still scheduled when the test ended, as shutdownNow() hands them back; tests count them. */
    static List<Runnable> timers;

    /** Stands in for the video app's activity. */
    public static class App extends Activity {
        /**
         * Static so start() can set it before Robolectric builds the activity, which then reports
         * this package instead of the test app's.
         */
        static String pkg;

        @Override
        public String getPackageName() {
            return pkg;
        }
    }

    @Before
    public void base() {
        // VideoFloatButton keeps its state in static fields that outlive a test, so a scheduler
        // left over from an earlier test is shut down first and every field is reset here.
        stop();
        CloseGuard.setEnabled(false);
        VideoFloatButton.scheduler = null;
        VideoFloatButton.floatButton = VideoFloatButton.dialogView = null;
        VideoFloatButton.videoInfo = null;
        VideoFloatButton.adapter = null;
        VideoFloatButton.selectedIndex = 0;
        VideoFloatButton.downloadStatus = VideoFloatButton.DownloadStatus.GET;
        VideoDownloadCtl.floatButtonEnabled = true;
        VideoDownloadCtl.hostPackageName = "com.telrenix.space";
        XposedCompat.context = RuntimeEnvironment.getApplication();
        // Registers the host's provider under the host package's ".appProvider" authority; the
        // settings map written below is what the plug-in reads back from it.
        host = Robolectric.setupContentProvider(HostAppProvider.class, "com.telrenix.space.appProvider");
        host.settings.put("downloadVideoPkgList", "[\"" + YT + "\"]");
        host.settings.put("videoDownloadSwitch", "1");
        // A value of 1 marks a VIP format and 0 a free one; youTubeRows and helpers expect exactly
        // that split.
        host.settings.put("videoFormatInfo", "{\"360p\":0,\"4K\":1,\"1080p\":1,\"720p\":0}");
        RxApi.get().setHostPackageName("com.telrenix.space");
        RxApi.get().setFloatButtonCallback(null);
        // The default answer to the plug-in's share-video request; tests that need other data
        // replace it before start().
        RxApi.get().setShareVideoInfo(yt());
    }

    @After
    public void stop() {
        // There is no scheduler until a button has been shown. The tasks shutdownNow() returns are
        // kept so dialogTimers can count them.
        if (VideoFloatButton.scheduler != null) {
            timers = VideoFloatButton.scheduler.shutdownNow();
        }
    }

    /** The host loads the entry named in assets/xposed_init into the package. */
    void load(String pkg) throws Throwable {
        // Only the first line of xposed_init is used, trimmed; an empty file makes readLine()
        // return null and this throws.
        String entry = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("xposed_init"))).readLine().trim();
        ctl = (IXposedHookLoadPackage) Class.forName(entry).getDeclaredConstructor().newInstance();
        XC_LoadPackage.LoadPackageParam p = new XC_LoadPackage.LoadPackageParam();
        p.packageName = pkg;
        // The test class loader, so the plug-in's classes resolve from the test classpath.
        p.classLoader = getClass().getClassLoader();
        ctl.handleLoadPackage(p);
    }

    /** Loads the plug-in into pkg, fires the host's onStart and opens the app's activity. */
    void start(String pkg) throws Throwable {
        load(pkg);
        App.pkg = pkg;
        // The callback is only set by load(); packages the plug-in rejects leave it null and this
        // throws.
        RxApi.get().getFloatButtonCallback().onStart();
        ac = Robolectric.buildActivity(App.class).setup();
        act = ac.get();
        // Stops the plug-in's timers right after setup so they never fire on their own mid-test.
        // Their pending tasks land in timers.
        stop();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A short tap; the snap animation is dropped so the looper has nothing left to run. */
    static void tap(MagnetView v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        v.animator.handler.removeCallbacks(v.animator);
    }

    /** Taps the button and lets the host's answer arrive. */
    void open() {
        tap(VideoFloatButton.floatButton);
        idle();
    }

    /** Row i of the dialog's list, laid out. */
    static View row(int i) {
        RecyclerView rv = VideoFloatButton.dialogView.findViewById(R.id.video_recyclerView);
        // Width is exactly 600. A height spec of 0 is UNSPECIFIED, so every row gets laid out and
        // getChildAt(i) is not null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 600, rv.getMeasuredHeight());
        return rv.getChildAt(i);
    }

    static void pick(int i) {
        row(i).findViewById(R.id.select_bg).performClick();
    }

    static ArrayList<Object> list(Object... a) {
        // A mutable copy; Arrays.asList alone would be fixed-size.
        return new ArrayList<>(Arrays.asList(a));
    }

    static Map<String, Object> info(String title) {
        Map<String, Object> m = new HashMap<>();
        m.put("title", title);
        m.put("cover", "https://v.test/c.jpg");
        m.put("video_length", 61);
        return m;
    }

    /** A YouTube video: 1080p in webm and mp4, 720p twice in mp4, 360p in webm, a tiny m4a track. */
    static Map<String, Object> yt() {
        Map<String, Object> m = info("Cats");
        m.put("video_urls", list("u0", "u1", "u2", "u3", "u4", "u5"));
        m.put("no_watermark_urls", list());
        // The lists are read by index together. youTubeRows expects one row per resolution: u4 for
        // 360p, u1 (mp4, not the webm u0) for 1080p and u2 for 720p, with u5 (m4a) as sound_url.
        m.put("radios", list("1080p", "1080p", "720p", "720p", "360p", "tiny"));
        m.put("formats", list("webm", "mp4", "mp4", "mp4", "webm", "m4a"));
        m.put("format_notes", list("1080p", "1080p", "720p", "720p", "360p", "tiny"));
        m.put("acodecs", list("none", "none", "mp4a", "mp4a", "opus", "mp4a"));
        m.put("file_sizes", list(10, 11, 12, 13, 14, 15));
        m.put("video_id", "v1");
        return m;
    }
}
