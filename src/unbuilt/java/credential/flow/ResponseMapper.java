/*
 * Maps a Void result to whatever a static method of CredentialProviderPlayServicesImpl returns,
 * passing along the cancellation signal, executor and callback captured at construction. It holds
 * no state beyond those three references.
 */
package credential.flow;

import lambda.Mapper;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.concurrent.Executor;

import api.Callback;

public final class ResponseMapper implements Mapper {
    public final CancellationSignal cancellationSignal;
    public final Executor executor;
    public final Callback callback;

    public ResponseMapper(CancellationSignal cancellationSignal, Executor executor, Callback callback) {
        this.cancellationSignal = cancellationSignal;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final Object map(Object obj) {
        Callback callback = this.callback;
        // Only null can be a Void, so any non-null input fails this cast with a
        // ClassCastException.
        Void value = (Void) obj;
        return CredentialProviderPlayServicesImpl.$r8$lambda$CkXA6uyZF5r3Uy4uE_kF2MrG3TY(this.cancellationSignal, this.executor, callback, value);
    }
}
