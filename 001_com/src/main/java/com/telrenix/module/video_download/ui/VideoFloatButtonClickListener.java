/*
 * Handles a tap on the magnet floating button by resetting the shared video state in
 * VideoFloatButton and then asking VideoDownloadCtl for the shared video's info. On the UI thread
 * it hides the button, shows the panel in its loading state and logs a DOWNLOAD_OPEN event with
 * the app's package name.
 */
package com.telrenix.module.video_download.ui;

import android.view.View;
import android.widget.FrameLayout;

import app.video.magnet.MagnetView;

import com.telrenix.module.video_download.R;
import com.telrenix.module.video_download.VideoDownloadCtl;

import java.util.HashMap;

public final class VideoFloatButtonClickListener implements MagnetView.MagnetClickListener {

    /**
     * Clears the previous video info and restarts in GET state before asking for it again, so a
     * stale result is not shown against the new request.
     */
    @Override
    public void onClick(View magnetView) {
        VideoFloatButton.videoInfo = null;
        VideoFloatButton.downloadStatus = VideoFloatButton.DownloadStatus.GET;
        VideoFloatButton.recordActionTime();
        VideoFloatButton.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoFloatButton.floatButton.setVisibility(View.GONE);
                VideoFloatButton.showVideoDialog();
                FrameLayout dialogView = VideoFloatButton.dialogView;
                if (dialogView != null) {
                    dialogView.setVisibility(View.VISIBLE);
                    // Looked up again after showVideoDialog, since the layout may have been
                    // rebuilt.
                    VideoFloatButton.loadingView = VideoFloatButton.dialogView.findViewById(R.id.loading_view);
                    VideoFloatButton.failView = VideoFloatButton.dialogView.findViewById(R.id.get_video_fail_view);
                    VideoFloatButton.loadingView.setVisibility(View.VISIBLE);
                    VideoFloatButton.failView.setVisibility(View.GONE);
                    // Invisible rather than gone, so the button keeps its layout space while
                    // loading.
                    VideoFloatButton.downloadBtn.setVisibility(View.INVISIBLE);
                }
                VideoFloatButton.refreshDialog();
                HashMap logInfo = new HashMap<>();
                logInfo.put("eventId", "DOWNLOAD_OPEN");
                logInfo.put("appName", VideoFloatButton.activity.getPackageName());
                VideoFloatButton.sendTrackLogInfo(logInfo);
            }
        });
        // Runs on the calling thread, so it may start before the posted UI work has run; it comes
        // after the state reset, so it starts from GET with no old info.
        VideoDownloadCtl.requestGetShareVideoInfo();
    }

}
