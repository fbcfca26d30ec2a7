package secret;

import access.SecretKeyAccess;

import annotations.Immutable;

import java.math.BigInteger;
import java.security.MessageDigest;

@Immutable
public final class SecretBigInteger {
    private final BigInteger value;

    /**
     * @param value BigInteger
     */
    public SecretBigInteger(BigInteger value) {
        this.value = value;
    }

    /**
     * @param value  BigInteger
     * @param access SecretKeyAccess
     * @return SecretBigInteger
     */
    public static SecretBigInteger of(BigInteger value, SecretKeyAccess access) {
        // Only the presence of a SecretKeyAccess is checked; any non-null instance passes.
        if (access == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }
        return new SecretBigInteger(value);
    }

    /**
     * Constant-time comparison of the two values.
     *
     * @param other SecretBigInteger
     * @return true OR false
     */
    public boolean isEqualTo(SecretBigInteger other) {
        // Compares the two's-complement encodings, so equal values give equal arrays. A null other
        // or null value throws NullPointerException.
        return MessageDigest.isEqual(this.value.toByteArray(), other.value.toByteArray());
    }

    /**
     * @param access SecretKeyAccess
     * @return BigInteger
     */
    public BigInteger getValue(SecretKeyAccess access) {
        if (access == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }
        return this.value;
    }
}
