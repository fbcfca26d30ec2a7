/*
 * Discards every byte written; INSTANCE is one shared instance, and flush and close keep the
 * OutputStream defaults.
 */
package io.buffer;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    public static final NullOutputStream INSTANCE = new NullOutputStream();

    @Override
    public void write(byte[] data) {
        // do nothing.
    }

    @Override
    public void write(byte[] data, int off, int len) {
        // do nothing.
    }

    @Override
    public void write(int value) {
        // do nothing.
    }
}
