// Stand-in for the Flutter embedding (io.flutter), which no registry here serves: a named channel of events to
// Dart. Dart listens and cancels with the method calls "listen" and "cancel", as in Flutter.
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (MethodChannel.MethodCallHandler) (call, result) -> {
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, "event", event);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        // The error reaches Dart only as an "error" call whose argument is the
                        // text "code: message", and errorDetails is dropped, unlike Flutter, which
                        // passes the code, message and details as they are to the stream's
                        // listener.
                        messenger.send(name, "error", errorCode + ": " + errorMessage);
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, "endOfStream", null);
                    }
                });
                result.success(null);
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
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
