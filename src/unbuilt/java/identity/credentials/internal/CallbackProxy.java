/*
 * Binder proxy that sends a prepared Parcel to a remote IBinder under a transaction code and
 * raises any exception the remote side wrote into the reply.
 */
package identity.credentials.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class CallbackProxy implements IIdentityCredentials, IInterface {

    public final IBinder remote;

    public CallbackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * Takes ownership of data: both parcels are recycled in finally whether transact succeeds or
     * throws, so callers must not reuse data. Every throwable, including checked ones, is rethrown
     * unchanged.
     */
    public final void transactAndReadException(Parcel data, int code) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                this.remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
