/*
 * Tests the habit week widget. setUp publishes three habits for owner "user-7". configure picks
 * two of them in the multi-choice dialog and saves. Tests read the header text through WidgetHost,
 * and read list rows by binding WidgetListService with an adapter intent rebuilt from
 * HabitWidgetStore state. The class also covers remove, failed, and the selection query, which
 * answers only the owner.
 */
package app.widget;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calrevan.reminder_app.DartSide;
import com.calrevan.reminder_app.R;
import com.calrevan.reminder_native.HabitWeekWidget;
import com.calrevan.reminder_native.HabitWeekWidgetConfiguration;
import com.calrevan.reminder_native.WidgetListService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The habit week widget and the habit_week_widgets channel. */
@RunWith(RobolectricTestRunner.class)
public class HabitWeekWidgetTest {
    private static final String HABITS = "com.calrevan.reminder_app/habit_week_widgets";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Monday of the current week in UTC, so the completed entry falls inside the week the widget
     * shows.
     */
    private final LocalDate monday = LocalDate.now(ZoneOffset.UTC).with(DayOfWeek.MONDAY);
    private DartSide dart;

    private Map<String, Object> habit(String id, String title) {
        // Each habit has one daily entry: Monday, completed, 1 check against a goal of 1.
        return args("id", id, "title", title, "color", "#33AA55", "daily", Arrays.asList(
                args("date", monday.toString(), "completed", true, "checkedCount", 1, "goalTarget", 1)));
    }

    @Before
    public void setUp() {
        dart = new DartSide();
        // setContext must precede publish. Both use owner "user-7" and token "tk".
        dart.call(HABITS, "setContext", args("owner", "user-7", "timezone", "UTC", "language", "en", "token", "tk"));
        // Items are published in the order Run, Read, Yoga. The tests expect dialog positions 0
        // and 1 to be h1 and h2.
        dart.call(HABITS, "publish", args("owner", "user-7", "token", "tk", "snapshot", args("schemaVersion", 1,
                "timezone", "UTC", "items", Arrays.asList(habit("h1", "Run"), habit("h2", "Read"), habit("h3", "Yoga")))));
    }

    /** Chooses the first two habits on the configuration screen and saves. */
    private HabitWeekWidgetConfiguration configure(int widget) {
        HabitWeekWidgetConfiguration screen = Robolectric.buildActivity(HabitWeekWidgetConfiguration.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
        // Opens the habit picker. The test then takes it as the latest dialog.
        screen.findViewById(R.id.habit_widget_config_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick(view, position, id) toggles positions 0 and 1. No row view is needed.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 1, 1);
        // The positive button applies the choice. The idle that follows lets the screen update
        // before confirm is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm saves the selection. Callers check that it finishes with RESULT_OK.
        screen.findViewById(R.id.habit_widget_config_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The host binds the list service with the widget's adapter intent; each row's description. */
    private List<String> rows(int widget) throws Exception {
        // The stored widget JSON is needed both for the data URI and for the ids bound to this
        // widget.
        JSONObject state = HabitWidgetStore.INSTANCE.loadWidgetData(app);
        // The action names the widget type. The data URI is built from the widget id, the stored
        // state and its bound ids, so the service gets the same inputs the updater builds from.
        Intent adapter = new Intent(app, WidgetListService.class).setAction(CountdownWidgetType.HABIT_WEEK.name())
                .setData(HabitWeekWidgetUpdater.buildDataUri(widget, state, HabitWeekWidgetUpdater.getBoundIds(widget, state)))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        List<String> rows = new ArrayList<>();
        for (View row : WidgetHost.rows(adapter)) {
            // Each row describes itself in its root's content description: the title, then per-day
            // entries separated by "; ".
            rows.add(String.valueOf(row.findViewById(R.id.habit_row_root).getContentDescription()));
        }
        return rows;
    }

    @Test
    public void configuredWidgetShowsTheWeekAndOneRowPerChosenHabit() throws Exception {
        int widget = WidgetHost.add(HabitWeekWidget.class, R.layout.widget_habit_weekly);
        // Before configuration the widget shows exactly one string, the prompt.
        assertEquals(Arrays.asList("Choose habits to show"), WidgetHost.shown(widget));
        assertEquals(Activity.RESULT_OK, shadowOf(configure(widget)).getResultCode());
        List<String> shown = WidgetHost.shown(widget);
        assertEquals("Habits this week", shown.get(0));
        // The header shows the number of chosen habits: two.
        assertEquals("2", shown.get(1));
        List<String> rows = rows(widget);
        assertEquals(2, rows.size());
        // The row starts with the title, then Monday marked done with 1/1 (checked count over goal
        // target), then Tuesday's date.
        assertTrue(rows.get(0), rows.get(0).startsWith("Run; " + monday + " done 1/1; " + monday.plusDays(1)));
        assertTrue(rows.get(1).startsWith("Read; "));
    }

    @Test
    public void removeAndFailedChangeTheWidget() throws Exception {
        int widget = WidgetHost.add(HabitWeekWidget.class, R.layout.widget_habit_weekly);
        configure(widget);
        // remove needs only the owner and habit id, not the token. Dropping h1 leaves Read as the
        // only bound habit.
        dart.call(HABITS, "remove", args("owner", "user-7", "habitId", "h1"));
        // rows reloads the store on each call, so it sees the removal.
        assertEquals(1, rows(widget).size());
        assertTrue(rows(widget).get(0).startsWith("Read; "));
        dart.call(HABITS, "failed", args("owner", "user-7", "token", "tk"));
        // Here the failure text is just "Sync failed", unlike the focus widget's wording.
        assertTrue(WidgetHost.shown(widget).contains("Sync failed"));
    }

    @Test
    public void selectionAnswersTheBoundHabitsOnlyToTheOwner() throws Exception {
        int widget = WidgetHost.add(HabitWeekWidget.class, R.layout.widget_habit_weekly);
        configure(widget);
        // The reference is the widget id as a string.
        Map<?, ?> selection = (Map<?, ?>) dart.call(HABITS, "selection",
                args("owner", "user-7", "reference", String.valueOf(widget))).value;
        // The bound ids come back in the order they were chosen.
        assertEquals(Arrays.asList("h1", "h2"), selection.get("ids"));
        // A different owner gets a null value for the same widget.
        assertNull(dart.call(HABITS, "selection", args("owner", "someone", "reference", String.valueOf(widget))).value);
    }
}
