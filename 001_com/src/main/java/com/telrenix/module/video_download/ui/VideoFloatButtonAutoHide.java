package com.telrenix.module.video_download.ui;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Polls shared VideoFloatButton state; once the panel has been visible and idle long enough, swaps
 * it back to the icon.
 */
public final class VideoFloatButtonAutoHide implements Runnable {

    @Override
    public void run() {
        if (VideoFloatButton.hostActivity == null) {
            return;
        }
        FrameLayout floatLayout = VideoFloatButton.floatLayout;
        // Nothing to hide when the panel was never built or is already hidden, so the idle timer
        // only matters while it shows.
        if (floatLayout == null || floatLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            long curTime = System.currentTimeMillis();
            long dis = curTime - VideoFloatButton.lastActiveTime;
            // Collapse the panel back to the icon after 30 s without activity
            if (dis >= 30000L) {
                // Runs off the UI thread, so view changes are posted to the host activity.
                VideoFloatButton.hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoFloatButton.floatLayout.setVisibility(View.GONE);
                        VideoFloatButton.iconView.setVisibility(View.VISIBLE);
                    }
                });
            } else if (curTime < VideoFloatButton.lastActiveTime) {
                // The clock went backwards; restart the inactivity window
                VideoFloatButton.lastActiveTime = curTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
