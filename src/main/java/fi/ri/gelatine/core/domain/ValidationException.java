package fi.ri.gelatine.core.domain;

/**
 * Unchecked, so validators run from event listeners may throw it without declaring it.
 */
public class ValidationException extends RuntimeException {

    public ValidationException(String message) {
        super(message);
    }
}
