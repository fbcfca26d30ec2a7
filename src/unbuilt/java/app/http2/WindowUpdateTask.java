/*
 * Wraps a single HTTP/2 window update as a Function0 task: invoke sends windowIncrement for
 * streamId through the connection's writer. If that write throws IOException, it closes the whole
 * connection with PROTOCOL_ERROR. It returns Unit either way.
 */
package app.http2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.IOException;

public final class WindowUpdateTask implements Function0 {

    public final Http2Connection connection;
    public final int streamId;
    public final long windowIncrement;

    public WindowUpdateTask(Http2Connection connection, int streamId, long windowIncrement) {
        this.connection = connection;
        this.streamId = streamId;
        this.windowIncrement = windowIncrement;
    }

    @Override
    public final Object invoke() {
        Http2Connection connection = this.connection;
        int streamId = this.streamId;
        long windowIncrement = this.windowIncrement;
        try {
            connection.writer.windowUpdate(streamId, windowIncrement);
        } catch (IOException e) {
            ErrorCode errorCode = ErrorCode.PROTOCOL_ERROR;
            connection.close(errorCode, errorCode, e);
        }
        return Unit.INSTANCE;
    }
}
