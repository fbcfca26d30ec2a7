package com.bytedance.sdk.open.tt;

import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.commonbase.settings.OpenSettingsManager;

import java.util.ArrayList;
import java.util.Iterator;

public class i_2 {
    @settings.ErrorCode("open_app_config_list")
    public ArrayList<g_2> a = new ArrayList<>();

    @settings.ErrorCode("auth_open_app_with_fragment_open")
    public int b = 0;

    @settings.ErrorCode("auto_remove_fragment_when_empty")
    public int c = 1;

    // Loads the shared config from settings once, falling back to the built-in app list.
    public static i_2 d() {
        // Checked again under the class lock so that concurrent first calls load the settings only
        // once. Later calls return the cached instance without locking.
        if (d == null) {
            Class<i_2> cls = i_2.class;
            synchronized (cls) {
                if (d == null) {
                    i_2 config = OpenSettingsManager.inst().getValueSafely(
                            "open_douyin_config",
                            cls
                    );
                    // Settings may hold no value. A fresh instance then keeps the field defaults b
                    // = 0 and c = 1.
                    if (config == null) {
                        config = new i_2();
                    }
                    if (config.a == null) {
                        config.a = new ArrayList<>();
                    }
                    // An empty list from settings is treated the same as a missing one. The three
                    // built-in entries are added in this fixed order.
                    if (config.a.size() == 0) {
                        config.a.add(a());
                        config.a.add(c());
                        config.a.add(b());
                    }
                    d = config;
                }
            }
        }
        return d;
    }

    private static volatile i_2 d;

    private static g_2 a() {
        g_2 config = new g_2();
        config.d = 1;
        config.a = 1;
        config.c = "douyin";
        config.b = "抖音";
        config.e = "com.ss.android.ugc.aweme";
        a(config);
        return config;
    }

    private static g_2 c() {
        g_2 config = new g_2();
        config.d = 2;
        config.a = 1;
        config.c = "douyinLite";
        config.b = "抖极";
        config.e = "com.ss.android.ugc.aweme.lite";
        a(config);
        // This runs after a(config), which adds an entry for index 1 when a(1) returned null.
        g_2.a_2 step = config.a(1);
        step.f = 10;
        return config;
    }

    private static g_2 b() {
        g_2 config = new g_2();
        config.d = 3;
        config.a = 1;
        config.c = "dyhts";
        config.b = "抖火";
        config.e = "com.ss.android.ugc.live";
        a(config);
        g_2.a_2 step = config.a(1);
        step.a = 0;
        return config;
    }

    // Makes sure entries 1..5 exist and each has its default label.
    public static void a(g_2 config) {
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
    public static g_2 a(String channel) {
        // Calling d() loads the config if needed. The first match in list order wins, and a null
        // channel matches an entry whose c is also null.
        Iterator<g_2> it = d().a.iterator();
        while (it.hasNext()) {
            g_2 config = it.next();
            if (TextUtils.equals(config.c, channel)) {
                return config;
            }
        }
        return null;
    }
}
