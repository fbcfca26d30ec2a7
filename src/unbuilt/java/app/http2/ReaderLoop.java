/*
 * Runs a frame-reading loop as a Kotlin Function0. The first readFrame call passes true and must
 * succeed. Later calls repeat until readFrame returns false. The connection is always closed with
 * error codes that match the outcome, and any throwable is rethrown unchecked.
 */
package app.http2;

import java.io.IOException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import util.Util;

// Reads frames until the input ends, then closes the connection with the resulting error codes.
public final class ReaderLoop implements Function0 {
    public final Http2Connection connection;
    public final WidgetStateStore reader;

    @Override
    public final Object invoke() {
        try {
            // These INTERNAL_ERROR defaults remain if a non-IOException escapes the inner try.
            ErrorCode connectionError = ErrorCode.INTERNAL_ERROR;
            ErrorCode streamError = ErrorCode.INTERNAL_ERROR;
            IOException exception = null;
            try {
                // A false result here becomes an IOException, so it takes the PROTOCOL_ERROR path.
                if (!reader.readFrame(true, this)) {
                    throw new IOException("Required SETTINGS preface not received");
                }
                while (reader.readFrame(false, this)) {}
                connectionError = ErrorCode.NO_ERROR;
                streamError = ErrorCode.CANCEL;
            } catch (IOException e) {
                exception = e;
                connectionError = ErrorCode.PROTOCOL_ERROR;
                streamError = ErrorCode.PROTOCOL_ERROR;
            } finally {
                // The finally block runs on every exit and closes the connection before the
                // reader.
                connection.close(connectionError, streamError, exception);
                Util.closeQuietly(reader);
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public ReaderLoop(Http2Connection connection2, WidgetStateStore reader) {
        this.connection = connection2;
        this.reader = reader;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
