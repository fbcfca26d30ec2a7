/*
 * One failure callback with two behaviours, chosen by the kind each constructor fixes. The
 * constructor taking a CredentialProviderPlayServicesImpl sets kind 0, and onError then forwards
 * the request, signal, executor, callback and exception to a static method of that class. The
 * constructor taking a ProviderRequest sets kind 1, and onError then starts a fallback flow. The
 * fallback is built from the context inside the CredentialContext and reuses the original signal,
 * executor and callback. source and payload are untyped and are cast according to kind.
 */
package credential.flow;

import api.Callback;
import api.CredentialRequest;
import api.ProviderRequest;

import provider.CredentialContext;

import tasks.FailureCallback;

import signin.SignInFlow;

import identity.GisFlow;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.concurrent.Executor;

public final class CredentialFailureHandler implements FailureCallback {
    public final int kind;
    public final Object source;
    public final Object payload;
    public final Callback callback;
    public final Executor executor;
    public final CancellationSignal signal;

    public CredentialFailureHandler(ProviderRequest request, CredentialContext credentialContext, Callback callback, Executor executor, CancellationSignal signal) {
        this.kind = 1;
        this.source = request;
        this.payload = credentialContext;
        this.callback = callback;
        this.executor = executor;
        this.signal = signal;
    }

    @Override
    public final void onError(Exception exc) {
        // Any kind other than 0 takes the fallback branch; the two constructors only ever set 0 or
        // 1.
        switch (this.kind) {
            case 0: {
                CredentialProviderPlayServicesImpl impl = (CredentialProviderPlayServicesImpl) this.source;
                CredentialRequest request = (CredentialRequest) this.payload;
                Executor executor = this.executor;
                Callback callback = this.callback;
                CredentialProviderPlayServicesImpl.$r8$lambda$1UTL_i4hwhJk_BYM4Zcx0ZRJ19w(impl, request, this.signal, executor, callback, exc);
                return;
            }
            default: {
                // Retry with a fallback flow chosen by whether a sign-in option was requested
                ProviderRequest request = (ProviderRequest) this.source;
                // Only the context is taken from the CredentialContext; nothing else in it reaches
                // the fallback.
                Context context = ((CredentialContext) this.payload).context;
                boolean hasSignInIntent = CredentialFlowUtils.hasSignInIntent(request);
                Callback callback = this.callback;
                Executor executor = this.executor;
                CancellationSignal signal = this.signal;
                // A request holding a SignInOption goes to SignInFlow, any other to GisFlow. The
                // exception is not handed on, and the new flow reports through the same callback.
                if (hasSignInIntent) {
                    Log.w("GetCredentialController",
                            "Pre-u credman get flow failed for get sign in intent; retrying with gis flow");
                    new SignInFlow(context).start(request, signal, executor, callback);
                } else {
                    Log.w("GetCredentialController", "Pre-u credman get flow failed; retrying with gis flow");
                    new GisFlow(context).start(request, signal, executor, callback);
                }
                return;
            }
        }
    }

    public CredentialFailureHandler(CredentialProviderPlayServicesImpl impl, CredentialRequest request, CancellationSignal signal, Executor executor, Callback callback) {
        this.kind = 0;
        this.source = impl;
        this.payload = request;
        this.signal = signal;
        this.executor = executor;
        this.callback = callback;
    }
}
