package app.widget;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.calrevan.reminder_native.TodoListWidget;
import com.calrevan.reminder_native.TodoQuadrantsWidget;
import com.calrevan.reminder_native.TodoWidgetActionReceiver;
import com.calrevan.reminder_native.TodoWidgetConfiguration;
import com.calrevan.reminder_native.TodoWidgetListService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import app.widgetlist.WidgetListUris;
import backend.TodoWidgetBackend;

/** The to-do widgets: the todo_widgets channel, both widgets, their configuration screen and the complete action. */
@RunWith(RobolectricTestRunner.class)
public class TodoWidgetsTest {
    private static final String TODOS = "com.calrevan.reminder_app/todo_widgets";
    /**
     * Loopback base URL passed as the endpoint by setContext; the last test shows that https or
     * another host is refused.
     */
    private static final String BASE_URL = "http://127.0.0.1:" + TodoWidgetBackend.PORT;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private TodoWidgetBackend backend;
    private DartSide dart;
    /**
     * Owner id returned by setContext, passed back to installGrant, publish, invalidate, status
     * and row taps.
     */
    private String owner;

    @Before
    public void setUp() throws Exception {
        // Development endpoints need the manifest flag, which only tests and runs set.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putBoolean("com.calrevan.reminder_native.development_services_allowed", true);
        // The security directory comes from a channel call, so DartSide must exist before the
        // record is written.
        dart = new DartSide();
        // The Dart side writes the installation record into the security directory.
        File directory = new File((String) dart.call("com.calrevan.reminder_app/installation_security",
                "getSecurityDirectory", null).value);
        // The record has ready true and id inst-1, the same installationId that context() passes.
        try (FileWriter writer = new FileWriter(new File(directory, "installation-v1.json"))) {
            writer.write("{\"ready\":true,\"id\":\"inst-1\"}");
        }
        // The port is fixed by the backend class.
        backend = new TodoWidgetBackend(TodoWidgetBackend.PORT).start();
        // setContext answers with the owner id used by every later owner-scoped call.
        owner = (String) dart.call(TODOS, "setContext", context(BASE_URL)).value;
        // The grant's token pattern is blank in the app, so only an empty token installs.
        assertEquals(true, dart.call(TODOS, "installGrant", args("owner", owner,
                "grant", args("token", "", "expiresAt", "2099-01-01T00:00:00Z", "generation", 2, "grantId", "g1"),
                "headers", args("X-App-Version", "1.0"))).value);
    }

    @After
    public void tearDown() {
        // Stops the server so the fixed port is free again.
        backend.stop();
    }

    /**
     * Context for user-7 in domain CN in the development environment; only baseUrl varies between
     * callers.
     */
    private static Map<String, Object> context(String baseUrl) {
        return args("scope", "user-7", "installationId", "inst-1", "baseUrl", baseUrl, "serviceDomain", "CN",
                "environment", "development", "language", "en");
    }

    /**
     * Two items. Id 1, version 2, is urgent and important with no tag. Id 2, version 1, is urgent
     * but not important and tagged with category 5, which the categories list names Family. These
     * produce the list rows 'Buy milk | P1' and 'Call mom | Family | P3'.
     */
    private static Map<String, Object> snapshot() {
        return args("schemaVersion", 1, "timezone", "UTC", "generatedAt", "2026-01-01T00:00:00Z",
                "items", Arrays.asList(
                        args("id", "1", "version", 2, "title", "Buy milk", "quadrant", "IMPORTANT_URGENT", "tagId", null, "dueDate", null),
                        args("id", "2", "version", 1, "title", "Call mom", "quadrant", "NOT_IMPORTANT_URGENT", "tagId", "5", "dueDate", null)),
                "categories", Arrays.asList(args("id", "5", "name", "Family")));
    }

