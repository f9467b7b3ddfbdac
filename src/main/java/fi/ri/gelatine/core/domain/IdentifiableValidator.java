package fi.ri.gelatine.core.domain;

/**
 * Validates the given Identifiable object.
 */
public interface IdentifiableValidator<E extends Identifiable> {

    /**
     * Validates the given Identifiable object.
     * @param obj the object to validate
     * @throws ValidationException if validation fails
     */
    void validate(E obj) throws ValidationException;
}
