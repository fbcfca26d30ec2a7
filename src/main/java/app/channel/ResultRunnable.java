package app.channel;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a call on the main thread: kind 1 when the calendar permission is missing, kind 2 when the
 * calendar could not be read, kind 3 when the to-do completion is done.
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;

    public ResultRunnable(int kind, MethodChannel.Result result) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                result.error("PERMISSION_REQUIRED", "permission_required", null);
                return;
            case 2:
                result.error("UNAVAILABLE", "calendar_unavailable", null);
                return;
            default:
                result.success(null);
        }
    }
}