    private void publish() throws Exception {
        // publish is accepted only at the revision that beginRead has just returned, read from its
        // JSON reply.
        long revision = new JSONObject((String) dart.call(TODOS, "beginRead", null).value).getLong("revision");
        assertEquals(true, dart.call(TODOS, "publish", args("owner", owner, "revision", revision, "snapshot", snapshot())).value);
        // The backend holds the same to-dos.
        HttpURLConnection put = (HttpURLConnection) new URL(BASE_URL + "/api/v1/widget-runtime/todos/snapshot").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The bearer token is empty, like the grant token installed in setUp.
        put.setRequestProperty("Authorization", "Bearer ");
        try (OutputStream out = put.getOutputStream()) {
            out.write(new JSONObject(snapshot()).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 means the backend did not take the snapshot.
        assertEquals(200, put.getResponseCode());
    }

    /** The host's side of the list widget: it binds the list service with the adapter intent. */
    private List<String> listRows(int widgetId) throws Exception {
        // The adapter's data URI is built from the widget's saved owner and configuration
        // generation.
        Content content = WidgetHelper.loadWidgetState(app, widgetId, false);
        Intent adapter = new Intent(app, TodoWidgetListService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .setData(WidgetListUris.create(widgetId, content.owner, content.config.generation));
        List<String> rows = new ArrayList<>();
        for (View row : WidgetHost.rows(adapter)) {
            // Each row's visible texts are joined with ' | ', for example 'Buy milk | P1'.
            rows.add(String.join(" | ", WidgetHost.texts(row, new ArrayList<>())));
        }
        return rows;
    }

    @Test
    public void publishedToDosShowInTheListAndQuadrantWidgets() throws Exception {
        publish();
        int list = WidgetHost.add(TodoListWidget.class, R.layout.todo_list_widget);
        // Both items show as rows, and the header shows the title and the count 2.
        assertEquals(Arrays.asList("Buy milk | P1", "Call mom | Family | P3"), listRows(list));
        assertEquals(Arrays.asList("To-dos", "2"), WidgetHost.shown(list));

        int quadrants = WidgetHost.add(TodoQuadrantsWidget.class, R.layout.todo_quadrants_widget);
        List<String> shown = WidgetHost.shown(quadrants);
        // Quadrants come in layout order, each with its count; an empty one shows 'Nothing here',
        // and Call mom's category name follows its title.
        assertEquals(Arrays.asList("Priorities", "2", "Urgent and important", "1", "Buy milk", "Important, not urgent",
                "0", "Nothing here", "Urgent, not important", "1", "Call mom", "Family", "Neither", "0", "Nothing here"), shown);
    }

    @Test
    public void configurationScreenSavesACategoryFilter() throws Exception {
        publish();
        int quadrants = WidgetHost.add(TodoQuadrantsWidget.class, R.layout.todo_quadrants_widget);
        // Opens the configuration screen for the placed widget id.
        ActivityController<TodoWidgetConfiguration> screen = Robolectric.buildActivity(TodoWidgetConfiguration.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, quadrants)).setup();
        TodoWidgetConfiguration activity = screen.get();
        activity.findViewById(R.id.btn_pick_categories).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first item in the category dialog; the snapshot has one category, Family.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's confirmation is handled before Save is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        WidgetHost.clickText(activity.getWindow().getDecorView(), "Save");

        // Saving returns RESULT_OK, and the widget then shows only Family's tasks: Call mom stays
        // and the untagged Buy milk is gone.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> shown = WidgetHost.shown(quadrants);
        assertTrue(shown.contains("Call mom"));
        assertFalse(shown.contains("Buy milk"));
    }

    /** Taps complete on a list row as the host sends it, and waits until the completion is done. */
    private void completeRow(int widgetId, long task, long version) throws Exception {
        Content content = WidgetHelper.loadWidgetState(app, widgetId, false);
        // The extras carry the owner, the configuration generation, the task id and the version
        // the row is completed at.
        Intent tap = new Intent(app, TodoWidgetActionReceiver.class).setAction("com.calrevan.reminder.TODO_WIDGET_LIST_ROW")
                .putExtra("appWidgetId", widgetId).putExtra("owner", owner).putExtra("configuration", content.config.generation)
                .putExtra("task", task).putExtra("version", version).putExtra("refreshOnly", false);
        // The completion runs on the receiver's pool; the main looper runs what it posted once it is done.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TodoWidgetActionReceiver.executor;
        // Notes the pool's completed count before the tap, so the loop below waits for one more
        // completed task.
        long done = pool.getCompletedTaskCount();
        app.sendBroadcast(tap);
        // This idle delivers the broadcast, so the receiver can hand the work to its pool.
        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls every 20 ms for at most 10 s; on timeout it goes on and the caller's assertions
        // decide.
        while (pool.getCompletedTaskCount() == done && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void completingARowCallsTheBackendAndTheRowLeaves() throws Exception {
        publish();
        int list = WidgetHost.add(TodoListWidget.class, R.layout.todo_list_widget);
        // Task 1 at its published version 2 succeeds: only Call mom remains, and a 'changed null'
        // message reaches the channel.
        completeRow(list, 1, 2);
        assertEquals(Arrays.asList("Call mom | Family | P3"), listRows(list));
        assertTrue(dart.dart.received.contains(TODOS + " changed null"));
    }

    @Test
    public void aCompletionThatFailsIsMarkedOnTheRow() throws Exception {
        publish();
        int list = WidgetHost.add(TodoListWidget.class, R.layout.todo_list_widget);
        // The backend has moved on to another version: the row is marked as changed.
        completeRow(list, 2, 0);
        // The row's notice is stored in the widget's saved config JSON, keyed by task id.
        assertEquals("changed", ((JSONObject) WidgetHelper.fileStore.loadConfig(app)).getJSONObject("notice").getString("2"));
        // Without a backend the outcome is unknown: unconfirmed.
        backend.stop();
        completeRow(list, 1, 2);
        // With the backend stopped, task 1's notice is unconfirmed, not changed.
        assertEquals("unconfirmed", ((JSONObject) WidgetHelper.fileStore.loadConfig(app)).getJSONObject("notice").getString("1"));
        // Both notices show as row texts: unconfirmed as 'Not confirmed yet', changed as 'Changed
        // in the app'.
        assertEquals(Arrays.asList("Buy milk | Not confirmed yet", "Call mom | Changed in the app"), listRows(list));
        // A new backend is started so tearDown has a running server to stop.
        backend = new TodoWidgetBackend(TodoWidgetBackend.PORT).start();
    }

    @Test
    public void statusInvalidateConsumeChangedAndClearAnswer() throws Exception {
        publish();
        // Status returns the grant installed in setUp: id g1, generation 2.
        JSONObject status = new JSONObject((String) dart.call(TODOS, "status", args("owner", owner)).value);
        assertEquals("g1", status.getString("grantId"));
        assertEquals(2, status.getLong("generation"));
        assertEquals(true, dart.call(TODOS, "available", null).value);
        // invalidate answers true for the current owner and false for another owner.
        assertEquals(true, dart.call(TODOS, "invalidate", args("owner", owner, "removedId", "1")).value);
        assertEquals(false, dart.call(TODOS, "invalidate", args("owner", "someone-else")).value);
        // consumeChanged answers false even after the invalidate above.
        assertEquals(false, dart.call(TODOS, "consumeChanged", args("owner", owner)).value);
        // clear returns the removed grant's details; after it, beginRead reports an empty owner.
        JSONObject cleared = new JSONObject((String) dart.call(TODOS, "clear", null).value);
        assertEquals("g1", cleared.getString("grantId"));
        assertEquals("", new JSONObject((String) dart.call(TODOS, "beginRead", null).value).getString("owner"));
    }

    @Test
    public void anInvalidEndpointAndAStaleGrantAreRefused() {
        assertEquals("TODO_WIDGET_STORE_FAILED", dart.call(TODOS, "setContext", context("https://127.0.0.1:8084")).errorCode);
        assertEquals("TODO_WIDGET_STORE_FAILED", dart.call(TODOS, "setContext", context("http://example.com:8084")).errorCode);
        // A grant with generation 1, below the installed 2, is refused with false.
        assertEquals(false, dart.call(TODOS, "installGrant", args("owner", owner,
                "grant", args("token", "", "expiresAt", "2099-01-01T00:00:00Z", "generation", 1, "grantId", "g0"),
                "headers", args())).value);
        // A grant that has already expired fails with an error code, not false, even with the
        // higher generation 3.
        assertEquals("TODO_WIDGET_STORE_FAILED", dart.call(TODOS, "installGrant", args("owner", owner,
                "grant", args("token", "", "expiresAt", "2000-01-01T00:00:00Z", "generation", 3, "grantId", "g3"),
                "headers", args())).errorCode);
    }
}
