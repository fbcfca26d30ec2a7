// Stand-in for Walle (com.meituan.android.walle), the channel reader that no registry here serves: it reads the
// channel from the Walle block (id 0x71777777, JSON with "channel") of the APK signing block of the installed
// package's APK; none when there is none.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WalleChannelReader {
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private WalleChannelReader() {
    }

    public static ChannelInfo getChannelInfo(Context context) {
        String json = readFileText(new File(context.getApplicationInfo().sourceDir));
        if (json == null) {
            return null;
        }
        try {
            // Keys other than channel are dropped here, while Walle's own reader keeps them as the
            // channel info's extra map.
            return new ChannelInfo(new JSONObject(json).optString("channel", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String readFileText(File file) {
        Map entries = null;
        String str = null;
        RandomAccessFile randomAccessFile = null;
        FileChannel channel = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            channel = randomAccessFile.getChannel();
            entries = findIdValues(findApkSigningBlock(channel));
        } catch (Exception e) {
            // I/O failures and a missing block leave no entries; other runtime errors propagate.
            if (e instanceof RuntimeException && !(e instanceof SignatureNotFoundException)) {
                throw (RuntimeException) e;
            }
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        // 1903654775 is the ID of the entry that holds the text.
        ByteBuffer byteBuffer = entries != null ? (ByteBuffer) entries.get(1903654775) : null;

        byte[] bytes = null;

        if (byteBuffer != null) {
            byte[] array = byteBuffer.array();
            int arrayOffset = byteBuffer.arrayOffset();
            bytes = Arrays.copyOfRange(array, arrayOffset + byteBuffer.position(), arrayOffset + byteBuffer.limit());
        }

        if (bytes != null) {
            try {
                str = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /** The APK signing block, found through the end of central directory record that ends the file. */
    private static ByteBuffer findApkSigningBlock(FileChannel channel) throws IOException, SignatureNotFoundException {
        long size = channel.size();
        ByteBuffer eocd = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        // Only a file whose end of central directory record has no ZIP comment is read here;
        // Walle's own reader also finds the record when a comment follows it.
        if (size < 22 || channel.read(eocd, size - 22) != 22 || eocd.getInt(0) != 0x06054b50) {
            throw new SignatureNotFoundException("no end of central directory record without comment");
        }
        long centralDirectoryOffset = eocd.getInt(16) & 0xffffffffL;
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        if (centralDirectoryOffset < 32 || channel.read(footer, centralDirectoryOffset - 24) != 24
                || footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("no APK signing block before the central directory");
        }
        long blockSize = footer.getLong(0);
        if (blockSize < 24 || blockSize > centralDirectoryOffset - 8) {
            throw new SignatureNotFoundException("APK signing block size out of range: " + blockSize);
        }
        ByteBuffer block = ByteBuffer.allocate((int) (blockSize + 8)).order(ByteOrder.LITTLE_ENDIAN);
        // The size stored at the block's start is not compared with the footer's size here, a
        // check Walle's own reader makes.
        channel.read(block, centralDirectoryOffset - blockSize - 8);
        block.flip();
        return block;
    }

    /** The block's id-value pairs: each a 64-bit length, then a 32-bit id and length - 4 bytes of value. */
    private static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws SignatureNotFoundException {
        Map<Integer, ByteBuffer> entries = new LinkedHashMap<>();
        ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        pairs.position(8);
        pairs.limit(block.limit() - 24);
        while (pairs.remaining() >= 8) {
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new SignatureNotFoundException("APK signing block pair length out of range: " + length);
            }
            int id = pairs.getInt();
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            entries.put(id, ByteBuffer.wrap(value));
        }
        return entries;
    }

    static final class SignatureNotFoundException extends Exception {
        SignatureNotFoundException(String message) {
            super(message);
        }
    }
}
