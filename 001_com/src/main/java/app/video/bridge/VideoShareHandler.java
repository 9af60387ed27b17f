/*
 * Handles calls made through a dynamic proxy, dispatching by method name. The proxy is built over
 * a host listener interface. Each call either re-registers the controller's activity lifecycle
 * callbacks or passes a share-info map to the float button. Any other method name falls through,
 * and every call returns null.
 */
package app.video.bridge;

import android.app.Application;
import android.content.Context;

import com.telrenix.module.video_download.VideoDownloadCtl;
import com.telrenix.module.video_download.ui.VideoFloatButton;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

public class VideoShareHandler implements InvocationHandler {

    public final VideoDownloadCtl ctl;
    public VideoShareHandler(VideoDownloadCtl ctl) {
        this.ctl = ctl;
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {

        switch (method.getName()){
            case "onStart":
                Context context = ctl.getHostContext();
                // The cast assumes the application context is an Application; a null host context
                // skips registration.
                Application application = context == null ? null : (Application) context.getApplicationContext();
                if(application != null){
                    // Unregistering first keeps repeated onStart calls from adding the same
                    // callbacks twice, which would make each activity event refresh the float
                    // button twice.
                    application.unregisterActivityLifecycleCallbacks(ctl.lifecycleCallbacks);
                    application.registerActivityLifecycleCallbacks(ctl.lifecycleCallbacks);
                }
                break;
            case "onRequestShareVideoInfo":
                if(VideoDownloadCtl.floatButtonEnabled){
                    // args[0] is taken as the map the host passes; when the button is disabled the
                    // call is dropped.
                    VideoFloatButton.onRequestShareVideoInfo((Map) args[0]);
                }

                break;
            case "onRequestShareVideoInfoFail":
                if(VideoDownloadCtl.floatButtonEnabled) {
                    VideoFloatButton.onRequestShareVideoInfoFail((Map) args[0]);
                }

                break;
        }
        return null;
    }
}
