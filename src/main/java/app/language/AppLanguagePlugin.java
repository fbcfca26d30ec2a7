/*
 * Exposes app-level language selection to Flutter over a method channel. onAttachedToEngine stores
 * the application context and registers this object as the handler, onMethodCall answers the two
 * supported methods, and onDetachedFromEngine unregisters it. On API 33 and newer, a read goes
 * through LocaleManager and returns a map with availability, an initialized flag, the current tag
 * and the system locale tags. A write validates the tag, applies it and records a flag in
 * SharedPreferences. That flag lets a later read report initialized even when the app locale list
 * is empty.
 */
package app.language;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppLanguagePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set in onAttachedToEngine. onMethodCall uses it inside the try block, so a call made before
     * attachment ends as the APP_LANGUAGE_FAILED error reply.
     */
    public Context context;
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context applicationContext = binding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.context = applicationContext;
        MethodChannel methodChannel = new MethodChannel(
                binding.getBinaryMessenger(),
                "com.calrevan.shared/app_language"
        );
        this.channel = methodChannel;
        // Registering this instance routes every message on this channel to onMethodCall on this
        // object.
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            // Detaching before attaching throws here instead of silently skipping the unregister.
            throw null;
        }
        // Only the handler is cleared; the stored context stays in place.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");

        // 仅处理我们的两个接口，其他方法返回未实现
        if (!ArraysKt.asList(new String[]{"getAppLanguagePreference", "setAppLanguagePreference"}).contains(call.method)) {
            result.notImplemented();
            return;
        }

        // Android 13 以下没有 LocaleManager：读取返回 available=false，设置直接返回 true
        if (Build.VERSION.SDK_INT < 33) {
            Object payload;
            if (Intrinsics.areEqual(call.method, "getAppLanguagePreference")) {
                payload = MapsKt.mapOf(new Pair("available", Boolean.FALSE));
            } else {
                payload = Boolean.TRUE;
            }
            result.success(payload);
            return;
        }

        try {
            // An absent or null storeName falls back to the app_language preferences file, so get
            // and set must pass the same name to share the initialized flag.
            String storeName = (String) call.argument("storeName");
            if (storeName == null) {
                storeName = "app_language";
            }

            // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
            SharedPreferences prefs = this.context.getSharedPreferences(storeName, 0);
            LocaleManager localeManager = this.context.getSystemService(LocaleManager.class);

            if (Intrinsics.areEqual(call.method, "getAppLanguagePreference")) {
                // 查询当前应用语言
                LocaleList locales = localeManager.getApplicationLocales();
                Intrinsics.checkNotNullExpressionValue(locales, "getApplicationLocales(...)");

                Pair available = new Pair("available", Boolean.TRUE);
                // 无应用语言且未写入初始化标记时，视为未初始化
                Pair initialized = new Pair(
                        "initialized",
                        (!locales.isEmpty()) || prefs.getBoolean("platform_preference_initialized", false)
                );
                // An empty list reports "system"; otherwise only the first locale's tag is
                // returned, so a list of [fr-CA, en] yields "fr-CA".
                String pref = locales.isEmpty() ? "system" : locales.get(0).toLanguageTag();
                Pair prefPair = new Pair("preference", pref);

                // Collects every system locale tag by index; getSystemLocales() is called once for
                // the size and again for each element.
                IntRange range = RangesKt.until(0, localeManager.getSystemLocales().size());
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator it = range.iterator();
                while (it.hasNext()) {
                    int index = ((IntIterator) it).nextInt();
                    arrayList.add(localeManager.getSystemLocales().get(index).toLanguageTag());
                }
                Pair systemLanguages = new Pair("systemLanguages", arrayList);

                result.success(MapsKt.mapOf(available, initialized, prefPair, systemLanguages));
                return;
            } else {
                // 设置应用语言
                Object preferenceObj = call.argument("preference");
                if (preferenceObj == null) {
                    // The catch below turns this into the generic error reply; a non-String
                    // preference fails the cast on the next line and is reported the same way.
                    throw new IllegalArgumentException("Required value was null.");
                }
                String preference = (String) preferenceObj;

                if (!(preference.equals("system"))) {
                    // Accepts one subtag of 2 to 8 letters followed by any number of hyphen-joined
                    // subtags of 2 to 8 letters or digits, so "en-US" and "zh-Hant-TW" pass while
                    // "e" or "en_US" throw and end as the error reply.
                    Pattern pattern = Pattern.compile("[A-Za-z]{2,8}(-[A-Za-z0-9]{2,8})*");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                    Matcher matcher = pattern.matcher(preference);
                    if (!matcher.matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }

                // system 对应空列表；zh 设置为 zh-Hans
                LocaleList locales = preference.equals("system")
                        ? LocaleList.getEmptyLocaleList()
                        : LocaleList.forLanguageTags(preference.equals("zh") ? "zh-Hans" : preference);
                Intrinsics.checkNotNull(locales);

                LocaleList current = localeManager.getApplicationLocales();
                // Comparing first skips setApplicationLocales when the requested list is already
                // in effect; the flag below is written either way.
                if (!Intrinsics.areEqual(current, locales)) {
                    localeManager.setApplicationLocales(locales);
                }

                // commit() writes synchronously and returns false on failure, which becomes the
                // error reply, so a true result means the flag was stored.
                if (!prefs.edit().putBoolean("platform_preference_initialized", true).commit()) {
                    throw new IllegalStateException("Check failed.");
                }

                result.success(Boolean.TRUE);
                return;
            }
        } catch (Exception e) {
            // Every exception in the try, whether from bad arguments, a missing context or a
            // failed commit, yields the same code and message with no details.
            result.error("APP_LANGUAGE_FAILED", "Could not synchronize app language", null);
            return;
        }
    }
}
