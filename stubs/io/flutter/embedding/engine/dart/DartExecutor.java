// Stand-in for the Flutter embedding (io.flutter), which no registry here serves: the Dart executor, here the
// "Dart side" itself. It holds the handlers the app sets on channels, sends Dart's method calls to them, and
// records each reply and each call the app sends to Dart.
package io.flutter.embedding.engine.dart;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();
    /** Each call the app sent to Dart, as "channel method arguments". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, String method, Object arguments) {
        received.add(channel + " " + method + " " + json(arguments));
    }

    /** Dart calls a method; call it on the main thread. The reply may come later, from another thread. */
    public Reply invoke(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), reply);
        } else {
            reply.notImplemented();
        }
        return reply;
    }

    public static String json(Object value) {
        Object wrapped = JSONObject.wrap(textKeys(value));
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    /** A map's keys as text, as JSON needs them; the codec lets Dart's maps have keys of any type. */
    private static Object textKeys(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put(String.valueOf(entry.getKey()), textKeys(entry.getValue()));
        }
        return map;
    }

    /** What the app answered to one call from Dart. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;
        public boolean notImplemented;

        @Override
        public synchronized void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public synchronized void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
            done = true;
        }

        @Override
        public synchronized void notImplemented() {
            notImplemented = true;
            done = true;
        }

        @Override
        public synchronized String toString() {
            if (!done) {
                return "no reply";
            }
            if (notImplemented) {
                return "not implemented";
            }
            if (errorCode != null) {
                return "error " + errorCode + " " + errorMessage + (errorDetails == null ? "" : " " + json(errorDetails));
            }
            return "success " + json(value);
        }
    }
}
