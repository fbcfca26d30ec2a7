/*
 * Defers one of several callback actions, chosen by kind, so it can run on an executor. Kinds 0 to
 * 6 each pass the callback to a different static method of CredentialProviderPlayServicesImpl.
 * Kind 7 reports that no provider data came back. Every other value reports that the selector UI
 * failed to launch. Both error cases reach callback.onError as an UnknownCredentialException.
 */
package credential.flow;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import api.Callback;

import credential.UnknownCredentialException;

public final class CredentialRunnable implements Runnable {
    /**
     * Fixed at construction. Any value outside 0 to 7, including a negative one, selects the
     * default branch.
     */
    public final int kind;
    public final Callback callback;

    public CredentialRunnable(Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CredentialProviderPlayServicesImpl.$r8$lambda$hCjUIdJpkFZZ_R4jPEVDfW9xTXk(this.callback);
                return;
            case 1:
                CredentialProviderPlayServicesImpl.$r8$lambda$eKxW_gs1lUPICybr1syVFaQsVp0(this.callback);
                return;
            case 2:
                CredentialProviderPlayServicesImpl.$r8$lambda$v5kLi_w59Ybz8Cu6DmJc3hm3YW4(this.callback);
                return;
            case 3:
                CredentialProviderPlayServicesImpl.$r8$lambda$ZmeORH0b9a1FJ17DY04w0WU6DDE(this.callback);
                return;
            case 4:
                CredentialProviderPlayServicesImpl.$r8$lambda$27hAKj8hhFiHQnNA1lTKsiG_Oxw(this.callback);
                return;
            case 5:
                CredentialProviderPlayServicesImpl.$r8$lambda$e26_TJ45BetGQtJZIcAQ5s9rm3c(this.callback);
                return;
            case 6:
                CredentialProviderPlayServicesImpl.$r8$lambda$v2_cK85gsZZQw32xnN1qU13GbKQ(this.callback);
                return;
            case 7: {
                UnknownCredentialException e = new UnknownCredentialException("No provider data returned.");
                // The error goes straight to the callback on whatever thread runs this Runnable.
                this.callback.onError(e);
                return;
            }
            default: {
                // The message tells callers the launch needs an Activity-based context.
                UnknownCredentialException e2 = new UnknownCredentialException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.");
                this.callback.onError(e2);
                return;
            }
        }
    }
}
