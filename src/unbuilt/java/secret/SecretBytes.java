package secret;

import access.SecretKeyAccess;

import annotations.Immutable;

import java.security.MessageDigest;

import util.RandomBytes;

@Immutable
public final class SecretBytes {
    private final Bytes bytes;

    /**
     * @param bytes Bytes
     */
    public SecretBytes(Bytes bytes) {
        this.bytes = bytes;
    }

    /**
     * @param data   byte[]
     * @param access SecretKeyAccess
     * @return SecretBytes
     */
    public static SecretBytes of(byte[] data, SecretKeyAccess access) {
        if (access == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }
        // Bytes.of copies the array, so later writes to data do not reach this instance. A null
        // data throws NullPointerException.
        return new SecretBytes(Bytes.of(data));
    }

    /**
     * @param size int
     * @return SecretBytes
     */
    public static SecretBytes random(int size) {
        // Unlike of, this needs no SecretKeyAccess.
        return new SecretBytes(Bytes.of(RandomBytes.generate(size)));
    }

    /**
     * Constant-time comparison of the two byte arrays.
     *
     * @param other SecretBytes
     * @return true OR false
     */
    public boolean isEqualTo(SecretBytes other) {
        return MessageDigest.isEqual(this.bytes.toByteArray(), other.bytes.toByteArray());
    }

    /**
     * @return int
     */
    public int length() {
        return this.bytes.size();
    }

    /**
     * @param access SecretKeyAccess
     * @return a byte array
     */
    public byte[] getBytes(SecretKeyAccess access) {
        if (access == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }
        // Each call returns a fresh copy, so the caller may modify or clear it without affecting
        // this instance.
        return this.bytes.toByteArray();
    }
}
