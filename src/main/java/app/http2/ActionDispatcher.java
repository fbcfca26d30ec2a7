/*
 * Runs one of several device-side actions as a Kotlin Function0, chosen by the kind given at
 * construction, with payload cast to whatever that action needs. Kind 1 asks a vendor permission
 * content provider whether this app may start in the background and answers true, false or null.
 * Kind 2 hands a task to the main thread through a MethodChannel. Kind 3 and every other value
 * list calendars whose access level is at least 200 as maps. All branches share one outer catch
 * that rethrows any throwable unchanged, so checked exceptions leave invoke without being
 * declared.
 */
package app.http2;

import kotlin.Pair;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.widget.CalendarPermissionHandler;
import app.widget.ContextHolder;
import app.tasks.IndexedRunnable;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class ActionDispatcher implements Function0 {

    /**
     * Selects the branch in invoke; any value other than 1 or 2 falls through to the calendar
     * listing.
     */
    public final int kind;

    /**
     * Cast per branch: ContextHolder for kind 1, MethodChannel for kind 2,
     * CalendarPermissionHandler otherwise; a mismatched type fails with ClassCastException when
     * invoke runs, not at construction.
     */
    public final Object payload;

    public ActionDispatcher(Object receiver, int variant) {
        this.kind = variant;
        this.payload = receiver;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 1: {
                    // Reads the vivo / iQOO background start permission; null when unknown.
                    Context context = (Context) ((ContextHolder) this.payload).context;
                    // Both manufacturer and brand are checked, since either may carry the matching
                    // name; Locale.ROOT keeps the lowercasing independent of the device language.
                    Iterable brands = CollectionsKt.listOf(new String[]{Build.MANUFACTURER, Build.BRAND});
                    ArrayList<String> lowered = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(brands, 10));
                    for (String brand : (Iterable<String>) brands) {
                        lowered.add(brand.toLowerCase(Locale.ROOT));
                    }
                    Boolean allowed = null;
                    if (!lowered.isEmpty()) {
                        int size = lowered.size();
                        int i = 0;
                        while (i < size) {
                            String brand = lowered.get(i);
                            i++;
                            // Only the two brand strings in this test lead to a query, and the
                            // first match returns, so at most one provider query runs even when
                            // manufacturer and brand both match.
                            if (!Intrinsics.areEqual(brand, "vivo") && !Intrinsics.areEqual(brand, "iqoo")) {
                                continue;
                            }
                            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");
                            // The filter uses both package name and uid so only this app's row is
                            // read; a null cursor skips the read and returns null.
                            Cursor cursor = context.getContentResolver()
                                    .query(uri, new String[]{"pkgname", "pkguid", "currentstate"},
                                            "pkgname=? AND pkguid=?",
                                            new String[]{context.getPackageName(), String.valueOf(context.getApplicationInfo().uid)},
                                            null);
                            if (cursor != null) {
                                try {
                                    // The state is read only when exactly one row matches and its
                                    // currentstate column holds an integer; otherwise allowed
                                    // stays null.
                                    if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex("currentstate");
                                        if (columnIndex >= 0 && cursor.getType(columnIndex) == Cursor.FIELD_TYPE_INTEGER) {
                                            int state = cursor.getInt(columnIndex);
                                            // State 0 maps to true, 1 to false, and any other
                                            // number to null, so callers get a three-way answer.
                                            if (state != 0) {
                                                if (state == 1) {
                                                    allowed = Boolean.FALSE;
                                                }
                                            } else {
                                                allowed = Boolean.TRUE;
                                            }
                                        }
                                    }
                                } catch (Throwable t) {
                                    // On failure the cursor is closed with the throwable kept as
                                    // primary before rethrowing; the success path closes it below,
                                    // so close runs once either way.
                                    CloseableKt.closeFinally(cursor, t);
                                    throw t;
                                }
                                cursor.close();
                            }
                            return allowed;
                        }
                    }
                    return allowed;
                }
                case 2: {
                    MethodChannel channel = (MethodChannel) this.payload;
                    // MethodChannel calls must run on the platform thread, so the IndexedRunnable
                    // built from the channel with index 13 is posted to the main looper; invoke
                    // returns Unit without waiting for it.
                    new Handler(Looper.getMainLooper()).post(new IndexedRunnable(channel, 13));
                    return Unit.INSTANCE;
                }
                case 3:
                default: {
                    CalendarPermissionHandler handler = (CalendarPermissionHandler) this.payload;
                    String[] projection = {"_id", "calendar_displayName", "account_type", "calendar_color", "account_name"};
                    ArrayList<Object> calendars = new ArrayList<>();
                    LinkedHashMap<String, Integer> accountIndices = new LinkedHashMap<>();
                    Cursor cursor = handler.context.getContentResolver()
                            .query(CalendarContract.Calendars.CONTENT_URI, projection, "calendar_access_level >= ?",
                                    new String[]{"200"}, "_id ASC");
                    if (cursor == null) {
                        // A null cursor becomes an error rather than an empty list; a provider
                        // with no matching calendars yields an empty list instead.
                        throw new IllegalStateException("provider_unavailable");
                    }
                    try {
                        while (cursor.moveToNext()) {
                            String accountType = cursor.getString(2);
                            String source = "local";
                            if (accountType == null) {
                                accountType = "local";
                            }
                            // Each account gets a 1-based index in order of first appearance.
                            String accountKey = accountType + ":" + cursor.getString(4);
                            Integer accountIndex = accountIndices.get(accountKey);
                            if (accountIndex == null) {
                                accountIndex = accountIndices.size() + 1;
                                accountIndices.put(accountKey, accountIndex);
                            }
                            int sourceIndex = accountIndex.intValue();
                            String id = String.valueOf(cursor.getLong(0));
                            Pair idEntry = new Pair("id", id);
                            String name = cursor.getString(1);
                            if (name == null) {
                                name = "";
                            }
                            Pair nameEntry = new Pair("name", name);
                            // Labels come from case-insensitive substring matches on the account
                            // type; any other type is labelled CalDAV unless it is exactly local
                            // or LOCAL, which includes the local value substituted for a null
                            // type.
                            if (StringsKt.contains(accountType, "google", true)) {
                                source = "Google";
                            } else if (StringsKt.contains(accountType, "exchange", true)) {
                                source = "Exchange";
                            } else if (!accountType.equals("local") && !accountType.equals("LOCAL")) {
                                source = "CalDAV";
                            }
                            // Column positions follow the projection: 0 id, 1 display name, 2
                            // account type, 3 color, 4 account name; the id becomes a string and a
                            // null name an empty one.
                            Pair[] entries = new Pair[5];
                            entries[0] = idEntry;
                            entries[1] = nameEntry;
                            entries[2] = new Pair("source", source);
                            entries[3] = new Pair("sourceIndex", Integer.valueOf(sourceIndex));
                            entries[4] = new Pair("color", Integer.valueOf(cursor.getInt(3)));
                            calendars.add(MapsKt.mapOf(entries));
                        }
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(cursor, t);
                        throw t;
                    }
                    cursor.close();
                    return calendars;
                }
            }
        } catch (Throwable t) {
            // Every throwable, including the provider_unavailable IllegalStateException, leaves
            // invoke as the same object; sneakyThrow itself throws, so the throw here only
            // satisfies the compiler.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
