// Stand-in for the Flutter embedding (io.flutter), which no registry here serves: the pipe between Dart and the
// app. Messages travel as Java objects rather than encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler of a channel's messages from Dart; null removes it. */
    void setMessageHandler(String channel, Object handler);

    /** Sends a method call from the app to Dart. */
    void send(String channel, String method, Object arguments);
}
