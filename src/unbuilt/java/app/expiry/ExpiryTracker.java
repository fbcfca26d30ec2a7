/*
 * Keeps, for each numeric key, the earliest expiry time delivered by handler messages. Only
 * messages with code 1 are used: each carries an ExpiryEvent, and its time is stored unless an
 * equal or earlier one is already held. Once closed is set, every message is dropped.
 */
package app.expiry;

import android.os.Handler;
import android.os.Message;

import java.util.TreeMap;

import app.dispatch.MultiTypeHolder;
import app.settings.Settings2;
import app.buffer.Buffer;
import app.util.HandlerFactory;

public final class ExpiryTracker implements Handler.Callback {

    /**
     * Raw map from a Long key to the smallest expiresAt seen so far, iterated in ascending key
     * order.
     */
    public final TreeMap expiries;
    public final Handler handler;
    public final Buffer buffer;
    public boolean started;
    public boolean stopped;
    public boolean closed;
    public Settings2 source;
    public final Storage store;
    public final MultiTypeHolder config;

    public ExpiryTracker(Settings2 source, Storage store, MultiTypeHolder config) {
        this.source = source;
        this.store = store;
        this.config = config;
        this.expiries = new TreeMap();
        this.handler = HandlerFactory.createHandler(this);
        this.buffer = new Buffer(1);
    }

    @Override
    public final boolean handleMessage(Message message) {
        // A closed tracker still reports each message as handled but records nothing.
        if (this.closed) {
            return true;
        }
        switch (message.what) {
            case 1:
                // Keep the earliest expiry seen for each key
                Object obj = message.obj;
                long expiresAt = ((ExpiryEvent) obj).expiresAt;
                long key = ((ExpiryEvent) obj).key;
                Long truncKey = key;
                TreeMap map = this.expiries;
                Long existing = (Long) map.get(truncKey);
                if (existing == null) {
                    map.put(truncKey, expiresAt);
                } else if (existing > expiresAt) {
                    map.put(truncKey, expiresAt);
                }
                return true;
            default:
                // False tells Handler this callback did not handle the message.
                return false;
        }
    }
}
