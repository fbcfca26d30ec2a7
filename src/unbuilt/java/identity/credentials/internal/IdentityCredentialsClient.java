/*
 * The static API pairs the name "IdentityCredentials.API" with an E3.b_2 built from 1 and a fresh
 * A3.d_2. The constructor only forwards its four arguments to the superclass.
 */
package identity.credentials.internal;

import A3.h_2;
import A3.i_2;

import android.content.Context;

public final class IdentityCredentialsClient extends i_2 {

    public static final A5.a_2 API;

    static {
        E3.b_2 IdentityCredentialsAPI = new E3.b_2(1);
        A3.d_2 key = new A3.d_2();
        API = new A5.a_2("IdentityCredentials.API", IdentityCredentialsAPI, key);
    }

    public IdentityCredentialsClient(Context context, A5.a_2 api, A3.b_2 options, h_2 settings) {
        super(context, api, options, settings);
    }
}
