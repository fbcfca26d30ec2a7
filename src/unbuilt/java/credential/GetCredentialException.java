package credential;

/**
 * Abstract checked exception whose constructor converts a CharSequence message to a String,
 * passing null through.
 */
public abstract class GetCredentialException extends Exception {
    public static final int DEFAULT_CODE = 0;
    
    public GetCredentialException(CharSequence message, String type) {
        super((message == null)
            ? null : message.toString());
    }
}
