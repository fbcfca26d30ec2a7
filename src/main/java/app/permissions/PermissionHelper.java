/*
 * Turns taps on reminder notifications into ring stops, builds and checks the per-account owner
 * key that guards those stops, and makes the broadcast intents that stop or dismiss a ring. The
 * key is CN or GLOBAL and a positive user id joined by a colon. setAlarmOwner stores it under
 * "owner" in the "local_alarm_ring_control" preferences. handleNotificationTap compares a tapped
 * route's key with that stored value and with the live LocalAlarmRingService.instance, so an
 * acknowledge tap stops nothing until a matching owner has been stored.
 */
package app.permissions;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calrevan.reminder_app.LocalAlarmRingReceiver;
import com.calrevan.reminder_app.LocalAlarmRingService;

import java.util.regex.Pattern;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import alarmring.LocalReminderTest;

public final class PermissionHelper {
    public static void handleNotificationTap(Context context, Intent intent) {
        boolean stopped;
        Intrinsics.checkNotNullParameter(context, "context");
        if (!Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.VIEW")) {
            return;
        }
        Uri data = intent.getData();
        if (data == null || !Intrinsics.areEqual(data.getScheme(), "reminder") || !Intrinsics.areEqual(data.getHost(), "notification-tap")) {
            return;
        }
        String queryParameter = data.getQueryParameter("alarmRingToken");
        // A blank token is treated as absent, so the acknowledgeRing branch runs
        // instead.
        if (queryParameter == null || StringsKt.isBlank(queryParameter)) {
            queryParameter = null;
        }
        if (queryParameter != null) {
            stopped = LocalReminderTest.dismissRingForToken(queryParameter, "notification_tap");
        } else {
            if (!Intrinsics.areEqual(data.getQueryParameter("acknowledgeRing"), "true")) {
                return;
            }
            // For targetRoute {"domain":"CN","userId":42} the key is "CN:42"; it must equal the
            // stored owner, or the tap is ignored without touching the service.
            String alarmOwnerKey = buildOwnerKey(data.getQueryParameter("targetRoute"));
            if (alarmOwnerKey != null && alarmOwnerKey.equals(context.getSharedPreferences("local_alarm_ring_control", 0).getString("owner", null))) {
                LocalAlarmRingService activeService = LocalAlarmRingService.instance;

                // The ring must be playing rather than idle, and must be owned by the same key.
                stopped = activeService != null && !activeService.idle && Intrinsics.areEqual(activeService.owner, alarmOwnerKey);
                if (stopped) {
                    LocalAlarmRingService.stopWithReason(activeService, "notification_tap", 1);
                }
            } else {
                stopped = false;
            }
        }
        String source = queryParameter != null ? "ring_body" : "reminder_body";
        LocalReminderTest.diagnosticsInstance.recordDiagnosticEvent(context, "interaction", source + ":" + (stopped ? "stopped" : "ignored"), 0);
    }

    /**
     * Parses a JSON route into "domain:userId", so {"domain":"GLOBAL","userId":7} gives
     * "GLOBAL:7". Null or unparsable input is caught and gives null. So does a domain other than
     * exactly CN or GLOBAL, or a missing or non-positive userId, which optLong reads as 0.
     */
    public static String buildOwnerKey(String domain) {
        Object result;
        try {
            JSONObject object = new JSONObject(domain == null ? "" : domain);
            String routeDomain = object.optString("domain");
            long userId = object.optLong("userId", 0L);
            if (SetsKt.setOf("CN", "GLOBAL").contains(routeDomain) && userId > 0L) {
                result = routeDomain + ":" + userId;
            } else {
                result = null;
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        // A failure result yields no key.
        return (String) (!(result instanceof Result.Failure) ? result : null);
    }

    public static PendingIntent createAlarmControlIntent(LocalAlarmRingService localAlarmRingService, String token, boolean dismiss) {
        Intrinsics.checkNotNullParameter(token, "token");
        Intent intent = new Intent(localAlarmRingService, LocalAlarmRingReceiver.class);
        intent.setAction(dismiss ? "com.calrevan.reminder_app.local_alarm_ring.DISMISS" : "com.calrevan.reminder_app.local_alarm_ring.STOP");
        // The token sits in the data URI, and the action and data both take part in Intent
        // equality. Intents for different tokens or actions therefore get separate PendingIntents
        // despite sharing request code 0.
        intent.setData(new Uri.Builder().scheme("reminder-alarm-control").authority("ring").appendPath(token).build());
        PendingIntent broadcast = PendingIntent.getBroadcast(localAlarmRingService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(broadcast, "getBroadcast(...)");
        return broadcast;
    }

    public static void setAlarmOwner(Context context, String owner) {
        String ownerKey;
        Intrinsics.checkNotNullParameter(context, "context");
        if (owner != null) {
            // Accepts only buildOwnerKey's format with no leading zero: "CN:42" passes, while
            // "CN:042", "GLOBAL:0" and "cn:42" become null. Storing null removes the key.
            Pattern patternCompile = Pattern.compile("(CN|GLOBAL):[1-9][0-9]*");
            Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
            ownerKey = patternCompile.matcher(owner).matches() ? owner : null;
        } else {
            ownerKey = null;
        }
        // commit writes synchronously, so later taps compare against the new owner; a failed write
        // throws.
        if (!context.getSharedPreferences("local_alarm_ring_control", 0).edit().putString("owner", ownerKey).commit()) {
            throw new IllegalStateException("Check failed.");
        }
        LocalAlarmRingService activeService = LocalAlarmRingService.instance;

        if (activeService != null) {
            // A ring that belongs to another account is stopped.
            LocalAlarmRingService serviceToStop = null;
            // A playing ring whose owner differs from the key just stored is stopped, so clearing
            // the owner stops a ring that had one.
            if (!activeService.idle && !Intrinsics.areEqual(activeService.owner, ownerKey)) {
                serviceToStop = activeService;
            }
            if (serviceToStop != null) {
                LocalAlarmRingService.stopWithReason(serviceToStop, "account_changed", 1);
            }
        }
    }
}
