/*
 * Concrete CredentialBaseException taking both a message and a caller-chosen type.
 */
package credential;

public final class TypedCredentialException extends CredentialBaseException {
    public TypedCredentialException(CharSequence message, String type) {
        super(message, type);
    }
}
