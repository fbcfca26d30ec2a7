/*
 * Turns QQ SDK authorization callbacks into one reply on the Flutter call that the plugin stores
 * as pendingResult. Each callback takes that result and nulls the field before replying, so only
 * the first callback per authorization answers and later ones return early. onComplete parses the
 * response into a JSONObject and pushes a complete token, expiry and openid into the SDK. It then
 * prefers the SDK's stored token and openid, and replies with a map or INVALID_AUTH_RESPONSE.
 * onError and onCancel reply with AUTH_FAILED and CANCELLED.
 */
package qq.auth;

import kotlin.ResultKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

public final class QqAuthListener implements IUiListener {
    /**
     * Plugin whose tencent and pendingResult fields this listener reads; the listener clears
     * pendingResult itself before replying.
     */
    public final QqOpenSdkPlugin owner;

    public QqAuthListener(QqOpenSdkPlugin owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        MethodChannel.Result pendingResult = owner.pendingResult;
        if (pendingResult == null) {
            return;
        }
        owner.pendingResult = null;
        pendingResult.error("CANCELLED", "QQ authorization cancelled.", null);
    }

    @Override
    public void onComplete(Object rawValue) {
        Tencent tencent = owner.tencent;
        MethodChannel.Result pendingResult = owner.pendingResult;
        if (pendingResult == null) {
            return;
        }
        owner.pendingResult = null;

        // Only a JSONObject or a String is parsed; any other value, including null, leaves json
        // null and ends in INVALID_AUTH_RESPONSE unless the SDK already holds a token and openid.
        JSONObject json = null;
        if (rawValue instanceof JSONObject) {
            json = (JSONObject) rawValue;
        } else if (rawValue instanceof String) {
            Object parsed;
            try {
                parsed = new JSONObject((String) rawValue);
            } catch (Throwable e) {
                parsed = ResultKt.createFailure(e);
            }
            // A parse result that is a Result.Failure leaves json null.
            json = parsed instanceof Result.Failure ? null : (JSONObject) parsed;
        }

        // optString gives an empty string for a missing key, so these values are null only when
        // json is null.
        String accessToken = json != null ? json.optString("access_token") : null;
        if (accessToken == null) {
            accessToken = "";
        }

        String expiresInRaw = json != null ? json.optString("expires_in") : null;
        if (expiresInRaw == null) {
            expiresInRaw = "";
        }

        String openId = json != null ? json.optString("openid") : null;
        if (openId == null) {
            openId = "";
        }

        // The SDK session is updated only when all three fields are present, so a partial response
        // leaves earlier SDK values in place.
        if (tencent != null && !accessToken.isEmpty() && !expiresInRaw.isEmpty() && !openId.isEmpty()) {
            tencent.setAccessToken(accessToken, expiresInRaw);
            tencent.setOpenId(openId);
        }

        // A non-empty token or openid held by the SDK replaces the parsed one.
        if (tencent != null) {
            String tokenFromSdk = tencent.getAccessToken();
            if (tokenFromSdk != null && !tokenFromSdk.isEmpty()) {
                accessToken = tokenFromSdk;
            }
        }

        if (tencent != null) {
            String openIdFromSdk = tencent.getOpenId();
            if (openIdFromSdk != null && !openIdFromSdk.isEmpty()) {
                openId = openIdFromSdk;
            }
        }

        // The SDK's expiry is used only when toLongOrNull gives null and the SDK value is positive.
        // Otherwise expiresIn is sent as null.
        Long expiresInSeconds = StringsKt.toLongOrNull(expiresInRaw);
        if (expiresInSeconds == null && tencent != null) {
            long expiresIn = tencent.getExpiresIn();
            if (expiresIn > 0) {
                expiresInSeconds = expiresIn;
            }
        }

        if (accessToken == null || accessToken.isEmpty() || openId == null || openId.isEmpty()) {
            pendingResult.error("INVALID_AUTH_RESPONSE", "QQ authorization succeeded but missing access token or openId.",
                    json != null ? json.toString() : null);
            return;
        }

        // expiresIn is narrowed to int: an expires_in of "7776000" is sent as 7776000, while a
        // missing value with no positive SDK expiry is sent as null.
        pendingResult.success(MapsKt.mapOf(
                new Pair("accessToken", accessToken),
                new Pair("openId", openId),
                new Pair("expiresIn", expiresInSeconds != null ? Integer.valueOf((int) expiresInSeconds.longValue()) : null)
        ));
    }

    @Override
    public void onError(UiError error) {
        MethodChannel.Result pendingResult = owner.pendingResult;
        if (pendingResult == null) {
            return;
        }
        owner.pendingResult = null;
        String message = "QQ authorization failed.";
        // The message prefers errorDetail, then errorMessage, then the default text; the details
        // map always carries all three error fields, each null when error is null.
        if (error != null && error.errorDetail != null) {
            message = error.errorDetail;
        } else if (error != null && error.errorMessage != null) {
            message = error.errorMessage;
        }
        pendingResult.error("AUTH_FAILED", message, MapsKt.mapOf(
                new Pair("errorCode", error != null ? Integer.valueOf(error.errorCode) : null),
                new Pair("errorMessage", error != null ? error.errorMessage : null),
                new Pair("errorDetail", error != null ? error.errorDetail : null)
        ));
    }

    /**
     * Warnings leave pendingResult set, so the call keeps waiting for another callback.
     */
    @Override
    public void onWarning(int ignoredCode) {
    }
}
