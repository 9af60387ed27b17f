package io.flutter.plugin.common;

/**
 * Stands in for Flutter's BinaryMessenger (the engine's channel between Java and Dart): here it
 * only keeps the stream handler registered for each channel name.
 */
public interface BinaryMessenger {
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
