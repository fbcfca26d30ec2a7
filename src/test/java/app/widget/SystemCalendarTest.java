/*
 * Tests the system_calendar method channel and the system_calendar_changes event stream against
 * the calendar provider that DartSide registers. consented() builds a DartSide and records privacy
 * consent, and insert() writes rows through the content resolver and returns their new ids. The
 * tests move through the permission states: refused without READ_CALENDAR, requested and answered
 * through the activity's permission result, then granted through the shadow application. With
 * permission, rows inserted here are read back through listCalendars, queryEvents, eventExists and
 * openEvent, and a later insert yields one change event on the stream.
 */
package app.widget;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;

import com.calrevan.reminder_app.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The system_calendar channel and its change events, over the host's calendar provider. */
@RunWith(RobolectricTestRunner.class)
public class SystemCalendarTest {
    private static final String CALENDAR = "com.calrevan.reminder_app/system_calendar";
    private static final String CHANGES = "com.calrevan.reminder_app/system_calendar_changes";
    /**
     * One hour in milliseconds; event times below are offsets from a fixed start.
     */
    private static final long HOUR = 3_600_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts from a consented DartSide, so consent is never the reason a call is
     * refused.
     */
    private DartSide consented() {
        DartSide dart = new DartSide();
        dart.call("com.calrevan.reminder_app/privacy_authorization", "setPrivacyAgreed", args("agreed", true));
        return dart;
    }

