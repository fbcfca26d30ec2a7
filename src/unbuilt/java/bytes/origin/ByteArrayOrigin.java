/*
 * Wraps a non-null byte array as its origin, failing with NullPointerException otherwise; toString
 * prints the array's identity string, not its bytes.
 */
package bytes.origin;

import h7.h_2;

import java.util.Objects;

public final class ByteArrayOrigin extends h_2 {
    public ByteArrayOrigin(byte[] bytes) {
        origin = Objects.requireNonNull(bytes, "origin");
    }
    
    public final Object origin;
    
    @Override
    public String toString() {
        return ByteArrayOrigin.class.getSimpleName() + "[" +
            origin.toString() + "]";
    }
}
