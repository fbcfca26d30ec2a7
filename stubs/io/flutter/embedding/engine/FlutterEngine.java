// Stand-in for the Flutter embedding (io.flutter), which no registry here serves: the engine with its plugin
// registry and Dart executor. A plugin added is attached to the engine and, once there is one, to the activity.
// Dart creates and disposes the plugins' native views on the channel flutter/platform_views.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.NewIntentListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class FlutterEngine implements PluginRegistry {
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityBinding;

    public FlutterEngine(Context context) {
        Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
        Map<Integer, PlatformView> views = new HashMap<>();
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor,
                (viewType, factory) -> viewFactories.putIfAbsent(viewType, factory) == null);
        dartExecutor.setMessageHandler("flutter/platform_views", (MethodChannel.MethodCallHandler) (call, result) -> {
            Integer id = call.argument("id");
            if ("create".equals(call.method) && viewFactories.containsKey(call.<String>argument("viewType"))) {
                Context host = activityBinding != null ? activityBinding.getActivity() : context;
                views.put(id, viewFactories.get(call.<String>argument("viewType")).create(host, id, call.argument("params")));
                result.success(id);
            } else if ("dispose".equals(call.method) && views.containsKey(id)) {
                views.remove(id).dispose();
                result.success(null);
            } else {
                result.error("error", "unknown view type or id", null);
            }
        });
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return this;
    }

    @Override
    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (activityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    public void attachToActivity(Activity activity) {
        activityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityBinding != null) {
            for (NewIntentListener listener : activityBinding.newIntentListeners) {
                listener.onNewIntent(intent);
            }
        }
    }

    /**
     * Listeners are called in the order they were added, and the first to return true ends the
     * loop, so later listeners never see that result; Flutter instead calls every listener and
     * reports whether any of them consumed it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityBinding != null) {
            for (ActivityResultListener listener : activityBinding.activityResultListeners) {
                if (listener.onActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
        }
    }

    /**
     * Permission results are handled the same way: the first listener that returns true ends the
     * loop here, while Flutter calls every listener.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityBinding != null) {
            for (RequestPermissionsResultListener listener : activityBinding.permissionsResultListeners) {
                if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    return;
                }
            }
        }
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins.values()) {
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
        activityBinding = null;
    }
}