    /**
     * Arguments are key, value pairs. Long and Integer values keep their type; any other value is
     * cast to String, so it must be a String or null.
     */
    private long insert(Uri uri, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Long) {
                values.put((String) keysAndValues[i], (Long) value);
            } else if (value instanceof Integer) {
                values.put((String) keysAndValues[i], (Integer) value);
            } else {
                values.put((String) keysAndValues[i], (String) value);
            }
        }
        // The URI returned by insert ends in the new row's id, which is parsed and returned.
        return Long.parseLong(app.getContentResolver().insert(uri, values).getLastPathSegment());
    }

    @Test
    public void withoutPermissionTheStreamAndQueriesAreRefused() {
        DartSide dart = consented();
        // Listening without the permission sends an error on the stream.
        dart.call(CHANGES, "listen", null);
        // The first recorded message is that error, with its code and message.
        assertEquals(CHANGES + " error \"PERMISSION_REQUIRED: permission_required\"", dart.dart.received.get(0));
        // A query fails with the same code.
        assertEquals("PERMISSION_REQUIRED", dart.call(CALENDAR, "listCalendars", null).errorCode);
    }

    @Test
    public void permissionRequestAnswersNotDeterminedThenDeniedThenGranted() {
        DartSide dart = consented();
        // Before any request the status is notDetermined.
        assertEquals("notDetermined", dart.call(CALENDAR, "getPermissionStatus", null).value);

        // invoke, unlike call, returns at once; this reply stays pending until the permission
        // result is delivered.
        io.flutter.embedding.engine.dart.DartExecutor.Reply denied = dart.dart.invoke(CALENDAR, "requestPermission", null);
        // This call idles the main looper so the request reaches the activity before its requested
        // permissions are inspected.
        dart.call(CALENDAR, "getPermissionStatus", null);
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR),
                Arrays.asList(shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions));
        // Delivering the denial completes the earlier reply with 'denied', and the status stays
        // denied afterwards.
        dart.activity.onRequestPermissionsResult(19431, new String[] {Manifest.permission.READ_CALENDAR},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("denied", denied.value);
        assertEquals("denied", dart.call(CALENDAR, "getPermissionStatus", null).value);

        // Once the permission is granted, requestPermission answers granted directly through call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        assertEquals("granted", dart.call(CALENDAR, "requestPermission", null).value);
        assertEquals("granted", dart.call(CALENDAR, "getPermissionStatus", null).value);
    }

    @Test
    public void calendarsEventsAndChangesAreReadWithPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        DartSide dart = consented();
        // Three calendars: Work on a synced account with a colour, Phone with only an account
        // name, and Holidays on Work's account with access level 100.
        long google = insert(CalendarContract.Calendars.CONTENT_URI, "calendar_displayName", "Work",
                "account_type", "com.google", "account_name", "a@example.com", "calendar_color", 0xFF3366CC);
        insert(CalendarContract.Calendars.CONTENT_URI, "calendar_displayName", "Phone", "account_name", "phone");
        insert(CalendarContract.Calendars.CONTENT_URI, "calendar_displayName", "Holidays", "account_type", "com.google",
                "account_name", "a@example.com", "calendar_access_level", 100);
        long start = 1_800_000_000_000L;
        long standup = insert(CalendarContract.Events.CONTENT_URI, "calendar_id", google, "title", "Stand-up",
                "dtstart", start + HOUR, "dtend", start + 2 * HOUR, "eventLocation", "Room 4");
        insert(CalendarContract.Events.CONTENT_URI, "calendar_id", google, "title", "Later", "dtstart", start + 30 * HOUR,
                "dtend", start + 31 * HOUR);
        insert(CalendarContract.Events.CONTENT_URI, "calendar_id", google, "title", "Cancelled", "dtstart", start + HOUR,
                "dtend", start + 2 * HOUR, "eventStatus", 2);

        // Only two come back, so Holidays is left out.
        List<?> calendars = (List<?>) dart.call(CALENDAR, "listCalendars", null).value;
        assertEquals(2, calendars.size());
        // Work comes first with its account's source label; Phone is labelled local with
        // sourceIndex 2.
        Map<?, ?> work = (Map<?, ?>) calendars.get(0);
        assertEquals("Work", work.get("name"));
        assertEquals("Google", work.get("source"));
        assertEquals("local", ((Map<?, ?>) calendars.get(1)).get("source"));
        assertEquals(2, ((Map<?, ?>) calendars.get(1)).get("sourceIndex"));

        // The window runs from start to start+24h. Stand-up at start+1h is in and Later at
        // start+30h is out. Cancelled has the same hours as Stand-up but eventStatus 2 and is also
        // left out, which leaves one event.
        List<?> events = (List<?>) dart.call(CALENDAR, "queryEvents", args("start", start, "end", start + 24 * HOUR,
                "calendarIds", Arrays.asList(String.valueOf(google)))).value;
        assertEquals(1, events.size());
        Map<?, ?> event = (Map<?, ?>) events.get(0);
        assertEquals("Stand-up", event.get("title"));
        assertEquals(start + HOUR, event.get("start"));
        assertEquals("Room 4", event.get("location"));
        // An empty window, with end equal to start, is refused with UNAVAILABLE.
        assertEquals("UNAVAILABLE", dart.call(CALENDAR, "queryEvents", args("start", start, "end", start,
                "calendarIds", Arrays.asList(String.valueOf(google)))).errorCode);

        assertEquals(true, dart.call(CALENDAR, "eventExists", args("eventId", String.valueOf(standup))).value);
        // openEvent starts an activity whose data is the event's content URI.
        assertEquals(true, dart.call(CALENDAR, "openEvent", args("eventId", String.valueOf(standup))).value);
        assertEquals(CalendarContract.Events.CONTENT_URI + "/" + standup,
                shadowOf(dart.activity).getNextStartedActivity().getDataString());
        // The row is flagged deleted, not removed, and both eventExists and openEvent then answer
        // false.
        app.getContentResolver().update(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, String.valueOf(standup)),
                deleted(), null, null);
        assertEquals(false, dart.call(CALENDAR, "eventExists", args("eventId", String.valueOf(standup))).value);
        assertEquals(false, dart.call(CALENDAR, "openEvent", args("eventId", String.valueOf(standup))).value);

        dart.call(CHANGES, "listen", null);
        // Counts the messages received so far, so the single change event can be found after it.
        int before = dart.dart.received.size();
        insert(CalendarContract.Events.CONTENT_URI, "calendar_id", google, "title", "New", "dtstart", start, "dtend", start + HOUR);
        // This call runs the looper, so the observer's change from the insert is delivered before
        // counting.
        dart.call(CALENDAR, "getPermissionStatus", null);
        // One insert leads to exactly one new message, and it is an event on the changes channel.
        assertEquals(before + 1, dart.dart.received.size());
        assertTrue(dart.dart.received.get(before).startsWith(CHANGES + " event"));
    }

    /**
     * Content values that flag an event as deleted.
     */
    private static ContentValues deleted() {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return values;
    }
}
