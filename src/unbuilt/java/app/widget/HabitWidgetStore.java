package app.widget;

import android.content.Context;
import android.util.AtomicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import X5.l_2;
import Y5.i_2;

public final class HabitWidgetStore {
    public static final HabitWidgetStore INSTANCE = new HabitWidgetStore();

    /**
     * Read-modify-write under the instance lock: the current JSON is loaded, updateAction mutates
     * it in place, and the whole object is written back through AtomicFile, so a failed write
     * leaves the previous file intact.
     */
    public final synchronized void saveWidgetData(Context context, l_2 updateAction) {
        try {
            i_2.e(context, "context");
            JSONObject data = loadWidgetData(context);
            updateAction.a(data);
            AtomicFile atomicFile = new AtomicFile(new File(context.getNoBackupFilesDir(), "habit_week_widgets.json"));
            FileOutputStream fos = atomicFile.startWrite();
            try {
                String json = data.toString();
                i_2.d(json, "toString(...)");
                byte[] bytes = json.getBytes(h6.a_2.a);
                i_2.d(bytes, "getBytes(...)");
                fos.write(bytes);
                atomicFile.finishWrite(fos);
            } catch (Exception e) {
                // Discards the partially written file before the exception propagates, so the
                // stored JSON is never half-written.
                atomicFile.failWrite(fos);
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Shares the lock with saveWidgetData, so within this process a load never interleaves with a
     * save.
     */
    public final synchronized JSONObject loadWidgetData(Context context) {
        try {
            i_2.e(context, "context");
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new AtomicFile(new File(context.getNoBackupFilesDir(), "habit_week_widgets.json")).openRead(), h6.a_2.a), 8192);
                String text;
                try {
                    text = Z6.b_2.s(reader);
                } catch (Throwable t) {
                    X2.a_2.g(reader, t);
                    throw t;
                }
                reader.close();
                return new JSONObject(text);
            } catch (FileNotFoundException | JSONException unused) {
                return new JSONObject();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchecked, so checked I/O errors pass through undeclared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
