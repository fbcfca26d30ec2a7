/*
 * Persists widget state as one JSON object in focus_stats_widgets.json under the no-backup files
 * directory. write performs a read-modify-write: it reads the current state, lets a
 * WidgetStateUpdate edit it in place, and replaces the whole file through AtomicFile. Both methods
 * synchronize on the singleton, so updates within the process are serialized and write can call
 * read reentrantly.
 */
package app.widget;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import android.content.Context;
import android.util.AtomicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class WidgetStateStore {
    public static final WidgetStateStore INSTANCE = new WidgetStateStore();

    public final synchronized void write(Context context, WidgetStateUpdate widgetStateUpdate) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        // An update that throws leaves the file untouched, because writing starts only after
        // invoke returns.
        JSONObject state = read(context);
        widgetStateUpdate.invoke(state);
        AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), "focus_stats_widgets.json"));
        FileOutputStream stream = file.startWrite();
        try {
            String json = state.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            byte[] bytes = json.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            stream.write(bytes);
            // finishWrite commits the new content as the state file.
            file.finishWrite(stream);
        } catch (Exception e) {
            // On any exception, failWrite discards the partial write so the previous content
            // stays, and the exception is rethrown to the caller.
            file.failWrite(stream);
            throw e;
        }
    }

    // A missing or malformed state file reads as an empty state.
    public final synchronized JSONObject read(Context context) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            File file = new File(context.getNoBackupFilesDir(), "focus_stats_widgets.json");
            // AtomicFile.openRead falls back to the backup left by an interrupted write, if one
            // exists; IOExceptions other than a missing file reach the caller.
            FileInputStream openRead = new AtomicFile(file).openRead();
            Intrinsics.checkNotNullExpressionValue(openRead, "openRead(...)");
            Charset charset = Charsets.UTF_8;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openRead, charset), 8192);
            String text;
            try {
                text = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable th) {
                // Closes the reader while keeping the original failure as the thrown exception.
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            bufferedReader.close();
            return new JSONObject(text);
        } catch (FileNotFoundException | JSONException unused) {
            return new JSONObject();
        }
    }
}
