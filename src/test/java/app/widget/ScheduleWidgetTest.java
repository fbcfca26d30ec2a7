/*
 * Tests the schedule month/agenda widget. published() creates a DartSide, sets the context with
 * system key "k1", and publishes a schema-2 snapshot with two categories and one section per
 * source covering the current month. placed() adds the widget and reports a size so it lays out
 * for the test. Tests then read its text, click the month buttons, run the configuration screen,
 * or republish, to check row order, category filtering, removal and calendar permission handling.
 * Each test builds its own DartSide through published().
 */
package app.widget;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.calrevan.reminder_app.DartSide;
import com.calrevan.reminder_app.R;
import com.calrevan.reminder_native.ScheduleMonthAgendaWidget;
import com.calrevan.reminder_native.ScheduleWidgetConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The schedule month/agenda widget and the schedule_widgets channel. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWidgetTest {
    private static final String SCHEDULE = "com.calrevan.reminder_app/schedule_widgets";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today in UTC, matching the "UTC" timezone in context and snapshot.
     */
    private final LocalDate today = LocalDate.now(ZoneOffset.UTC);

    /** An all-day item of today, so that what the day shows does not hang on the hour the test runs. */
    private Map<String, Object> item(String id, String source, String title, String tagId) {
        // eventId repeats id. The item runs from today's date to tomorrow's. tagId ties it to a
        // category id, and null leaves it untagged.
        return args("id", id, "eventId", id, "source", source, "title", title, "allDay", true,
                "startDate", today.toString(), "endDate", today.plusDays(1).toString(), "tagId", tagId);
    }

    private Map<String, Object> section(Object... items) {
        // Each section spans from the first day of this month to the first day of the next,
        // whatever day today is, so the whole visible month is covered.
        return args("status", "ready", "from", today.withDayOfMonth(1).toString(),
                "to", today.withDayOfMonth(1).plusMonths(1).toString(), "items", Arrays.asList(items));
    }

    private DartSide published() {
        DartSide dart = new DartSide();
        assertEquals(false, dart.call(SCHEDULE, "setContext", args("owner", "user-7", "timezone", "UTC", "language", "en",
                "systemKey", "k1")).value);
        // systemKey must match the one given to setContext. Stand-up is tagged c1 (Work), Dinner
        // c2 (Home), and Pay rent has no tag. The empty sections keep every source present.
        dart.call(SCHEDULE, "publish", args("owner", "user-7", "systemKey", "k1", "snapshot", args(
                "schemaVersion", 2, "timezone", "UTC",
                "categories", Arrays.asList(args("id", "c1", "name", "Work"), args("id", "c2", "name", "Home")),
                "selfSource", section(item("e1", "event", "Stand-up", "c1"), item("e2", "event", "Dinner", "c2")),
                "todoSource", section(item("t1", "todo", "Pay rent", null)),
                "habitSource", section(), "countdownSource", section(), "focusSource", section())));
        return dart;
    }

    private int placed() throws Exception {
        // The widget lays out from the size options that follow.
        int widget = WidgetHost.add(ScheduleMonthAgendaWidget.class, R.layout.schedule_month_widget);
        Bundle size = new Bundle();
        // A min width of 320 and a max height of 400 leave room for the month grid and the day
        // rows.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 400);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(widget, size);
        // Idling lets the update triggered by the options change run before the caller reads the
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return widget;
    }

    private static String month(YearMonth month) {
        // FULL_STANDALONE in English gives the bare month name that the header shows.
        return month.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, Locale.ENGLISH);
    }

    @Test
    public void publishedMonthShowsItsDaysAndTheSelectedDaysRows() throws Exception {
        published();
        List<String> shown = WidgetHost.shown(placed());
        // Index 1 of the shown text is the month title.
        assertEquals(month(YearMonth.from(today)), shown.get(1));
        // The number of the month's last day appears, so the grid covers the whole month.
        assertTrue(shown.contains(String.valueOf(today.lengthOfMonth())));
        // The last six texts are today's rows. Each all-day event has a label before its title, in
        // publish order. To-dos come after, under their own heading.
        assertEquals(Arrays.asList("All-day event", "Stand-up", "All-day event", "Dinner", "To-dos", "Pay rent"),
                shown.subList(shown.size() - 6, shown.size()));
    }

    @Test
    public void aDayWithRoomForFewRowsShowsItsOngoingItemBeforeCompletedOnes() throws Exception {
        DartSide dart = published();
        // Each timed item starts a minute before now and ends a minute after, so all of them are
        // under way while the widget renders.
        long now = System.currentTimeMillis();
        Object[] items = new Object[7];
        // Six completed items come first and the ongoing one last, seven rows in all. The widget
        // must still show "Ongoing" and drop the last completed one, "Done 5".
        for (int i = 0; i < 6; i++) {
            items[i] = args("id", "d" + i, "eventId", "d" + i, "source", "event", "title", "Done " + i,
                    "start", now - 60_000, "end", now + 60_000, "completed", true);
        }
        items[6] = args("id", "o", "eventId", "o", "source", "event", "title", "Ongoing", "start", now - 60_000,
                "end", now + 60_000);
        // This publish replaces the earlier snapshot and carries no categories.
        dart.call(SCHEDULE, "publish", args("owner", "user-7", "systemKey", "k1", "snapshot", args(
                "schemaVersion", 2, "timezone", "UTC", "selfSource", section(items), "todoSource", section(),
                "habitSource", section(), "countdownSource", section(), "focusSource", section())));
        List<String> shown = WidgetHost.shown(placed());
        assertTrue(shown.toString(), shown.contains("Ongoing"));
        assertFalse(shown.toString(), shown.contains("Done 5"));
    }

    @Test
    public void theMonthButtonsPageTheMonth() throws Exception {
        published();
        int widget = placed();
        // The host's view is fetched again after each update before the next click.
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        // Next, then previous twice: +1 −1 −1 leaves the widget one month before today's.
        view.findViewById(R.id.schedule_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(month(YearMonth.from(today).plusMonths(1)), WidgetHost.shown(widget).get(1));
        view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        view.findViewById(R.id.schedule_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        view.findViewById(R.id.schedule_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(month(YearMonth.from(today).minusMonths(1)), WidgetHost.shown(widget).get(1));
    }

    /** Opens the configuration screen, chooses the first category, turns the system calendar on and saves. */
    private ScheduleWidgetConfiguration configure(int widget) {
        ScheduleWidgetConfiguration screen = Robolectric.buildActivity(ScheduleWidgetConfiguration.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
        // The Categories picker's first entry is chosen. The next test expects it to be c1 (Work).
        WidgetHost.clickText(screen.getWindow().getDecorView(), "Categories");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turns the system calendar source on. OK then saves, and the idle lets the save finish.
        WidgetHost.clickText(screen.getWindow().getDecorView(), "Show the system calendar");
        WidgetHost.clickText(screen.getWindow().getDecorView(), "OK");
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void configurationScreenSavesItsCategoriesAndTheWidgetShowsOnlyThose() throws Exception {
        published();
        // Granting READ_CALENDAR before configuring keeps the system source usable, unlike the
        // permission test below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        int widget = placed();
        ScheduleWidgetConfiguration screen = configure(widget);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<String> shown = WidgetHost.shown(widget);
        // Only c1 was chosen, so Stand-up stays while Dinner (c2) and the untagged Pay rent are
        // hidden.
        assertTrue(shown.contains("Stand-up"));
        assertFalse(shown.contains("Dinner"));
        assertFalse(shown.contains("Pay rent"));
    }

    @Test
    public void removeDropsAnItem() throws Exception {
        DartSide dart = published();
        int widget = placed();
        // remove names the source and eventId. No new snapshot is needed.
        dart.call(SCHEDULE, "remove", args("owner", "user-7", "source", "event", "eventId", "e2"));
        List<String> shown = WidgetHost.shown(widget);
        assertTrue(shown.contains("Stand-up"));
        assertFalse(shown.contains("Dinner"));
    }

    @Test
    public void withoutCalendarPermissionTheSystemSourceAsksForSettings() throws Exception {
        DartSide dart = published();
        // READ_CALENDAR is not granted here, yet configure still turns the system calendar on.
        int widget = placed();
        configure(widget);
        // The new snapshot adds a system-source item, Dentist, which needs calendar permission to
        // be shown.
        dart.call(SCHEDULE, "publish", args("owner", "user-7", "systemKey", "k1", "snapshot", args(
                "schemaVersion", 2, "timezone", "UTC", "systemSource", section(item("s1", "system", "Dentist", null)),
                "selfSource", section(item("e1", "event", "Stand-up", "c1")), "todoSource", section(),
                "habitSource", section(), "countdownSource", section(), "focusSource", section())));
        List<String> shown = WidgetHost.shown(widget);
        // Without the permission, Dentist is hidden. The widget offers "Open settings" and records
        // systemPermissionRevoked in its stored state.
        assertFalse(shown.contains("Dentist"));
        assertTrue(shown.contains("Open settings"));
        assertTrue(ScheduleWidgetStore.instance.readScheduleState(app).getBoolean("systemPermissionRevoked"));
    }
}
