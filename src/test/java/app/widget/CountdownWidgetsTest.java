/*
 * Drives the countdown widgets end to end under Robolectric. setUp starts the app through DartSide
 * and then, over the countdown_widgets channel, sends setContext and publishes a snapshot of three
 * countdowns whose values for today are a=3, b=0 and c=-2, with recent ids b then a. Each test
 * places widgets through WidgetHost, binds single widgets on the configuration screen's search
 * dialog with bind, and compares the texts the host would show. Later channel calls, such as
 * remove, change what already-bound widgets show without the test asking the widget to update
 * again.
 */
package app.widget;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.calrevan.reminder_app.DartSide;
import com.calrevan.reminder_app.R;
import com.calrevan.reminder_native.CountdownWidgetConfiguration;
import com.calrevan.reminder_native.RecentCountdownWidget;
import com.calrevan.reminder_native.SingleCountdownWidget;
import com.calrevan.reminder_native.WidgetListService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The countdown widgets and the countdown_widgets channel. */
@RunWith(RobolectricTestRunner.class)
public class CountdownWidgetsTest {
    /**
     * Every Dart call in this class goes to this channel.
     */
    private static final String COUNTDOWNS = "com.calrevan.reminder_app/countdown_widgets";
    private final Application app = RuntimeEnvironment.getApplication();
    private DartSide dart;

    /**
     * All items share one colour and the origin date 2027-01-01, so list entries differ only by
     * title, for example "Party · 2027-01-01".
     */
    private static Map<String, Object> countdown(String id, String title) {
        return args("id", id, "title", title, "color", "#3366CC", "originDate", "2027-01-01");
    }

    @Before
    public void setUp() {
        dart = new DartSide();
        dart.call(COUNTDOWNS, "setContext", args("owner", "user-7", "language", "en"));
        // The only day entry is dated today in UTC, matching the snapshot's timezone. Its values
        // map 3 to "3 days left", 0 to "Today" and -2 to "2 days ago", and the recentIds order b,
        // a sets the recent widget's row order to Party, then Exam.
        dart.call(COUNTDOWNS, "publish", args("owner", "user-7", "snapshot", args("schemaVersion", 1, "timezone", "UTC",
                "items", Arrays.asList(countdown("a", "Exam"), countdown("b", "Party"), countdown("c", "Trip")),
                "days", Arrays.asList(args("date", LocalDate.now(ZoneOffset.UTC).toString(),
                        "values", args("a", 3, "b", 0, "c", -2), "recentIds", Arrays.asList("b", "a"))))));
    }

    /** Binds a single countdown widget on the configuration screen: search, pick the first match, confirm. */
    private CountdownWidgetConfiguration bind(int widget, String query) {
        // The intent carries the widget id, as the launcher's would, so the screen knows which
        // widget it binds.
        CountdownWidgetConfiguration screen = Robolectric.buildActivity(CountdownWidgetConfiguration.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
        screen.findViewById(R.id.countdown_widget_config_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The search field is the first child of the list's parent; setting its query filters the
        // list before the first row is picked.
        ListView list = dialog.findViewById(R.id.countdown_widget_config_list);
        ((SearchView) ((ViewGroup) list.getParent()).getChildAt(0)).setQuery(query, false);
        // Position 0 is the first row after filtering: "xa" matches only Exam, "art" only Party
        // and "rip" only Trip, so each query picks exactly one countdown.
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.countdown_widget_config_confirm).performClick();
        // Runs any work that confirm posted to the main looper, so callers read the widget's views
        // after it has been updated.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void singleWidgetsShowTheirCountdownInDaysLeftTodayAndDaysAgo() throws Exception {
        int exam = WidgetHost.add(SingleCountdownWidget.class, R.layout.countdown_widget);
        // A widget that is not yet bound shows only this one text.
        assertEquals(Arrays.asList("This widget is not set up"), WidgetHost.shown(exam));
        assertEquals(Activity.RESULT_OK, shadowOf(bind(exam, "xa")).getResultCode());
        assertEquals(Arrays.asList("Exam", "3", "days left"), WidgetHost.shown(exam));

        int party = WidgetHost.add(SingleCountdownWidget.class, R.layout.countdown_widget);
        bind(party, "art");
        // A count of 0 shows "Today". The unit text is still visible but empty, so it appears as
        // "".
        assertEquals(Arrays.asList("Party", "Today", ""), WidgetHost.shown(party));
        int trip = WidgetHost.add(SingleCountdownWidget.class, R.layout.countdown_widget);
        bind(trip, "rip");
        assertEquals(Arrays.asList("Trip", "2", "days ago"), WidgetHost.shown(trip));
    }

    @Test
    public void searchOnTheConfigurationScreenFiltersTheList() throws Exception {
        int widget = WidgetHost.add(SingleCountdownWidget.class, R.layout.countdown_widget);
        Robolectric.buildActivity(CountdownWidgetConfiguration.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get()
                .findViewById(R.id.countdown_widget_config_select).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.countdown_widget_config_list);
        // Unfiltered, all three published countdowns are listed.
        assertEquals(3, list.getAdapter().getCount());
        ((SearchView) ((ViewGroup) list.getParent()).getChildAt(0)).setQuery("A", false);
        // "A" matches Exam and Party but not Trip, so matching ignores case. The filtered rows
        // keep their published order, which puts Party at index 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Party · 2027-01-01", list.getAdapter().getItem(1));
    }

    @Test
    public void recentWidgetListsTheRecentCountdowns() throws Exception {
        int recent = WidgetHost.add(RecentCountdownWidget.class, R.layout.recent_countdown_widget);
        // The widget itself shows only its heading; its rows come from the list service.
        assertEquals(Arrays.asList("Countdowns"), WidgetHost.shown(recent));
        // The host binds the list service with the widget's adapter intent.
        Intent adapter = new Intent(app, WidgetListService.class).setAction(CountdownWidgetType.RECENT_COUNTDOWN.name())
                .setData(CountdownWidgetType.buildUri(recent, new String[] {"user-7", "UTC"}))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, recent);
        // Each row is flattened to its visible texts, so rows compare as lists of strings in
        // layout order.
        List<List<String>> shown = new ArrayList<>();
        for (View row : WidgetHost.rows(adapter)) {
            shown.add(WidgetHost.texts(row, new ArrayList<>()));
        }
        // The rows follow recentIds (b, then a). Trip is absent because it is not a recent id, and
        // a recent row shows "3 days" rather than "3 days left".
        assertEquals(Arrays.asList(Arrays.asList("Party", "Today"), Arrays.asList("Exam", "3 days")), shown);
    }

    @Test
    public void removingTheBoundCountdownShowsItIsGone() throws Exception {
        int widget = WidgetHost.add(SingleCountdownWidget.class, R.layout.countdown_widget);
        bind(widget, "xa");
        // Removing the bound countdown over the channel is enough for the widget to show the
        // not-found text.
        dart.call(COUNTDOWNS, "remove", args("owner", "user-7", "id", "a"));
        assertEquals(Arrays.asList("Countdown not found"), WidgetHost.shown(widget));
    }
}
