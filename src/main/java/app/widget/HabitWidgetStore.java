/*
 * Keeps one JSON object in a file under the app's no-backup directory and hands it out for reading
 * or for editing in place. A read parses the whole file, and a missing or unparsable file gives an
 * empty object. A save loads the current object, lets the caller's function change it, then writes
 * it through AtomicFile. Both methods synchronize on the shared instance, so no other call through
 * this class can interleave with a load-change-write cycle.
 */
package app.widget;

import kotlin.jvm.functions.Function1;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import android.content.Context;
import android.util.AtomicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class HabitWidgetStore {
    public static final HabitWidgetStore INSTANCE = new HabitWidgetStore();

    public final synchronized void saveWidgetData(Context context, Function1 updateAction) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            JSONObject data = loadWidgetData(context);
            // The action changes the loaded object in place and its return value is ignored; if it
            // throws, the file is never opened for writing.
            updateAction.invoke(data);
            AtomicFile atomicFile = new AtomicFile(new File(context.getNoBackupFilesDir(), "habit_week_widgets.json"));
            FileOutputStream fos = atomicFile.startWrite();
            try {
                String json = data.toString();
                Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                byte[] bytes = json.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                fos.write(bytes);
                // finishWrite commits the new bytes; until then the earlier file stays the one
                // that reads see.
                atomicFile.finishWrite(fos);
            } catch (Exception e) {
                // Drops the partial write so the earlier committed contents stay, then rethrows
                // the same exception.
                atomicFile.failWrite(fos);
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The lock is reentrant on the same monitor, so saveWidgetData can call this while it holds
     * the lock.
     */
    public final synchronized JSONObject loadWidgetData(Context context) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new AtomicFile(new File(context.getNoBackupFilesDir(), "habit_week_widgets.json")).openRead(), Charsets.UTF_8), 8192);
                String text;
                try {
                    text = TextStreamsKt.readText(reader);
                } catch (Throwable t) {
                    // Closes the reader but keeps the read failure as the primary exception.
                    CloseableKt.closeFinally(reader, t);
                    throw t;
                }
                reader.close();
                return new JSONObject(text);
            } catch (FileNotFoundException | JSONException unused) {
                // A missing file and malformed JSON both give a new empty object; other I/O errors
                // propagate.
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
