/*
 * Replays a file of Dart-side calls against the app under Robolectric and prints what happens.
 * Each non-blank line not starting with # is split into channel, method and JSON arguments;
 * fromJson turns the JSON into maps and lists, and DartSide makes the call and the reply is
 * printed. After each call runServices starts the services the app asked for, destroys those that
 * stopped themselves and idles the main looper, and then any calls the app sent to Dart since the
 * previous line are printed. The services map and startId carry over from line to line.
 */
package com.calrevan.reminder_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: MyApplication and MainActivity under Robolectric, with the Dart side played from a file of calls,
 * one a line: {@code <channel> <method> <JSON arguments>}. Prints each reply and each call the app sends to Dart.
 * Run: {@code mvn -q test -Dtest=Start -Dcalls=calls.example}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * One controller per service class, keyed by class name in start order, so repeated starts
     * reach the same service instance.
     */
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    /**
     * Raised before every start command, so the ids run 1, 2, 3 across the whole replay.
     */
    private int startId;

    @Test
    public void play() throws Exception {
        // The file name comes from the system property calls, with calls.example as the fallback.
        String file = System.getProperty("calls", "calls.example");
        // The device plays any sound file it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        DartSide side = new DartSide();
        // Index into the list of calls received by Dart, so each one is printed once.
        int seen = 0;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The limit of 3 keeps the JSON whole even if it holds spaces; "ch m {\"a\": 1}" gives
            // "ch", "m" and "{\"a\": 1}".
            String[] parts = line.split("\\s+", 3);
            // nextValue reads the first JSON value; a line with no third part sends null
            // arguments.
            Object arguments = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
            System.out.println("> " + line);
            // A line with only a channel calls the empty method name.
            System.out.println("< " + side.call(parts[0], parts.length > 1 ? parts[1] : "", arguments));
            // Services started by this call run before the next line, so their messages to Dart
            // are printed with this line.
            runServices();
            for (; seen < side.dart.received.size(); seen++) {
                System.out.println("<< " + side.dart.received.get(seen));
            }
        }
    }

    /** The host's part: it runs the services the app started and ends those that stopped. */
    private void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every start request recorded on the application since the previous call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // asSubclass throws ClassCastException if the named class is not a Service.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<?> service = services.get(type.getName());
            // Only the first start of a class creates the service; later starts deliver
            // onStartCommand to the existing one.
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type.getName(), service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Removal goes through the iterator so the map can shrink while being walked.
        for (Iterator<ServiceController<?>> running = services.values().iterator(); running.hasNext(); ) {
            ServiceController<?> service = running.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                running.remove();
            }
        }
        // Runs whatever the calls and services posted to the main thread before the next line is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Converts JSON recursively into LinkedHashMap and ArrayList, keeping the key order JSONObject
     * gives; JSONObject.NULL becomes null and other scalars pass through unchanged.
     */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
