/*
 * Picks which supported language the app's text uses and applies it to strings and notification
 * channels. saveLanguagePreference stores the choice in a private SharedPreferences file, together
 * with a signature of the platform's app and system locale lists. resolveAppLanguage reads those
 * entries, and on API 33 and later it compares the signature to tell whether the platform locales
 * changed since the save. mapAppLanguageCode turns a platform Locale into an app code and
 * separates Traditional from Simplified Chinese. getLocalizedString and updateChannelText look
 * strings up in a configuration context set to the resolved language, not the device's own locale.
 */
package app.widget;

import android.app.LocaleManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Build;
import android.os.LocaleList;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class LocaleProvider {
    /**
     * Every value resolveAppLanguage returns is in this set, and a stored language or fallback
     * outside it is ignored.
     */
    public static final Set SUPPORTED_LANGUAGES = SetsKt.setOf(new String[]{"zh", "en", "es", "ja", "de", "fr", "ko", "pt", "zh-Hant"});

    /**
     * Tries, in order: a complete saved preference, then per-app or system platform locales, then
     * the stored language, then system locales, and last a manifest default.
     */
    public static String resolveAppLanguage(Context context) {
        LocaleList systemLocales;
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = context.getSharedPreferences("reminder_native_locale", 0);
        String language = prefs.getString("language", null);
        String uiPreference = prefs.getString("ui_language_preference", null);
        Set set = SUPPORTED_LANGUAGES;
        // A complete saved preference needs both a UI preference and a supported stored language.
        if (uiPreference != null && language != null && set.contains(language)) {
            // A missing or unsupported fallback is replaced by the stored language, so the
            // fallback is always a supported code.
            String fallback = prefs.getString("ui_language_fallback", null);
            if (fallback != null) {
                if (!set.contains(fallback)) {
                    fallback = null;
                }
                fallback = fallback == null ? language : fallback;
            } else {
                fallback = language;
            }
            // Below API 33 there is no LocaleManager. A "system" preference scans the
            // configuration locales, and any explicit preference returns the stored language as it
            // is.
            if (Build.VERSION.SDK_INT < 33) {
                if (uiPreference.equals("system")) {
                    LocaleList locales = context.getResources().getConfiguration().getLocales();
                    Intrinsics.checkNotNullExpressionValue(locales, "getLocales(...)");
                    int size = locales.size();
                    for (int i = 0; i < size; i++) {
                        Locale locale = locales.get(i);
                        Intrinsics.checkNotNullExpressionValue(locale, "get(...)");
                        String code = LocaleProvider.mapAppLanguageCode(locale);
                        if (set.contains(code)) {
                            return code;
                        }
                    }
                    return fallback;
                }
                return language;
            }
            LocaleManager localeManager = context.getSystemService(LocaleManager.class);
            // While the platform locale lists still match the signature saved with the preference,
            // the saved language stays valid. Example: empty app locales and system en-US,fr-FR at
            // save time give "|en-US,fr-FR"; if the user then adds a system locale the strings
            // differ and resolution runs again.
            if (Intrinsics.areEqual(prefs.getString("resolved_platform_signature", null), LocaleProvider.platformLocaleSignature(context))) {
                return language;
            }
            // Per-app locales, when set, take precedence over the system list.
            if (!localeManager.getApplicationLocales().isEmpty()) {
                systemLocales = localeManager.getApplicationLocales();
            } else {
                systemLocales = localeManager.getSystemLocales();
            }
            Intrinsics.checkNotNull(systemLocales);
            int size = systemLocales.size();
            for (int i = 0; i < size; i++) {
                Locale locale = systemLocales.get(i);
                Intrinsics.checkNotNullExpressionValue(locale, "get(...)");
                String code = LocaleProvider.mapAppLanguageCode(locale);
                if (set.contains(code)) {
                    return code;
                }
            }
            // No platform locale mapped to a supported code, so the checked fallback is used.
            return fallback;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            LocaleManager localeManager = context.getSystemService(LocaleManager.class);
            // Without a complete saved preference on API 33 and later, a supported stored language
            // still wins while the signature matches.
            if (language != null && set.contains(language) && Intrinsics.areEqual(prefs.getString("resolved_platform_signature", null), LocaleProvider.platformLocaleSignature(context))) {
                return language;
            }
            if (!localeManager.getApplicationLocales().isEmpty()) {
                // Only the first per-app locale is tried; if it maps to an unsupported code,
                // resolution goes on below instead of trying the others.
                Locale locale = localeManager.getApplicationLocales().get(0);
                Intrinsics.checkNotNullExpressionValue(locale, "get(...)");
                String code = LocaleProvider.mapAppLanguageCode(locale);
                if (set.contains(code)) {
                    return code;
                }
            } else if (prefs.getBoolean("platform_preference_initialized", false)) {
                int size = localeManager.getSystemLocales().size();
                for (int i = 0; i < size; i++) {
                    Locale locale = localeManager.getSystemLocales().get(i);
                    Intrinsics.checkNotNullExpressionValue(locale, "get(...)");
                    String code = LocaleProvider.mapAppLanguageCode(locale);
                    if (set.contains(code)) {
                        return code;
                    }
                }
            }
        }
        // Reached before API 33 without a complete preference, or when the platform checks above
        // found nothing supported.
        if (language != null && set.contains(language)) {
            return language;
        }
        // Scan of the system locales in order before falling back to the manifest default.
        if (Build.VERSION.SDK_INT >= 33) {
            systemLocales = context.getSystemService(LocaleManager.class).getSystemLocales();
        } else {
            systemLocales = context.getResources().getConfiguration().getLocales();
        }
        Intrinsics.checkNotNull(systemLocales);
        int size = systemLocales.size();
        for (int i = 0; i < size; i++) {
            Locale locale = systemLocales.get(i);
            Intrinsics.checkNotNullExpressionValue(locale, "get(...)");
            String code = LocaleProvider.mapAppLanguageCode(locale);
            if (set.contains(code)) {
                return code;
            }
        }
        BaseBundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for the app's own package is rethrown unchecked.
            throw sneakyThrow(e);
        }
        String defaultLanguage = metaData != null ? metaData.getString("com.calrevan.reminder_native.default_language") : null;
        // Any manifest value other than zh, including a missing one, gives en.
        return Intrinsics.areEqual(defaultLanguage, "zh") ? "zh" : "en";
    }

    /**
     * Examples: zh-TW with no script gives zh-Hant, zh-Hant-CN gives zh-Hant, zh-Hans-TW gives zh,
     * and zh-CN gives zh. Other languages return only the language part, so pt-BR becomes pt.
     */
    public static String mapAppLanguageCode(Locale locale) {
        if (Intrinsics.areEqual(locale.getLanguage(), "zh")) {
            if (!Intrinsics.areEqual(locale.getScript(), "Hant")) {
                String script = locale.getScript();
                Intrinsics.checkNotNullExpressionValue(script, "getScript(...)");
                if (script.length() != 0 || !SetsKt.setOf(new String[]{"TW", "HK", "MO"}).contains(locale.getCountry())) {
                    String language = locale.getLanguage();
                    Intrinsics.checkNotNullExpressionValue(language, "getLanguage(...)");
                    return language;
                }
            }
            return "zh-Hant";
        }
        String language2 = locale.getLanguage();
        Intrinsics.checkNotNullExpressionValue(language2, "getLanguage(...)");
        return language2;
    }

    /**
     * Gives an empty string below API 33; otherwise it joins the app locale tags and the system
     * locale tags with a bar.
     */
    public static String platformLocaleSignature(Context context) {
        if (Build.VERSION.SDK_INT < 33) {
            return "";
        }
        LocaleManager localeManager = context.getSystemService(LocaleManager.class);
        return localeManager.getApplicationLocales().toLanguageTags() + "|" + localeManager.getSystemLocales().toLanguageTags();
    }

    /**
     * Sets an existing notification channel's name and description in the resolved app language.
     * It does nothing below API 26, or when the manager or the channel is missing.
     * createNotificationChannel on an existing id updates its name and description.
     */
    public static void updateChannelText(Context context, String channelId, int nameRes, int descriptionRes) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel == null) {
            return;
        }
        notificationChannel.setName(getLocalizedString(context, nameRes, new Object[0]));
        notificationChannel.setDescription(getLocalizedString(context, descriptionRes, new Object[0]));
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * All three codes are checked against the supported set before anything is written, and the UI
     * preference may also be "system".
     */
    public static void saveLanguagePreference(Context context, String appLanguage, String uiLanguagePreference, String resolvedFallbackLanguage) {
        Intrinsics.checkNotNullParameter(context, "context");
        Set set = SUPPORTED_LANGUAGES;
        if (!set.contains(appLanguage)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!uiLanguagePreference.equals("system") && !set.contains(uiLanguagePreference)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!set.contains(resolvedFallbackLanguage)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        SharedPreferences prefs = context.getSharedPreferences("reminder_native_locale", 0);
        // commit writes synchronously and returns whether it succeeded, which the check below
        // needs. The current platform signature is stored with the choice so that later resolution
        // can detect locale changes.
        boolean committed = prefs.edit().putString("language", appLanguage).putString("ui_language_preference", uiLanguagePreference).putString("ui_language_fallback", resolvedFallbackLanguage).putString("resolved_platform_signature", LocaleProvider.platformLocaleSignature(context)).commit();
        if (!committed) {
            throw new IllegalStateException("Could not persist resolved app language");
        }
    }

    public static String getLocalizedString(Context context, int resId, Object... formatArgs) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Copies the configuration so the context's own resources keep their locale, then replaces
        // only the locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(context)));
        // Each call resolves the language again and builds a new configuration context before
        // formatting the string.
        String string = context.createConfigurationContext(configuration).getString(resId, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    // Rethrows any throwable unchecked, so checked errors pass through undeclared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
