package com.telrenix.module.video_download;

import static com.telrenix.module.video_download.ui.VideoFloatButton.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrenix.module.video_download.ui.VideoFloatButtonAutoHide;
import com.velvidex.raybox.utils.RxApi;

import app.video.magnet.MagnetView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PluginTest extends Base {
    static final int V = View.VISIBLE, G = View.GONE, I = View.INVISIBLE;

    /**
     * dialogView must already exist; while it is null this call throws a NullPointerException.
     */
    static int vis(int id) {
        return dialogView.findViewById(id).getVisibility();
    }

    static String text(int id) {
        return ((TextView) dialogView.findViewById(id)).getText().toString();
    }

    /**
     * Collects one field from each row of videoItems in list order, so an assertion can compare a
     * whole column at once, such as every row's url.
     */
    static List<Object> rows(String key) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : videoItems) {
            l.add(r.get(key));
        }
        return l;
    }

    /**
     * Takes the eventId of the first entry in the first batch of the latest trackLog call, casting
     * trackLogInfo as a list of lists of maps.
     */
    String event() {
        List<?> batches = (List<?>) host.last("_RX_|_trackLog_").get("trackLogInfo");
        return (String) ((Map<?, ?>) ((List<?>) batches.get(0)).get(0)).get("eventId");
    }

    /**
     * A package outside the known video apps gets no callback, while YT gets a proxy. The host
     * name follows RxApi's value and ends as com.telrenix.space when that value is null.
     * appVideoDownloadInfo sets floatButtonEnabled per package, false for TT and true for YT.
     */
    @Test
    public void loadPackage() throws Throwable {
        load("com.example.app");
        assertNull(RxApi.get().getFloatButtonCallback());
        RxApi.get().setHostPackageName("com.other");
        load(YT);
        assertEquals("com.other", VideoDownloadCtl.hostPackageName);
        assertTrue(Proxy.isProxyClass(RxApi.get().getFloatButtonCallback().getClass()));
        RxApi.get().setHostPackageName(null);
        load(TT);
        assertEquals("com.telrenix.space", VideoDownloadCtl.hostPackageName);
        host.settings.put("appVideoDownloadInfo", "{\"" + TT + "\":false,\"" + YT + "\":true}");
        RxApi.get().setHostPackageName("com.telrenix.space");
        load(TT);
        assertFalse(VideoDownloadCtl.floatButtonEnabled);
        load(YT);
        assertTrue(VideoDownloadCtl.floatButtonEnabled);
    }

    /**
     * The button hangs on the activity's decor view. Each pause and resume re-reads the settings,
     * so a false entry for the package or videoDownloadSwitch 0 removes the button, and loading
     * package x, which has no entry, brings it back.
     */
    @Test
    public void showButton() throws Throwable {
        start(YT);
        assertSame(act.getWindow().getDecorView(), floatButton.getParent());
        assertTrue(isShowDownloadButton());
        host.settings.put("appVideoDownloadInfo", "{\"" + YT + "\":false}");
        load(YT);
        ac.pause().resume();
        assertNull(floatButton);
        load("x");
        ac.pause().resume();
        assertNotNull(floatButton);
        host.settings.put("videoDownloadSwitch", "0");
        ac.pause().resume();
        assertNull(floatButton);
        host.settings.put("videoDownloadSwitch", "1");
        RxApi.get().setFloatButtonCallback(null);
        // TT is not in downloadVideoPkgList, so the callback is still installed but no button
        // appears.
        start(TT);
        assertNotNull(RxApi.get().getFloatButtonCallback());
        assertNull(floatButton);
    }

    /**
     * Without idling the looper, the tap catches the dialog while it is still loading: the button
     * is hidden, the download button is invisible, and DOWNLOAD_OPEN is logged. A click at this
     * point sends no download request and the status stays GET.
     */
    @Test
    public void openDialog() throws Throwable {
        start(YT);
        tap(floatButton);
        assertEquals(G, floatButton.getVisibility());
        assertEquals(V, dialogView.getVisibility());
        assertEquals(V, vis(R.id.loading_view));
        assertEquals(I, vis(R.id.btn_download));
        assertEquals("获取视频", text(R.id.btn_download));
        assertEquals("DOWNLOAD_OPEN", event());
        downloadBtn.performClick();
        assertNull(host.last("_RX_|_downloadVideoInfo_"));
        assertEquals(DownloadStatus.GET, downloadStatus);
    }

    @Test
    public void youTubeRows() throws Throwable {
        start(YT);
        open();
        assertEquals(DownloadStatus.WAIT, downloadStatus);
        assertEquals(G, vis(R.id.loading_view));
        assertEquals(V, vis(R.id.youtube_tips));
        assertEquals("Cats", text(R.id.video_title));
        assertEquals("下载", text(R.id.btn_download));
        // One row per resolution, in the key order of videoFormatInfo (360p, 4K, 1080p, 720p),
        // skipping 4K because no URL has it. 1080p takes mp4 u1 over webm u0, 720p takes the first
        // mp4 u2, and 360p has only webm u4. showVip copies each flag: 0, 1, 0.
        assertEquals(List.of("标准 360P", "蓝光 1080P", "超清 720P"), rows("showStr"));
        assertEquals(List.of("u4", "u1", "u2"), rows("url"));
        assertEquals(List.of("0", "1", "0"), rows("showVip"));
        // The m4a track u5 is not a row; it becomes the sound URL that is sent with the video.
        assertEquals("u5", videoInfo.get("sound_url"));
        assertEquals(0, videoInfo.get("isVip"));
        assertEquals(V, vis(R.id.no_vip_tips));
        assertEquals(G, vis(R.id.vip_tips));
        assertEquals(G, row(0).findViewById(R.id.video_icon).getVisibility());
        assertEquals(V, row(1).findViewById(R.id.video_icon).getVisibility());
        // A VIP end time one minute ahead turns isVip to 1 on the next open; btn_ok closes the
        // dialog first.
        host.settings.put("vipTimeList", "[" + (System.currentTimeMillis() + 60000) + "]");
        dialogView.findViewById(R.id.btn_ok).performClick();
        open();
        assertEquals(1, videoInfo.get("isVip"));
        assertEquals(V, vis(R.id.vip_tips));
        assertEquals(G, vis(R.id.no_vip_tips));
    }

    @Test
    public void tikTokRows() throws Throwable {
        host.settings.put("downloadVideoPkgList", "[\"" + TT + "\"]");
        Map<String, Object> m = info("Dogs");
        m.put("video_urls", list("w0", "w1"));
        m.put("no_watermark_urls", list("n0", ""));
        m.put("radios", list("720p", "540p"));
        m.put("formats", list("mp4"));
        RxApi.get().setShareVideoInfo(m);
        start(TT);
        open();
        assertEquals(V, vis(R.id.tiktok_tips));
        // Each row uses its no-watermark URL when that URL is non-empty, else the original: n0 for
        // row 0, w1 for row 1 because its entry is "".
        assertEquals(List.of("n0", "w1"), rows("url"));
        // 720p is listed in videoFormatInfo, so it gets its label and uppercase P. 540p is not
        // listed, so it falls back to the 标准 label with the case left as given. formats has one
        // entry, so row 1's format is "".
        assertEquals(List.of("超清 720P", "标准 540p"), rows("showStr"));
        assertEquals(List.of("mp4", ""), rows("format"));
        downloadBtn.performClick();
        Bundle b = host.last("_RX_|_downloadVideoInfo_");
        assertEquals("n0", b.getString("url"));
        assertEquals("w0", b.getString("original_url"));
        assertTrue(b.getString("file_name").endsWith("_tiktok_720p_file.mp4"));
    }

    /**
     * With no share info the fail view replaces the loading view. Retry logs DOWNLOAD_CLICK and
     * shows loading at once, but the status stays GET until the looper runs the request.
     */
    @Test
    public void failRetry() throws Throwable {
        RxApi.get().setShareVideoInfo(null);
        start(YT);
        open();
        assertEquals(V, vis(R.id.get_video_fail_view));
        assertTrue(failButton.isShown());
        assertEquals(G, vis(R.id.loading_view));
        assertEquals(I, vis(R.id.btn_download));
        RxApi.get().setShareVideoInfo(yt());
        failButton.performClick();
        assertEquals("DOWNLOAD_CLICK", event());
        assertEquals(V, vis(R.id.loading_view));
        assertEquals(G, vis(R.id.get_video_fail_view));
        assertEquals(DownloadStatus.GET, downloadStatus);
        idle();
        assertEquals(DownloadStatus.WAIT, downloadStatus);
        assertEquals(3, videoItems.size());
        assertFalse(failButton.isShown());
        // A later failure report shows the fail view again and empties the rows it had filled.
        RxApi.get().getFloatButtonCallback().onRequestShareVideoInfoFail(new HashMap<>());
        idle();
        assertEquals(V, vis(R.id.get_video_fail_view));
        assertEquals(I, vis(R.id.btn_download));
        assertTrue(videoItems.isEmpty());
    }

    @Test
    public void pickDownload() throws Throwable {
        start(YT);
        open();
        pick(1);
        assertEquals(1, selectedIndex);
        assertEquals(V, row(1).findViewById(R.id.select_icon).getVisibility());
        assertEquals(G, row(0).findViewById(R.id.select_icon).getVisibility());
        assertEquals(V, row(0).findViewById(R.id.unselect_icon).getVisibility());
        downloadBtn.performClick();
        Bundle b = host.last("_RX_|_downloadVideoInfo_");
        // Row 1 maps back to u1 at index 1 of video_urls, so size is file_sizes[1] = 11. The names
        // share one 14-digit prefix, followed by the app, the resolution and the part.
        assertEquals("u1", b.getString("url"));
        assertEquals(11, b.getInt("size"));
        assertTrue(b.getString("file_path").endsWith("/GuGu/youtube"));
        assertTrue(b.getString("file_name").matches("\\d{14}_youtube_1080p_file\\.mp4"));
        assertTrue(b.getString("cover_name").endsWith("_youtube_1080p_cover"));
        assertTrue(b.getString("sound_name").endsWith("_youtube_1080p_sound.m4a"));
        assertEquals("u5", b.getString("sound_url"));
        assertEquals("v1", b.getString("video_id"));
        assertEquals(61, b.getInt("video_length"));
        assertEquals(DownloadStatus.DOWNLOAD, downloadStatus);
        assertEquals("下载中", text(R.id.btn_download));
        // Once the status is DOWNLOAD, further clicks send nothing more to the host, even after
        // picking another row or clearing the rows.
        int n = host.calls.size();
        downloadBtn.performClick();
        pick(2);
        videoItems.clear();
        downloadBtn.performClick();
        assertEquals(n, host.calls.size());
    }

    /**
     * Details starts the host's MainActivity with a callFlutter extra, logs DOWNLOAD_DETAILS,
     * hides the dialog and shows the button again. btn_ok does the same with DOWNLOAD_RETRACT.
     */
    @Test
    public void detailsRetract() throws Throwable {
        start(YT);
        open();
        dialogView.findViewById(R.id.btn_detail).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.telrenix.space.MainActivity", i.getComponent().getClassName());
        assertEquals("showDownloadVideoPage", i.getStringExtra("callFlutter"));
        assertEquals("DOWNLOAD_DETAILS", event());
        assertEquals(G, dialogView.getVisibility());
        assertEquals(V, floatButton.getVisibility());
        open();
        dialogView.findViewById(R.id.btn_ok).performClick();
        assertEquals("DOWNLOAD_RETRACT", event());
        assertEquals(G, dialogView.getVisibility());
        assertEquals(V, floatButton.getVisibility());
    }

    @Test
    public void dialogTimers() throws Throwable {
        start(YT);
        // start shuts the scheduler down, so the two scheduled tasks never fire on their own. The
        // test runs refreshTask and a new VideoFloatButtonAutoHide by hand.
        assertEquals(2, timers.size());
        Runnable hide = new VideoFloatButtonAutoHide();
        // Moving lastActionTime back stands in for elapsed idle time. Here refreshTask, 6 s after
        // the last action, opens no dialog.
        lastActionTime -= 6000;
        refreshTask.run();
        assertNull(dialogView);
        lastActionTime -= 40000;
        open();
        hide.run();
        assertEquals(V, dialogView.getVisibility());
        // Pause and resume drop the dialog. refreshTask does not rebuild it at once, only after
        // lastActionTime is moved a further 6 s back, and then with its rows reloaded.
        ac.pause().resume();
        assertNull(dialogView);
        refreshTask.run();
        assertNull(dialogView);
        lastActionTime -= 6000;
        refreshTask.run();
        assertEquals(V, dialogView.getVisibility());
        assertEquals(3, videoItems.size());
        // At 20 s back the auto-hide task leaves the dialog open; 10 s further back it hides the
        // dialog and brings the button back.
        lastActionTime -= 20000;
        hide.run();
        assertEquals(V, dialogView.getVisibility());
        lastActionTime -= 10000;
        hide.run();
        assertEquals(G, dialogView.getVisibility());
        assertEquals(V, floatButton.getVisibility());
    }

    /**
     * Touch actions are 0 down, 2 move and 1 up. Vertical drags clamp y between statusBarHeight
     * and maxY minus the height. A release near three quarters of maxX snaps right to maxX - 13;
     * near one quarter it snaps left to 13.
     */
    @Test
    public void drag() throws Throwable {
        start(YT);
        MagnetView b = floatButton;
        touch(b, 0, 5, 5);
        float right = 5 + b.maxX * 3 / 4f - b.downX;
        touch(b, 2, right, -995);
        assertEquals(b.statusBarHeight, b.getY(), 0);
        touch(b, 2, right, 1005);
        assertEquals(b.maxY - b.getHeight(), b.getY(), 0);
        touch(b, 1, right, 1005);
        assertFalse(b.snapLeft);
        assertEquals(b.maxX - 13, b.animator.targetX, 0);
        assertEquals(b.maxY - b.getHeight(), b.animator.targetY, 0);
        touch(b, 0, 5, 5);
        float left = 5 + b.maxX / 4f - b.downX;
        touch(b, 2, left, 5);
        touch(b, 1, left, 5);
        assertTrue(b.snapLeft);
        assertEquals(13, b.animator.targetX, 0);
        b.animator.handler.removeCallbacks(b.animator);
        // The y held before turning to landscape comes back in portrait: 300 is set, 100 while in
        // landscape, and 300 again after idling.
        b.setY(300);
        Configuration c = new Configuration();
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        b.onConfigurationChanged(c);
        b.setY(100);
        c.orientation = Configuration.ORIENTATION_PORTRAIT;
        b.onConfigurationChanged(c);
        idle();
        assertEquals(300, b.getY(), 0);
    }

    @Test
    public void helpers() throws Throwable {
        start(YT);
        host.settings.put("videoFormatInfo", "{\"4K\":1,\"8k\":0,\"720p\":0,\"144p\":1}");
        getFormatInfo();
        // Keys are uppercased and 4K and 8k map to 2160P and 4320P, keeping insertion order; flag
        // 1 marks the VIP formats 144P and 2160P.
        assertEquals("{2160P=4K, 4320P=8K, 720P=超清, 144P=标准}", formatNames.toString());
        assertEquals(List.of("144P", "2160P"), List.copyOf(new java.util.TreeSet<>(vipFormats.keySet())));
        // 1536 / 1024 = 1.5 gives 1.50 KB; values under 1024 stay whole bytes.
        assertEquals("1.50 KB", byteToString(1536));
        assertEquals("1.00 MB ", byteToString(1048576));
        assertEquals("3.00 GB", byteToString(3L << 30));
        assertEquals("1023 B", byteToString(1023));
        open();
        ((RecyclerViewVideoAdapter) adapter).sendDownload("f", "u", "mp4");
        // sendDownload's third argument arrives in the savePath field of the startDownload call.
        Bundle b = host.last("_RX_|_startDownload_");
        assertEquals("f", b.getString("fileName"));
        assertEquals("u", b.getString("url"));
        assertEquals("mp4", b.getString("savePath"));
        View d = dialogView;
        // clearDownloadButton detaches the dialog from its parent, and isShowDownloadButton then
        // reports false.
        clearDownloadButton();
        assertFalse(isShowDownloadButton());
        assertNull(d.getParent());
    }
}
