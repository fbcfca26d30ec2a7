package secret;

import annotations.Immutable;

import java.util.Arrays;

import util.Hex;

// Immutable byte container
@Immutable
public final class Bytes {
    public final byte[] data;

    public Bytes(byte[] buf, int start, int len) {
        data = new byte[len];
        System.arraycopy(buf, start, data, 0, len);
    }

    /**
     * @param data non-null
     * @return a copy of the whole array
     */
    public static Bytes of(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return Bytes.copyOfRange(data, 0, data.length);
    }

    /**
     * @param data  non-null
     * @param start non-negative
     * @param len   non-negative, clamped to the end of {@code data}
     * @return a copy of the range
     */
    public static Bytes copyOfRange(byte[] data, int start, int len) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        // Clamps len so a range past the end copies only up to the end, e.g. length 10, start 8,
        // len 5 copies 2 bytes. A start beyond the end still throws from the copy.
        if (start + len > data.length) {
            len = data.length - start;
        }
        return new Bytes(data, start, len);
    }

    public int size() {
        return data.length;
    }

    // Danger: allocates secrets on heap
    public byte[] toByteArray() {
        // Each call returns a new array, so writes to the result do not change data.
        byte[] tmp = new byte[data.length];
        System.arraycopy(data, 0, tmp, 0, data.length);
        return tmp;
    }

    @Override
    public boolean equals(Object other) {
        // Compares contents, so two instances holding the same bytes are equal and share a hash
        // code.
        if (!(other instanceof Bytes)) return false;
        return Arrays.equals(((Bytes) other).data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "Bytes(" + Hex.encode(data) + ")";
    }
}
