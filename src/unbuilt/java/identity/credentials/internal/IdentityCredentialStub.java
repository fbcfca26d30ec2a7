/*
 * Abstract base joining h_2 with IIdentityCredentials; CODE_SUCCESS is fixed at 0.
 */
package identity.credentials.internal;

import O3.h_2;

public abstract class IdentityCredentialStub extends h_2 implements IIdentityCredentials {

    public static final int CODE_SUCCESS;

    static {
        CODE_SUCCESS = 0;
    }
}
