package io.flutter.plugin.common;

/**
 * Stands in for Flutter's EventChannel: a named stream from Java to Dart. The handler is
 * registered on the messenger; the Dart side's listen hands it a sink (see DartExecutor).
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        // Flutter wraps the handler in a codec-based message handler; here it is stored as is.
        messenger.setStreamHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
