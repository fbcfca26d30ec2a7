/*
 * Abstract base giving subclasses a mutable ByteArrayOrigin field, initially null.
 */
package bytes.origin;

import h7.h_2;

public abstract class OriginHolder extends h_2 {
    public ByteArrayOrigin origin;
}
