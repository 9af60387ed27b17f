package com.telrenix.module.video_download.ui;

import android.view.View;
import android.widget.FrameLayout;

import app.video.magnet.MagnetView;

import com.telrenix.module.video_download.R;
import com.telrenix.module.video_download.VideoDownloadCtl;

import java.util.HashMap;

public final class VideoFloatButtonClickListener implements MagnetView.MagnetClickListener {

    /**
     * Clears the previous task and restarts in GET state before asking for video info, so a stale
     * result is not shown against the new request.
     */
    @Override
    public void onClick(View magnetView) {
        VideoFloatButton.currentTask = null;
        VideoFloatButton.downloadStatus = VideoFloatButton.DownloadStatus.GET;
        VideoFloatButton.hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoFloatButton.iconView.setVisibility(View.GONE);
                VideoFloatButton.prepareDownloadViews();
                FrameLayout floatLayout = VideoFloatButton.floatLayout;
                if (floatLayout != null) {
                    floatLayout.setVisibility(View.VISIBLE);
                    // Looked up again after prepareDownloadViews, since the layout may have been
                    // rebuilt.
                    VideoFloatButton.loadingView = VideoFloatButton.floatLayout.findViewById(R.id.loading_view);
                    VideoFloatButton.failView = VideoFloatButton.floatLayout.findViewById(R.id.get_video_fail_view);
                    VideoFloatButton.loadingView.setVisibility(View.VISIBLE);
                    VideoFloatButton.failView.setVisibility(View.GONE);
                    // Hidden until video info arrives; INVISIBLE keeps its space in the layout.
                    VideoFloatButton.actionView.setVisibility(View.INVISIBLE);
                    VideoFloatButton.hintView.setVisibility(View.VISIBLE);
                }
                VideoFloatButton.refreshFloatLayout();
                HashMap logInfo = new HashMap<>();
                logInfo.put("eventId", "DOWNLOAD_OPEN");
                logInfo.put("appName", VideoFloatButton.hostActivity.getPackageName());
                VideoFloatButton.sendTrackLogInfo(logInfo);
            }
        });
        // Issued from the calling thread, not inside the posted runnable, so it may start before
        // the loading view appears.
        VideoDownloadCtl.requestGetShareVideoInfo();
    }

}
