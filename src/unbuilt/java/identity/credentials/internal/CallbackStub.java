/*
 * Binder callback object that forwards a credential result to resultSource according to kind. With
 * kind 0 it accepts only create-credential results, and with kind 1 only get-credentials results;
 * both are passed with status and resultSource to g_2.s. Every other callback, or a callback that
 * does not match the kind, checks that status is non-null and then throws
 * UnsupportedOperationException. The constructor attaches this object under the
 * IIdentityCredentialCallbacks descriptor.
 */
package identity.credentials.internal;

import M3.c_2;
import M3.f_2;
import M3.m_2;
import M3.r;

import O3.h_2;

import kotlin.jvm.internal.Intrinsics;

import W3.e_2;

import E6.g_2;

import com.google.android.gms.common.api.Status;

public final class CallbackStub extends h_2 implements IdentityCredentialCallbacks {
    // Selects which callback delivers its result; the others are unsupported
    public final int kind;
    public final e_2 resultSource;

    public CallbackStub(e_2 resultSource, int kind) {
        super();
        this.kind = kind;
        this.resultSource = resultSource;
        attachInterface(this, "com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks");
    }

    @Override
    public void onCreateCredential(Status status, c_2 response) {
        switch (this.kind) {
            case 0:
                // Status is null-checked even on the path that is accepted.
                Intrinsics.checkNotNullParameter(status, "status");
                g_2.s(status, response, this.resultSource);
                return;
            default:
                Intrinsics.checkNotNullParameter(status, "status");
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void onRegister(Status status, r response) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onGetCredentials(Status status, m_2 response) {
        // Example: with kind 1, onGetCredentials hands its result on, while onCreateCredential on
        // the same object throws.
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(status, "status");
                g_2.s(status, response, this.resultSource);
                return;
            default:
                Intrinsics.checkNotNullParameter(status, "status");
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void onDelete(Status status, f_2 response) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }
}
