/*
 * Runs one of four deferred jobs picked by kind, and reads owner and argument as a different type
 * for each job. Kind 3 looks up a ringtone's title, kind 4 lists calendar event instances for a
 * time range, kind 5 checks whether a task row still exists, and any other kind binds the widget
 * display store to a background scope. invoke returns the job's value as an Object, so the caller
 * must cast it to what its kind yields: a String or null, a List of maps, a Boolean, or the owner
 * string. Any exception from a job leaves invoke unchecked through sneakyThrow, so callers see the
 * original exception type.
 */
package app.http2;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.widget.CalendarPermissionHandler;
import app.widget.LocaleProvider;
import app.widget.ReminderPlugin;
import app.widget.SwitchFunction;
import app.widget.WidgetHelper;
import app.device.DeviceIdRingtoneManager;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract;

import io.flutter.plugin.common.MethodCall;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

// Deferred action whose behaviour is chosen by its kind.
public final class TaskRunner implements Function0 {
    /**
     * The object the job works on: a ReminderPlugin for kind 3, a CalendarPermissionHandler for
     * kinds 4 and 5, and a Context for every other kind.
     */
    public final Object owner;
    /**
     * The job's input, matching the kind: a ringtone URI string, a MethodCall, a task Uri, or a
     * JSONObject holding the background scope.
     */
    public final Object argument;
    public final int kind;

    /**
     * kind selects the case in invoke.
     */
    public TaskRunner(Object argument, Object argument2, int argument3) {
        // The arguments arrive as owner, argument, kind; nothing is checked here, and a wrong type
        // only fails when invoke casts it.
        this.kind = argument3;
        this.owner = argument;
        this.argument = argument2;
    }

