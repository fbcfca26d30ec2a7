/*
 * Abstract checked exception base for credential errors; the CharSequence constructor converts the
 * message to a String, keeping null as null, while the other constructors pass message and cause
 * straight to Exception.
 */
package credential;

public abstract class CredentialBaseException extends Exception {
    public CredentialBaseException(CharSequence message, String type) {
        super((message == null)
            ? null : message.toString());
    }
    
    public CredentialBaseException(String message) {
        super(message);
    }
    
    public CredentialBaseException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public CredentialBaseException(Throwable cause) {
        super(cause);
    }
}
