/*
 * Drives the focus stats widget through its Dart-side channel under Robolectric and checks what
 * the placed widget shows, using WidgetHost to read its text. setUp sets the owner context before
 * each test, and later publish, failed and invalidate calls use the same owner and token.
 * publishWeek builds a seven-day snapshot that ends today in UTC, and its fixed durations produce
 * the expected strings. The class also checks that the configuration activity saves an appearance
 * preset, and that the widget_inventory channel counts placed widgets per type.
 */
package app.widget;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.calrevan.reminder_app.DartSide;
import com.calrevan.reminder_app.R;
import com.calrevan.reminder_native.FocusStatsWidget;
import com.calrevan.reminder_native.FocusStatsWidgetConfiguration;
import com.calrevan.reminder_native.SingleCountdownWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The focus stats widget, the focus_stats_widgets channel and the widget inventory. */
@RunWith(RobolectricTestRunner.class)
public class FocusStatsWidgetTest {
    /**
     * Every focus call in this class goes to this channel.
     */
    private static final String FOCUS = "com.calrevan.reminder_app/focus_stats_widgets";
    private final Application app = RuntimeEnvironment.getApplication();
    private DartSide dart;

    @Before
    public void setUp() {
        dart = new DartSide();
        // Runs before each test. Owner "user-7" and token "tk" must match what publish and failed
        // pass later.
        dart.call(FOCUS, "setContext", args("owner", "user-7", "timezone", "UTC", "token", "tk", "language", "en"));
    }

    private void publishWeek() {
        // Today in UTC, so the dates agree with the "UTC" timezone sent in the snapshot.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Today (i = 0) gets 5,400 s, which is 1 h 30 min over 3 sessions. Day i = 1..6 gets
            // 1,200 × i s, which is 20 to 120 min. Every day has focus, so seven days are focused.
            days.add(args("date", today.minusDays(i).toString(), "focusSeconds", i == 0 ? 5_400 : 1_200 * i, "sessionCount", i == 0 ? 3 : 1));
        }
        // The snapshot spans today minus 6 through today, matching the seven entries in days.
        dart.call(FOCUS, "publish", args("owner", "user-7", "token", "tk", "snapshot", args("schemaVersion", 1,
                "timezone", "UTC", "from", today.minusDays(6).toString(), "to", today.toString(), "days", days)));
    }

    @Test
    public void widgetPlacedBeforeTheFirstSyncShowsTodaysFocusTheWeekAndItsTotal() throws Exception {
        // Placed before any publish, so the first render has no data and shows the sync prompt.
        int widget = WidgetHost.add(FocusStatsWidget.class, R.layout.focus_stats_widget);
        assertTrue(WidgetHost.shown(widget).contains("Open the app to sync focus stats"));
        // Publishing after placement must refresh a widget that is already placed.
        publishWeek();
        List<String> shown = WidgetHost.shown(widget);
        assertFalse(shown.contains("Open the app to sync focus stats"));
        // Index 3 holds today's total: 5,400 s gives "1 h 30 min".
        assertEquals("1 h 30 min", shown.get(3));
        // Seven day labels, today's last, then the week's total.
        assertEquals("Today", shown.get(11));
        // 5,400 + 1,200 × (1+2+…+6) = 5,400 + 25,200 = 30,600 s, which is 8 h 30 min.
        assertEquals("8 h 30 min this week", shown.get(12));
        assertEquals("Focused on 7 days this week", shown.get(13));
        // The chart is drawn into a bitmap on the ImageView, so only a non-null bitmap is checked.
        ImageView chart = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.focus_stats_chart);
        assertNotNull(((BitmapDrawable) chart.getDrawable()).getBitmap());
    }

    @Test
    public void failedAndInvalidateChangeWhatItShows() throws Exception {
        // Data is published before placement here, so the new widget starts with stored data.
        publishWeek();
        int widget = WidgetHost.add(FocusStatsWidget.class, R.layout.focus_stats_widget);
        dart.call(FOCUS, "failed", args("owner", "user-7", "token", "tk"));
        // After failed, the widget keeps the saved data and adds a status line.
        assertTrue(WidgetHost.shown(widget).contains("Sync failed, showing saved data"));
        // invalidate takes only the owner. Afterwards the widget falls back to the same prompt it
        // shows before a first sync.
        dart.call(FOCUS, "invalidate", args("owner", "user-7"));
        List<String> shown = WidgetHost.shown(widget);
        assertTrue(shown.toString(), shown.contains("Open the app to sync focus stats"));
    }

    @Test
    public void configurationScreenSavesABackground() throws Exception {
        int widget = WidgetHost.add(FocusStatsWidget.class, R.layout.focus_stats_widget);
        // The widget id extra tells the screen which widget it configures.
        FocusStatsWidgetConfiguration screen = Robolectric.buildActivity(FocusStatsWidgetConfiguration.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
        // clickText finds a view by its visible label.
        WidgetHost.clickText(screen.getWindow().getDecorView(), "Ocean");
        screen.findViewById(R.id.focus_stats_widget_config_confirm).performClick();
        // Idling the main looper runs work posted by confirm before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The preset is stored under the lowercase id "ocean", while the screen shows the label
        // "Ocean".
        assertEquals("ocean", WidgetHelper.appearanceStore.getAppearance(app, widget).presetId);
    }

    @Test
    public void inventoryCountsThePlacedWidgets() throws Exception {
        WidgetHost.add(FocusStatsWidget.class, R.layout.focus_stats_widget);
        WidgetHost.add(SingleCountdownWidget.class, R.layout.countdown_widget);
        WidgetHost.add(SingleCountdownWidget.class, R.layout.countdown_widget);
        // read takes no arguments and answers a map from widget type key to count.
        Map<?, ?> counts = (Map<?, ?>) dart.call("com.calrevan.reminder_app/widget_inventory", "read", null).value;
        assertEquals(1, counts.get("focus_stats"));
        assertEquals(2, counts.get("countdown_single"));
        // Types with no placed widget still appear with 0, so the map has seven keys in all.
        assertEquals(0, counts.get("habit_week"));
        assertEquals(7, counts.size());
    }
}
