package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * Stands in for Flutter's DartExecutor, the engine's messenger. There is no Dart code here: a run
 * plays the Dart side with listen(channel), which gets the events sent on that channel.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, EventChannel.StreamHandler> handlers = new HashMap<>();

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        handlers.put(channel, handler);
    }

    public boolean hasStreamHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** Listens on the channel as Dart would; the list fills with the events, errors as "error: code message". */
    public List<Object> listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("no stream handler on " + channel);
        }
        List<Object> events = new ArrayList<>();
        // This runs at once on the caller's thread, where Flutter would post it to the platform
        // thread.
        handler.onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.add("error: " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
            }
        });
        return events;
    }
}