    @Override
    public final Object invoke() {
        // Wrapping the whole switch lets checked exceptions, such as file and JSON errors, escape
        // invoke, which as a Function0 override declares none.
        try {
            int kind$1 = this.kind;
            switch (kind$1) {
                case 3:
                {
                    ReminderPlugin reminderPluginLambda = (ReminderPlugin)owner;
                    String ringtoneUri = (String)argument;
                    Object result;
                    try {
                        // If the ringtones field was never set, this throws instead of failing
                        // later on a null dereference.
                        DeviceIdRingtoneManager ringtoneManager = reminderPluginLambda.ringtones;
                        if (ringtoneManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("ringtones");
                            ringtoneManager = null;
                        }
                        Context ctx = (Context)ringtoneManager.context;
                        // A null or blank URI gives a null title without touching RingtoneManager.
                        if (ringtoneUri != null && !StringsKt.isBlank(ringtoneUri)) {
                            {
                                Object titleResult;
                                Object ringtoneResult;
                                Object uriResult;
                                try {
                                    // Each step's failure is captured and turned into null, so a
                                    // malformed URI, a missing ringtone or a failing title lookup
                                    // all end as a null title.
                                    uriResult = Uri.parse(ringtoneUri);
                                } catch (Throwable t) {
                                    uriResult = ResultKt.createFailure(t);
                                }
                                Uri parsed = (Uri)(uriResult instanceof Result.Failure ? null : uriResult);
                                if (parsed != null) {
                                    Uri uri = parsed;
                                    try {
                                        ringtoneResult = RingtoneManager.getRingtone((Context)ctx, (Uri)uri);
                                    } catch (Throwable t) {
                                        ringtoneResult = ResultKt.createFailure(t);
                                    }
                                    Ringtone ringtone = (Ringtone)(ringtoneResult instanceof Result.Failure ? null : ringtoneResult);
                                    if (ringtone != null) {
                                        Ringtone r = ringtone;
                                        titleResult = r.getTitle((Context)ctx);
                                    } else {
                                        titleResult = null;
                                    }
                                } else {
                                    titleResult = null;
                                }
                                result = titleResult;
                            }
                        } else {
                            result = null;
                        }
                    } catch (Throwable t) {
                        // Any other throwable, including the uninitialized ringtones error, is
                        // folded into a failure here, so case 3 answers null on every error and
                        // never throws.
                        result = ResultKt.createFailure(t);
                    }
                    return (String)((result instanceof Result.Failure) ? null : result);
                }
                case 4:
                {
                    CalendarPermissionHandler calPermHandler = (CalendarPermissionHandler)owner;
                    MethodCall call = (MethodCall)argument;
                    // start, end and calendarIds are all required; a missing one throws
                    // IllegalArgumentException, which reaches the caller through sneakyThrow.
                    Number startNum = (Number)call.argument("start");
                    if (startNum == null) {
                        throw new IllegalArgumentException();
                    }
                    long startMs = startNum.longValue();
                    Number endNum = (Number)call.argument("end");
                    if (endNum == null) {
                        throw new IllegalArgumentException();
                    }
                    long endMs = endNum.longValue();
                    List calendarIds = (List)call.argument("calendarIds");
                    if (calendarIds == null) {
                        throw new IllegalArgumentException();
                    }
                    // The range must not be empty: start 1000 with end 1000 fails here.
                    if (!(endMs > startMs)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // With no calendars there is nothing to query, so an immutable empty list
                    // comes back.
                    if (calendarIds.isEmpty()) {
                        return EmptyList.INSTANCE;
                    }
                    Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                    // Query instances from one day before the start to one day after the end.
                    ContentUris.appendId(builder, startMs - 86400000L);
                    // 86400000 ms is 24 hours. The wider window takes in all-day instances, whose
                    // times are stored at UTC midnight and can sit up to a day away from the
                    // device-local range; timed rows outside the real range are dropped in the
                    // loop below.
                    ContentUris.appendId(builder, endMs + 86400000L);
                    // The read calls below use these positions: 0 event_id, 1 calendar_id, 3
                    // begin, 4 end, 5 allDay, 6 location, 7 description.
                    String[] projection = {"event_id", "calendar_id", "title", "begin", "end", "allDay", "eventLocation", "description"};
                    String selection = "calendar_id IN (" + CollectionsKt.joinToString(calendarIds, ",", "", "", -1, "...", new SwitchFunction(0)) + ") AND deleted = 0 AND (eventStatus IS NULL OR eventStatus != 2)";
                    Locale locale = Locale.ROOT;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
                    // All-day dates are formatted in UTC, so each prints as its own calendar day
                    // whatever the device zone is.
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    ArrayList rows = new ArrayList();
                    Uri uri = builder.build();
                    Context ctx = calPermHandler.context;
                    String[] selectionArgs = (String[])calendarIds.toArray(new String[0]);
                    // The rows come back sorted by begin, and the result list keeps that order.
                    Cursor cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, "begin ASC");
                    // A null cursor means the provider could not answer; the job fails with
                    // IllegalStateException("provider_unavailable").
                    if (cursor == null) {
                        throw new IllegalStateException("provider_unavailable");
                    }
                    Closeable closeable = (Closeable)cursor;
                    try {
                        {
                            while (cursor.moveToNext()) {
                                long begin = cursor.getLong(3);
                                long finish = cursor.getLong(4);
                                boolean allDay = cursor.getInt(5) != 0;
                                // A timed instance is kept only if it overlaps [startMs, endMs).
                                // With start 1000 and end 2000, an instance from 2000 or one
                                // ending at 1000 is skipped, and one from 1500 to 2500 is kept.
                                // All-day rows skip this test, so every one in the widened window
                                // is kept.
                                if (!allDay && (begin >= endMs || finish <= startMs)) continue;
                                // Both ids are sent as decimal strings, not numbers.
                                Pair pair = new Pair("id", String.valueOf(cursor.getLong(0)));
                                Pair pair2 = new Pair("calendarId", String.valueOf(cursor.getLong(1)));
                                Pair pair3 = new Pair("title", cursor.getString(2));
                                // start and end are yyyy-MM-dd strings for all-day rows and
                                // epoch-millisecond Longs for timed rows, so the receiver must
                                // handle both types.
                                Pair pair4 = new Pair("start", allDay ? (Object)dateFormat.format(begin) : begin);
                                Object object = allDay ? dateFormat.format(finish) : finish;
                                Pair[] pairArray = new Pair[8];
                                pairArray[0] = pair;
                                pairArray[1] = pair2;
                                pairArray[2] = pair3;
                                pairArray[3] = pair4;
                                pairArray[4] = new Pair("end", object);
                                pairArray[5] = new Pair("allDay", allDay);
                                pairArray[6] = new Pair("location", cursor.getString(6));
                                pairArray[7] = new Pair("notes", cursor.getString(7));
                                rows.add(MapsKt.mapOf(pairArray));
                            }
                        }
                    } catch (Throwable t) {
                        // On a failure the cursor is closed with the error attached and the error
                        // is rethrown; on success it is closed after the loop.
                        try {
                            throw t;
                        } finally {
                            CloseableKt.closeFinally(closeable, t);
                        }
                    }
                    closeable.close();
                    return rows;
                }
                case 5:
                {
                    CalendarPermissionHandler calPermHandler = (CalendarPermissionHandler)owner;
                    Uri taskUri = (Uri)argument;
                    Context ctx = calPermHandler.context;
                    String[] projection = {"_id"};
                    // Only a row at this URI that is not marked deleted counts.
                    Cursor cursor = ctx.getContentResolver().query(taskUri, projection, "deleted = 0", null, null);
                    Object alone;
                    if (cursor != null) {
                        Closeable closeable = (Closeable)cursor;
                        try {
                            Cursor c = (Cursor)closeable;
                            // moveToFirst is true when at least one row matched, so the Boolean
                            // says whether the task still exists.
                            boolean moved = c.moveToFirst();
                            alone = moved;
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(closeable, e);
                            }
                        }
                        closeable.close();
                    } else {
                        // When there is no cursor, the task is reported as missing.
                        alone = Boolean.FALSE;
                    }
                    return alone;
                }
                case 6:
                default:
                {
                    Context ctx = (Context)owner;
                    JSONObject backgroundScope = (JSONObject)argument;
                    JSONObject display = WidgetHelper.loadDisplay(ctx);
                    // If the stored display belongs to another scope, the encrypted credentials
                    // are deleted and the display is reset with a blank owner, a revision one
                    // higher and the app language. For example, revision 4 becomes 5, and a
                    // missing revision becomes 1 because optLong defaults to 0.
                    if (!Intrinsics.areEqual(display.optString("scope"), backgroundScope.getString("scope"))) {
                        WidgetHelper.getWidgetFile(ctx, "credentials.enc").delete();
                        JSONObject fresh = new JSONObject().put("owner", "")
                                .put("revision", display.optLong("revision") + 1L)
                                .put("language", LocaleProvider.resolveAppLanguage(ctx));
                        Intrinsics.checkNotNullExpressionValue(fresh, "put(...)");
                        WidgetHelper.saveDisplay(ctx, fresh);
                    }
                    // The installation record must exist and be readable; a missing file throws
                    // FileNotFoundException out of invoke.
                    File installationFile = new File(ctx.getNoBackupFilesDir(), "reminder_installation_security/installation-v1.json");
                    Charset charset = Charsets.UTF_8;
                    FileInputStream stream = new FileInputStream(installationFile);
                    InputStreamReader reader = new InputStreamReader(stream, charset);
                    String installationText;
                    try {
                        installationText = TextStreamsKt.readText(reader);
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            CloseableKt.closeFinally(reader, t);
                        }
                    }
                    reader.close();
                    JSONObject installation = new JSONObject(installationText);
                    // The record must be ready and its id must match the scope's installationId.
                    // Otherwise nothing further is written: no endpoint or owner is stored.
                    if (!installation.getBoolean("ready") || !Intrinsics.areEqual(installation.getString("id"), backgroundScope.getString("installationId"))) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    String baseUrl = backgroundScope.getString("baseUrl");
                    Intrinsics.checkNotNullExpressionValue(baseUrl, "getString(...)");
                    String serviceDomain = backgroundScope.getString("serviceDomain");
                    Intrinsics.checkNotNullExpressionValue(serviceDomain, "getString(...)");
                    String environment = backgroundScope.getString("environment");
                    Intrinsics.checkNotNullExpressionValue(environment, "getString(...)");
                    // The endpoint is checked before any of its fields are stored.
                    WidgetHelper.validateEndpoint(ctx, baseUrl, serviceDomain, environment);
                    // The display is read again, so it reflects the reset above when the scope
                    // changed.
                    JSONObject display2 = WidgetHelper.loadDisplay(ctx);
                    display2.put("scope", backgroundScope.getString("scope"));
                    String scope = display2.optString("owner");
                    Intrinsics.checkNotNullExpressionValue(scope, "optString(...)");
                    // An owner is made only when the stored one is blank: the scope, "|" and a
                    // random UUID. The same scope keeps its owner across calls, and a new scope
                    // gets a new one.
                    if (scope.length() == 0) {
                        display2.put("owner", backgroundScope.getString("scope") + "|" + UUID.randomUUID());
                    }
                    display2.put("baseUrl", backgroundScope.getString("baseUrl"));
                    display2.put("serviceDomain", backgroundScope.getString("serviceDomain"));
                    display2.put("environment", backgroundScope.getString("environment"));
                    // The language falls back to "en" when the scope carries none.
                    JSONObject display3 = display2.put("language", backgroundScope.optString("language", "en"));
                    WidgetHelper.saveDisplay(ctx, display3);
                    // The owner is returned whether it was kept or newly made.
                    return display3.getString("owner");
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)" so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
