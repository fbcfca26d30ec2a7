/*
 * Robolectric tests that drive the app's Umeng and distribution method channels through DartSide,
 * which makes a channel call and returns a DartExecutor.Reply with value, errorCode, done and
 * notImplemented. The Umeng tests put an app key into the package meta-data and point the
 * application's sourceDir at an APK built by apk(). The channel tests read a channel string from
 * the signing block that apk() places inside that APK. Each test sets sourceDir before it makes
 * the call that reads it.
 */
package com.calrevan.reminder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Channel names the app registers; each call below is routed by one of these.
     */
    private static final String UMENG = "com.calrevan.reminder_app/umeng";
    private static final String DISTRIBUTION = "com.calrevan.reminder_app/distribution";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void umengInitWithThePlaceholderKeyIsRefused() {
        // This test sets no UMENG_APPKEY meta-data, so init is refused with an error code instead
        // of a value.
        DartExecutor.Reply reply = new DartSide().call(UMENG, "initUmengAfterPrivacy", null);
        assertEquals("UMENG_APPKEY_MISSING", reply.errorCode);
    }

    @Test
    public void umengInitWithAKeyRunsOnceWithTheApkChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow's internal package info is the copy the app reads its meta-data from, so a
        // key written here is seen by the init call below.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("UMENG_APPKEY", "test-key");
        // The channel has spaces around it, and the assertion on UMConfigure.channel expects
        // "huawei", so the value is trimmed before use.
        app.getApplicationInfo().sourceDir = apk("{\"channel\":\" huawei \"}").getPath();
        DartSide dart = new DartSide();

        assertEquals(Boolean.TRUE, dart.call(UMENG, "initUmengAfterPrivacy", null).value);
        assertEquals("test-key", UMConfigure.appKey);
        assertEquals("huawei", UMConfigure.channel);
        assertTrue(UMConfigure.policyGranted);
        // A second init answers false, so UMConfigure is configured only on the first successful
        // call.
        assertEquals(Boolean.FALSE, dart.call(UMENG, "initUmengAfterPrivacy", null).value);
    }

    @Test
    public void packageChannelComesFromTheApkSigningBlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The channel comes from the JSON stored in the signing block of the APK that sourceDir
        // points to.
        app.getApplicationInfo().sourceDir = apk("{\"channel\":\"xiaomi\"}").getPath();
        DartSide dart = new DartSide();
        assertEquals("xiaomi", dart.call(DISTRIBUTION, "getPackageChannel", null).value);

        // apk(null) has no signing block, so the call completes with a null value rather than an
        // error.
        app.getApplicationInfo().sourceDir = apk(null).getPath();
        DartExecutor.Reply none = dart.call(DISTRIBUTION, "getPackageChannel", null);
        assertTrue(none.done);
        assertNull(none.value);
        // A method the channel does not know is answered as not implemented.
        assertTrue(dart.call(DISTRIBUTION, "somethingElse", null).notImplemented);
    }

    /** A small zip with, when walleJson is given, an APK signing block holding it under Walle's id. */
    private File apk(String walleJson) throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }
        byte[] zipData = zipBytes.toByteArray();
        // With no zip comment the end-of-central-directory record is exactly the last 22 bytes,
        // and offset 16 inside it holds where the central directory starts.
        ByteBuffer eocd = ByteBuffer.wrap(zipData, zipData.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int cdOffset = eocd.getInt(16);
        byte[] block = new byte[0];
        if (walleJson != null) {
            byte[] value = walleJson.getBytes(StandardCharsets.UTF_8);
            // The size field counts everything after itself: the 8-byte pair length, the 4-byte
            // id, the value, and 24 bytes for the trailing size and 16-byte magic. For
            // {"channel":"xiaomi"} (20 bytes) that is 56, so the buffer is 64.
            long size = 8 + 4 + value.length + 24;
            ByteBuffer b = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
            // One id-value pair, with the pair length covering id plus value, is framed by the
            // same size at both ends.
            b.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(size);
            b.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            block = b.array();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The block is spliced in directly before the central directory, which is where a reader
        // looks for it, just ahead of the magic.
        out.write(zipData, 0, cdOffset);
        out.write(block);
        out.write(zipData, cdOffset, zipData.length - cdOffset);
        byte[] apk = out.toByteArray();
        // The end record's central-directory offset is moved forward by the block length so the
        // zip still opens and the block ends exactly where the central directory begins; for an
        // empty block it is unchanged.
        ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN).putInt(apk.length - 22 + 16, cdOffset + block.length);
        // The TemporaryFolder rule deletes the file after each test.
        File file = folder.newFile();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(apk);
        }
        return file;
    }
}
