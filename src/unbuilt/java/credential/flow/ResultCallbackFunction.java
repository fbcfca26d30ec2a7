/*
 * Maps a ProviderResult to whatever a static method of CredentialProviderPlayServicesImpl returns
 * for it. The call also gets the cancellation signal, executor and callback captured at
 * construction, and the object keeps no other state.
 */
package credential.flow;

import lambda.Mapper;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.concurrent.Executor;

import results.ProviderResult;

import api.Callback;

public final class ResultCallbackFunction implements Mapper {
    public final CancellationSignal cancellationSignal;
    public final Executor executor;
    public final Callback callback;

    public ResultCallbackFunction(CancellationSignal cancellationSignal, Executor executor, Callback callback) {
        this.cancellationSignal = cancellationSignal;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final Object map(Object obj) {
        Callback callback = this.callback;
        // An input of any other type throws ClassCastException here, before the callback is
        // involved.
        ProviderResult providerResult = (ProviderResult) obj;
        return CredentialProviderPlayServicesImpl.$r8$lambda$nLqf08e3fIgSrrhjRatjutfw5fE(this.cancellationSignal, this.executor, callback, providerResult);
    }
}
