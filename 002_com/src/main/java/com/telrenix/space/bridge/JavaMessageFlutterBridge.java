/*
 * Pushes messages from Java to Flutter over one EventChannel. The constructor registers the
 * instance as the static one that get returns, and onCreate attaches a stream handler. Once
 * Flutter listens, that handler stores the sink that messageFlutter writes to. Each message is a
 * map with the type under messageType and the caller's map under params. onCreate has to run after
 * construction with a usable messenger, and a message reaches Flutter only after onListen has
 * fired.
 */
package com.telrenix.space.bridge;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;

public class JavaMessageFlutterBridge {
    public final String CHANNEL = "com.telrenix.space/java$flutter$bridge";
    public Context context;
    public BinaryMessenger mMessenger = null;
    public static JavaMessageFlutterBridge gJavaMessageFlutterBridge = null;

    /**
     * Stays null until Flutter starts listening on the channel, so a message before that point
     * fails on the null sink and is dropped.
     */
    public EventChannel.EventSink mEventSink = null;

    /**
     * Set true when Flutter starts listening; nothing here resets it, not even onCancel.
     */
    public boolean isInit = false;

    public JavaMessageFlutterBridge(Context context, BinaryMessenger binaryMessenger) {
        // A later construction replaces the instance that every caller of get sees.
        gJavaMessageFlutterBridge = this;
        this.context = context;
        this.mMessenger = binaryMessenger;
    }

    public static JavaMessageFlutterBridge get() {
        return gJavaMessageFlutterBridge;
    }

    public void messageFlutter(String messageType, HashMap<String, Object> params) {
        try {
            HashMap<String, Object> messageData = new HashMap<>();
            messageData.put("messageType", messageType);
            messageData.put("params", params);

            this.mEventSink.success(messageData);
        } catch (Exception e) {
            e.printStackTrace();
            // Runs only after success threw; a null sink has no one to tell.
            if (this.mEventSink != null) {
                this.mEventSink.error("class JavaMessageFlutterBridge ", "messageFlutter error!", e.getMessage());
            }
        }
    }

    public void onCreate() {
        EventChannel eventChannel = new EventChannel(this.mMessenger, CHANNEL);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // Writes through the static instance rather than through the object whose onCreate
                // ran, so if a second bridge has been constructed, the sink lands on the newest
                // one.
                gJavaMessageFlutterBridge.mEventSink = events;
                gJavaMessageFlutterBridge.isInit = true;
            }

            @Override
            public void onCancel(Object arguments) {
            }
        });
    }

}
