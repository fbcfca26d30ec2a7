/*
 * Get-credential failure built with the no-credential type string and the given message.
 */
package credential;

public final class NoCredentialException extends GetCredentialException {
    public NoCredentialException(CharSequence message) {
        super(message, "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL");
    }
}
