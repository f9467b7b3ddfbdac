/*
 * Unchecked exception carrying a message and, optionally, a wrapped cause, so callers need not
 * declare it.
 */
package fi.ri.gelatine.core.domain;

public class NoSuchIdentifiableException extends RuntimeException {

    public NoSuchIdentifiableException(String message) {
        super(message);
    }

    public NoSuchIdentifiableException(String message, Throwable cause) {
        super(message, cause);
    }
}
