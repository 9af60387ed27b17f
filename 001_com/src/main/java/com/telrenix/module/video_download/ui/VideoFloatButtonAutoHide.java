/*
 * Collapses the open video panel back to the floating button once no action has been recorded for
 * 30 seconds, doing the view swap on the UI thread. All state is read from static fields of
 * VideoFloatButton, and the check does nothing while no activity is set or the panel is missing or
 * not visible.
 */
package com.telrenix.module.video_download.ui;

import android.view.View;
import android.widget.FrameLayout;

public final class VideoFloatButtonAutoHide implements Runnable {

    @Override
    public void run() {
        // Needed first, because runOnUiThread below goes through this activity.
        if (VideoFloatButton.activity == null) {
            return;
        }
        FrameLayout dialogView = VideoFloatButton.dialogView;
        if (dialogView == null || dialogView.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            long curTime = System.currentTimeMillis();
            long idleTime = curTime - VideoFloatButton.lastActionTime;
            // Collapse the panel back to the icon after 30 s without activity
            if (idleTime >= 30000L) {
                VideoFloatButton.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoFloatButton.dialogView.setVisibility(View.GONE);
                        VideoFloatButton.floatButton.setVisibility(View.VISIBLE);
                    }
                });
            } else if (curTime < VideoFloatButton.lastActionTime) {
                // The clock went backwards; restart the inactivity window
                VideoFloatButton.lastActionTime = curTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
