/*
 * Decides whether the user has agreed to the privacy policy at version 2, and records that
 * decision. isPrivacyAgreed reads the privacy_authorization file first and falls back to the
 * FlutterSharedPreferences file only if the first does not prove consent. savePrivacyConsent
 * writes only to privacy_authorization. INSTANCE is a stateless shared handle.
 */
package app.platform;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取原生 {@code privacy_authorization} 与 Dart 写入的 {@code FlutterSharedPreferences}：键 {@code privacy_agreed} / {@code privacy_consent_policy_version}。
 *
 * <p>须同时满足已同意标记与协议版本号 2。
 */
public final class PrivacyConsent {
    private PrivacyConsent() {
    }

    public static final int CURRENT_POLICY_VERSION = 2;
    public static final int INITIAL_POLICY_VERSION = 1;
    public static final String PRIVACY_PREFS_NAME = "privacy_authorization";
    public static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    public static final String KEY_POLICY_VERSION = "policy_version";
    public static final String FLUTTER_PREFS_NAME = "FlutterSharedPreferences";
    public static final String FLUTTER_KEY_PRIVACY_AGREED = "flutter.privacy_agreed";
    public static final String FLUTTER_KEY_POLICY_VERSION =
            "flutter.privacy_consent_policy_version";
    public static final PrivacyConsent INSTANCE = new PrivacyConsent();

    public boolean isPrivacyAgreed(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences privacyAuthorization =
                app.getSharedPreferences(PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing version key becomes null rather than getInt's default, so an absent version
        // never counts as current.
        Integer storedVersion = privacyAuthorization.contains(KEY_POLICY_VERSION)
                ? privacyAuthorization.getInt(KEY_POLICY_VERSION, 0)
                : null;
        if (privacyAuthorization.getBoolean(KEY_PRIVACY_AGREED, false)
                && isCurrentPolicyVersion(storedVersion)) {
            return true;
        }
        SharedPreferences flutterPrefs = app.getSharedPreferences(FLUTTER_PREFS_NAME, Context.MODE_PRIVATE);
        if (!flutterPrefs.getBoolean(FLUTTER_KEY_PRIVACY_AGREED, false)) {
            return false;
        }
        // The value is read through getAll and accepted as any Number, so the check works whether
        // it was stored as int or long, where getInt would throw on a long. For example, agreed
        // true with 2L returns true, and with 1 it returns false.
        Object raw = flutterPrefs.getAll().get(FLUTTER_KEY_POLICY_VERSION);
        Integer version = null;
        if (raw instanceof Number) {
            version = ((Number) raw).intValue();
        }
        return isCurrentPolicyVersion(version);
    }

    public boolean isCurrentPolicyVersion(Integer version) {
        return version != null && version == CURRENT_POLICY_VERSION;
    }

    /**
     * 保存隐私同意结果。
     *
     * <p>同意态必须保存当前协议版本；未同意态可以只清除同意。
     */
    public boolean savePrivacyConsent(Context context, boolean agreed, Integer policyVersion) {
        // A null version means the current one. Agreeing with any other version, such as 1,
        // returns false and writes nothing. Declining stores agreed as false and leaves any stored
        // version untouched. commit writes synchronously, and its result is returned.
        int policyVersionToWrite = policyVersion != null ? policyVersion : CURRENT_POLICY_VERSION;
        if (agreed && policyVersionToWrite != CURRENT_POLICY_VERSION) {
            return false;
        }
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PRIVACY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_PRIVACY_AGREED, agreed);
        if (agreed) {
            editor.putInt(KEY_POLICY_VERSION, policyVersionToWrite);
        }
        return editor.commit();
    }
}
