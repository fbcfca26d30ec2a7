/*
 * Get-credential failure built with the unsupported-operation type string and the given message.
 */
package credential;

public final class UnsupportedCredentialException extends GetCredentialException {
    public UnsupportedCredentialException(CharSequence message) {
        super(message, "androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION");
    }
}
