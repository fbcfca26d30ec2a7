/*
 * Runnable that performs one stop action on a DeviceIdRingtoneManager, chosen by the kind given at
 * construction.
 */
package app.widget;

import app.device.DeviceIdRingtoneManager;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final DeviceIdRingtoneManager manager;

    public ActionRunnable(DeviceIdRingtoneManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Kind 0 stops the ringtone; every other value, including negative ones, falls through to
        // stopPlayback.
        switch (this.kind) {
            case 0:
                this.manager.stopRingtone();
                break;
            default:
                manager.stopPlayback();
        }
    }
}
