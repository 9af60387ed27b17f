/*
 * Runs the plug-in once the way its host starts it inside YouTube. It then prints whether the
 * button is attached, each row the dialog built from yt(), and the download request the host
 * recorded.
 */
package com.telrenix.module.video_download;

import com.telrenix.module.video_download.ui.VideoFloatButton;

import java.util.Map;

import org.junit.Test;

/** The plug-in started as its host starts it, in YouTube: button, rows, download. */
public class PluginExample extends Base {
    @Test
    public void run() throws Throwable {
        start(YT);
        System.out.println("button attached: " + (VideoFloatButton.floatButton.getParent() != null));
        open();
        for (Map<String, Object> row : VideoFloatButton.videoItems) {
            System.out.println("row: " + row.get("showStr") + " " + row.get("format") + " " + row.get("url"));
        }
        // Row 1 is picked before the click, so the printed request describes that row rather than
        // the default row 0.
        pick(1);
        VideoFloatButton.downloadBtn.performClick();
        System.out.println("download request: " + host.last("_RX_|_downloadVideoInfo_"));
    }
}
