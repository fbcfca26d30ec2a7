/*
 * Serves bundled notification sounds through content URIs. A URI with exactly one path segment
 * that names a key in NotificationSounds.SOUNDS_BY_KEY is answered with a read-only descriptor for
 * a cached .m4a file under the no-backup files directory. That file is copied from the sound's raw
 * resource on the first request and reused afterwards. Insert, update and delete throw, query
 * returns null, and every URI reports audio/mp4.
 */
package com.calrevan.reminder_native;

import kotlin.io.CloseableKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;

import app.widget.NotificationSounds;
import app.widget.Sound;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public final class NotificationSoundProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String soundKey;
        InputStream openRawResource;
        try {
            List<String> pathSegments = uri.getPathSegments();
            // Only a one-segment path yields a key: a path of /k gives k, while a root path or
            // /a/b gives null, which the key check below rejects.
            if (pathSegments.size() == 1) {
                soundKey = pathSegments.get(0);
            } else {
                soundKey = null;
            }
            // Any mode but exactly "r" fails, so "rw" and "w" are refused, as is a null or unknown
            // key. Both cases are reported as FileNotFoundException, the exception openFile
            // declares.
            if (!mode.equals("r") || !CollectionsKt.contains(NotificationSounds.SOUNDS_BY_KEY.keySet(), soundKey)) {
                throw new FileNotFoundException("unknown_sound");
            }
            Context context = getContext();
            if (context == null) {
                throw new FileNotFoundException("context_unavailable");
            }
            // The cache lives in no-backup storage. mkdirs returns false when the directory
            // already exists, so its result is not checked.
            File file = new File(context.getNoBackupFilesDir(), "notification-sounds");
            file.mkdirs();
            File soundFile = new File(file, soundKey + ".m4a");
            // The copy runs only while the cached file is absent, so only the first open per key
            // pays for it.
            if (!soundFile.isFile()) {
                // Copy the raw resource to a temporary file first, then move it into place.
                File tempFile = new File(file, soundKey + ".tmp");
                Resources resources = context.getResources();
                // The resource is looked up by the normalized key, while the file names use the
                // key exactly as it came in the URI.
                openRawResource = resources.openRawResource(((Sound) MapsKt.getValue(NotificationSounds.SOUNDS_BY_KEY, NotificationSounds.normalizeSoundKey(soundKey))).resource);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                    try {
                        // Copies with an 8192-byte buffer. On failure, closeFinally closes the
                        // stream without hiding the original exception, which is then rethrown; a
                        // leftover .tmp file is truncated by the next attempt.
                        ByteStreamsKt.copyTo(openRawResource, fileOutputStream, 8192);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    fileOutputStream.close();
                } catch (Throwable th) {
                    CloseableKt.closeFinally(openRawResource, th);
                    throw th;
                }
                openRawResource.close();
                // The .m4a name appears only after a complete copy, so a failed copy never leaves
                // a partial file that isFile above would accept. A failed rename is reported as
                // not found.
                if (!tempFile.renameTo(soundFile)) {
                    throw new FileNotFoundException("sound_copy_failed");
                }
            }
            // MODE_READ_ONLY matches the "r" mode checked above.
            ParcelFileDescriptor open = ParcelFileDescriptor.open(soundFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return open;
        } catch (Throwable th) {
            // Passes every throwable on unchanged, so a FileNotFoundException reaches the caller
            // as declared.
            throw rethrow(th);
        }
    }

    /**
     * The three mutating calls all throw UnsupportedOperationException, so no caller can change
     * the sounds this provider serves.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getType(Uri uri) {
        // Every URI gets this type, even one with an unknown key, because the check happens only
        // in openFile.
        return "audio/mp4";
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No rows can be queried, so callers get a null cursor.
        return null;
    }

    // Rethrows any throwable unchanged, including checked ones not declared by the caller.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
