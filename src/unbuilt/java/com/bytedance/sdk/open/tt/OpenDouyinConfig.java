package com.bytedance.sdk.open.tt;

import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.commonbase.settings.OpenSettingsManager;

import java.util.ArrayList;
import java.util.Iterator;

public class OpenDouyinConfig {
    @settings.ErrorCode("open_app_config_list")
    public ArrayList<g_2> appConfigs = new ArrayList<>();

    @settings.ErrorCode("auth_open_app_with_fragment_open")
    public int authWithFragment = 0;

    @settings.ErrorCode("auto_remove_fragment_when_empty")
    public int autoRemoveFragment = 1;

    // Loads the shared config from settings once, falling back to the built-in app list.
    public static OpenDouyinConfig getInstance() {
        // Checked again under the class lock so that concurrent first calls load the settings only
        // once. Later calls return the cached instance without locking.
        if (instance == null) {
            Class<OpenDouyinConfig> cls = OpenDouyinConfig.class;
            synchronized (cls) {
                if (instance == null) {
                    OpenDouyinConfig config = OpenSettingsManager.inst().getValueSafely(
                            "open_douyin_config",
                            cls
                    );
                    // Settings may hold no value. A fresh instance then keeps the field defaults
                    // authWithFragment = 0 and autoRemoveFragment = 1.
                    if (config == null) {
                        config = new OpenDouyinConfig();
                    }
                    if (config.appConfigs == null) {
                        config.appConfigs = new ArrayList<>();
                    }
                    // An empty list from settings is treated the same as a missing one. The three
                    // built-in entries are added in this fixed order.
                    if (config.appConfigs.size() == 0) {
                        config.appConfigs.add(douyin());
                        config.appConfigs.add(douyinLite());
                        config.appConfigs.add(douyinHuoshan());
                    }
                    instance = config;
                }
            }
        }
        return instance;
    }

    private static volatile OpenDouyinConfig instance;

    private static g_2 douyin() {
        g_2 config = new g_2();
        config.d = 1;
        config.a = 1;
        config.c = "douyin";
        config.b = "抖音";
        config.e = "com.ss.android.ugc.aweme";
        addDefaultSteps(config);
        return config;
    }

    private static g_2 douyinLite() {
        g_2 config = new g_2();
        config.d = 2;
        config.a = 1;
        config.c = "douyinLite";
        config.b = "抖极";
        config.e = "com.ss.android.ugc.aweme.lite";
        addDefaultSteps(config);
        // This runs after addDefaultSteps(config), which adds an entry for index 1 when a(1)
        // returned null.
        g_2.a_2 step = config.a(1);
        step.f = 10;
        return config;
    }

    private static g_2 douyinHuoshan() {
        g_2 config = new g_2();
        config.d = 3;
        config.a = 1;
        config.c = "dyhts";
        config.b = "抖火";
        config.e = "com.ss.android.ugc.live";
        addDefaultSteps(config);
        g_2.a_2 step = config.a(1);
        step.a = 0;
        return config;
    }

    // Makes sure entries 1..5 exist and each has its default label.
    public static void addDefaultSteps(g_2 config) {
        // Indices run from 1 to 5 inclusive. Existing entries are kept and only a null e is
        // filled, so a second call adds nothing.
        for (int i = 1; i <= 5; i++) {
            g_2.a_2 step = config.a(i);
            if (step == null) {
                step = new g_2.a_2();
                step.b = i;
                config.g.add(step);
            }
            if (step.e == null) {
                step.e = h_2.b(i);
            }
        }
    }

    // Finds the app config whose channel matches, or null.
    public static g_2 findByChannel(String channel) {
        // Calling getInstance() loads the config if needed. The first match in list order wins, and a null
        // channel matches an entry whose c is also null.
        Iterator<g_2> it = getInstance().appConfigs.iterator();
        while (it.hasNext()) {
            g_2 config = it.next();
            if (TextUtils.equals(config.c, channel)) {
                return config;
            }
        }
        return null;
    }
}
