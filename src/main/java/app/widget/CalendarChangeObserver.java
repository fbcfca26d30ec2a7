/*
 * Relays calendar content changes to Flutter: CalendarPermissionHandler registers this observer,
 * and each change sends a null event through the handler's current sink.
 */
package app.widget;

import android.database.ContentObserver;
import android.os.Handler;

import io.flutter.plugin.common.EventChannel;

public final class CalendarChangeObserver extends ContentObserver {
    public final CalendarPermissionHandler owner;

    public CalendarChangeObserver(CalendarPermissionHandler calendarPermissionHandler, Handler handler) {
        super(handler);
        this.owner = calendarPermissionHandler;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        // The sink is read on every change, so once onCancel clears it, later changes are ignored.
        EventChannel.EventSink eventSink = this.owner.eventSink;
        if (eventSink != null) {
            eventSink.success(null);
        }
    }
}
