/*
 * Copies an existing image file into the shared Pictures collection so it shows up in the gallery.
 * saveImage is the entry point: it rejects a missing source, cleans the display name, picks a MIME
 * type and takes one clock reading. It then hands everything to saveScoped on API 29 and up, or to
 * saveLegacy below that. Both paths pass the optional subfolder through sanitizeSubDirectory, so
 * it is always a single level under Pictures. The class holds no state, and INSTANCE is the shared
 * handle.
 */
package app.platform;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * <ul>
 *     <li>Android {@code 10+}：将文件复制到系统相册，并写入 {@code MediaStore.Images} 元数据。</li>
 *     <li>低版本：复制到公共 {@code Pictures} 目录，并登记到媒体库。</li>
 * </ul>
 */
public final class AndroidGallerySaver {
    private AndroidGallerySaver() {
    }

    public static final AndroidGallerySaver INSTANCE = new AndroidGallerySaver();

    public boolean saveImage(
            Context context,
            String sourcePath,
            String displayName,
            String subDirectory
    ) throws IOException {
        File source = new File(sourcePath);
        // Only an existing regular file is accepted; a directory or a missing path returns false
        // before any storage is touched.
        if (!source.isFile()) {
            return false;
        }
        String name = displayName != null ? displayName : source.getName();
        String safeName = sanitizeFileName(name);
        // The MIME type is guessed from the cleaned name's extension, so "c.jpg" gives image/jpeg;
        // an extension the JDK table doesn't know falls back to image/png.
        String mimeType = URLConnection.guessContentTypeFromName(safeName);
        if (mimeType == null) {
            mimeType = "image/png";
        }
        long now = System.currentTimeMillis();
        // DATE_TAKEN is in milliseconds while DATE_ADDED and DATE_MODIFIED are in seconds, so one
        // reading is kept in both units: 12345 ms becomes 12 s.
        long nowSeconds = now / 1000L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveScoped(context, source, safeName, mimeType, subDirectory, now, nowSeconds);
        }
        return saveLegacy(context, source, safeName, mimeType, subDirectory, now, nowSeconds);
    }

    /**
     * Keeps only the part after the last '/' and then after the last '\', trims it, and makes sure
     * it contains a dot: "a/b\c.jpg" becomes "c.jpg", "photo" becomes "photo.png", and a blank
     * name becomes share_<millis>.png.
     */
    public String sanitizeFileName(String value) {
        String partial = StringsKt.substringAfterLast(value, '/', value);
        String noSlash = StringsKt.substringAfterLast(partial, '\\', partial);
        String trimmed = StringsKt.trim((CharSequence) noSlash).toString();
        if (trimmed.isEmpty()) {
            trimmed = "share_" + System.currentTimeMillis() + ".png";
        }
        if (!StringsKt.contains(trimmed, '.', false)) {
            return trimmed + ".png";
        }
        return trimmed;
    }

    public String sanitizeSubDirectory(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = StringsKt.trim((CharSequence) value).toString();
        if (trimmed == null) {
            return null;
        }
        // Slashes of either kind become '_', so "a/b" yields the single folder "a_b"; a value that
        // is blank after trimming yields null, which means no subfolder.
        String safe = new Regex("[\\\\/]").replace(trimmed, "_");
        if (safe != null && safe.length() > 0) {
            return safe;
        }
        return null;
    }

    /**
     * Builds the MediaStore RELATIVE_PATH, which is "Pictures" alone, or "Pictures/<sub>" when a
     * non-blank subfolder remains after cleaning.
     */
    public String resolveDirectory(String subDirectory) {
        String safeSub = sanitizeSubDirectory(subDirectory);
        if (safeSub == null) {
            String base = Environment.DIRECTORY_PICTURES;
            return base;
        }
        return Environment.DIRECTORY_PICTURES + File.separator + safeSub;
    }

    /** 复制到公共 {@code Pictures} 目录（可带子目录），再登记到媒体库并触发扫描。 */
    public boolean saveLegacy(
            Context context,
            File source,
            String displayName,
            String mimeType,
            String subDirectory,
            long now,
            long nowSeconds
    ) {
        File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String safeSub = sanitizeSubDirectory(subDirectory);
        if (safeSub != null) {
            picturesDirectory = new File(picturesDirectory, safeSub);
        }
        // Returns false only when the folder is absent and cannot be created; an existing folder
        // is used as is.
        if (!picturesDirectory.exists() && !picturesDirectory.mkdirs()) {
            return false;
        }
        // copyTo runs with overwrite set to false and throws if the target exists, so a free name
        // has to be chosen first.
        File target = uniqueFile(picturesDirectory, displayName);
        FilesKt.copyTo(source, target, false, 8192);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, target.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, target.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, nowSeconds);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, nowSeconds);
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable ignored) {
            // 媒体库插入失败不影响文件落盘，下次扫描仍可发现该文件
        }
        // The scan runs asynchronously with no callback, so true means the copy is done, not that
        // the gallery has indexed the file.
        MediaScannerConnection.scanFile(
                context,
                new String[]{ target.getAbsolutePath() },
                new String[]{ mimeType },
                null
        );
        return true;
    }

    public boolean saveScoped(
            Context context,
            File source,
            String displayName,
            String mimeType,
            String subDirectory,
            long now,
            long nowSeconds
    ) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String relativePath = resolveDirectory(subDirectory);
        ContentValues pendingValues = new ContentValues();
        pendingValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
        pendingValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        pendingValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
        pendingValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        pendingValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, nowSeconds);
        pendingValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, nowSeconds);
        // IS_PENDING set to 1 keeps the new row hidden from other apps while its bytes are
        // written; it is cleared only after the copy succeeds.
        pendingValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        // A null Uri means the provider refused the row and nothing was created, so false is
        // returned with no cleanup.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pendingValues);
        if (uri == null) {
            return false;
        }

        OutputStream output;
        try {
            output = resolver.openOutputStream(uri);
            if (output == null) {
                throw new IOException("Failed to open MediaStore output stream");
            }
            try {
                FileInputStream input = new FileInputStream(source);
                Throwable copyError = null;
                try {
                    // Copies in 8 KiB chunks; the input is closed in every case, and any copy
                    // failure is passed along so that a close error does not hide it.
                    ByteStreamsKt.copyTo(input, output, 8192);
                } catch (Throwable e) {
                    copyError = e;
                    throw e;
                } finally {
                    CloseableKt.closeFinally(input, copyError);
                }
            } catch (Throwable e) {
                // 出错时仍关闭输出流，失败原因随之传递
                CloseableKt.closeFinally(output, e);
                throw e;
            }
            // The output is closed before publishing so that all bytes have reached the provider
            // by the time IS_PENDING is cleared.
            CloseableKt.closeFinally(output, null);

            ContentValues publishedValues = new ContentValues();
            publishedValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            publishedValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
            publishedValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, nowSeconds);
            resolver.update(uri, publishedValues, null, null);
            return true;
        } catch (Throwable error) {
            // Any failure after the row exists, including a null stream or a copy error, deletes
            // the pending row so no empty or partial entry remains, then rethrows.
            resolver.delete(uri, null, null);
            throw error;
        }
    }

    /**
     * Returns the first File in the directory that does not exist. It tries the name as given,
     * then base + number + extension: with cat.png and cat1.png taken, it returns cat2.png. A dot
     * at index 0, as in ".png", is not treated as an extension separator, so that name becomes
     * ".png1".
     */
    public File uniqueFile(File directory, String name) {
        int dotIndex = StringsKt.lastIndexOf(name, '.', StringsKt.getLastIndex(name), false);
        String base = dotIndex > 0 ? name.substring(0, dotIndex) : name;
        String extension = dotIndex > 0 ? name.substring(dotIndex) : "";
        int suffix = 0;
        while (true) {
            String candidateName = suffix == 0 ? name : base + suffix + extension;
            File candidate = new File(directory, candidateName);
            if (!candidate.exists()) {
                return candidate;
            }
            suffix++;
        }
    }
}
