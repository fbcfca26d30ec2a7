/*
 * Forwards every write, flush and close to the OutputStream the delegate produces from this
 * stream, asking for it again on each call, and counts the bytes in written. Before each write,
 * checkLimit fires onLimitReached once, the first time a write would push the total past limit,
 * and hands it this stream. close flushes first, ignoring an IOException from the flush, then
 * closes the delegate stream.
 */
package io.buffer;

import callback.LimitHandler;

import function.ByteSink;
import function.Consumer;

import stream.StreamSupplier;

import java.io.IOException;
import java.io.OutputStream;

public final class ThresholdOutputStream extends java.io.OutputStream {
    public long written = 0L;
    public boolean limitReached = false;
    public final int limit;
    public final Consumer onLimitReached;
    public final ByteSink delegate;

    public ThresholdOutputStream(
            LimitHandler onLimitReached,
            StreamSupplier delegate
    ) {
        // With the limit at Integer.MAX_VALUE, the handler fires once the total would exceed
        // 2,147,483,647 bytes.
        this.limit = Integer.MAX_VALUE;
        this.onLimitReached = onLimitReached;
        this.delegate = delegate;
    }

    public void checkLimit(int incomingBytes) {
        // written is a long, so this sum cannot overflow; limitReached keeps the handler from
        // firing a second time.
        if (!limitReached && written + incomingBytes > limit) {
            limitReached = true;
            onLimitReached.accept(this);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } catch (IOException e) {
            // ignore
        }
        ((OutputStream) delegate.wrap(this)).close();
    }

    @Override
    public void flush() throws IOException {
        ((OutputStream) delegate.wrap(this)).flush();
    }

    @Override
    public void write(byte[] data) throws IOException {
        checkLimit(data.length);
        ((OutputStream) delegate.wrap(this)).write(data);
        // written grows only after the delegate write returns, so bytes from a failed write are
        // never counted.
        written += data.length;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        checkLimit(length);
        ((OutputStream) delegate.wrap(this)).write(data, offset, length);
        written += length;
    }

    @Override
    public void write(int b) throws IOException {
        checkLimit(1);
        ((OutputStream) delegate.wrap(this)).write(b);
        written += 1;
    }
}
