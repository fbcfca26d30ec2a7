/*
 * Callback contract in which each credential operation (register, create, get, delete) reports a
 * Status with its own response type.
 */
package identity.credentials.internal;

import M3.c_2;
import M3.f_2;
import M3.m_2;
import M3.r;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface IdentityCredentialCallbacks extends IInterface {
   void onRegister(Status status, r response);

   void onCreateCredential(Status status, c_2 response);

   void onGetCredentials(Status status, m_2 response);

   void onDelete(Status status, f_2 response);
}
