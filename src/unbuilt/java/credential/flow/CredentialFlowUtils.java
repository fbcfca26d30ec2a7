/*
 * Static helpers for the credential flows: one checks a cancellation signal and logs the outcome,
 * the other tells whether a request includes a sign-in option.
 */
package credential.flow;

import api.CredentialOption;
import api.ProviderRequest;

import options.SignInOption;

import kotlin.jvm.internal.Intrinsics;

import android.os.CancellationSignal;
import android.util.Log;

import java.util.List;

public final class CredentialFlowUtils {

    /**
     * Returns true only for a non-null, canceled signal. A null signal is logged and treated as
     * not canceled, so callers carry on.
     */
    public static boolean checkCanceled(CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            if (cancellationSignal.isCanceled()) {
                Log.i("PlayServicesImpl", "the flow has been canceled");
                return true;
            }
        } else {
            Log.i("PlayServicesImpl", "No cancellationSignal found");
        }
        return false;
    }

    public static boolean hasSignInIntent(ProviderRequest providerRequest) {
        Intrinsics.checkNotNullParameter(providerRequest, "request");
        // Stops at the first SignInOption; an empty option list yields false.
        for (CredentialOption option : (List<CredentialOption>) providerRequest.credentialOptions) {
            if (option instanceof SignInOption) {
                return true;
            }
        }
        return false;
    }
}
