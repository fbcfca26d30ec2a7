/*
 * Get-credential failure for unknown errors; the two-argument form rejects an empty type with
 * IllegalArgumentException, and a null type throws NullPointerException at the length check.
 */
package credential;

public final class UnknownCredentialException extends GetCredentialException {
    public UnknownCredentialException(CharSequence message) {
        super(message, "android.credentials.GetCredentialException.TYPE_UNKNOWN");
    }
    
    public UnknownCredentialException(CharSequence message, String type) {
        super(message, type);
        if (type.length() <= 0) {
            throw new IllegalArgumentException("type " + "must not be empty");
        }
    }
}
