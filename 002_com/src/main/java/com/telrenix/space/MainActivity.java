package com.telrenix.space;

import android.content.Intent;
import android.os.Bundle;

import com.telrenix.space.bridge.JavaMessageFlutterBridge;

import java.util.HashMap;

import io.flutter.embedding.android.FlutterActivity;
import support.AppUtils;

public class MainActivity extends FlutterActivity {
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance keeps pointing at the last created activity.
        instance = this;
        new JavaMessageFlutterBridge(this, getFlutterEngine().getDartExecutor()).onCreate();
        callFlutter(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() on the latest intent.
        setIntent(intent);
        callFlutter(intent);
    }

    /** Passes the "callFlutter" extra (sent by the plug-in's details button) to Flutter as a message of that type. */
    private void callFlutter(Intent intent) {
        // A null intent or a missing extra sends nothing.
        String messageType = intent == null ? null : intent.getStringExtra("callFlutter");
        if (messageType != null) {
            sendWhenListening(messageType);
        }
    }

    /** The bridge's sink is null until the Dart side listens, so the message waits for that in 500 ms steps. */
    private void sendWhenListening(String messageType) {
        // Even the first try waits 500 ms, and retries continue with no limit.
        AppUtils.runDelayed(500, () -> {
            JavaMessageFlutterBridge bridge = JavaMessageFlutterBridge.get();
            if (bridge != null && bridge.isInit) {
                bridge.messageFlutter(messageType, new HashMap<>());
            } else {
                sendWhenListening(messageType);
            }
        });
    }
}
