package fi.ri.gelatine.core.domain.support;

import fi.ri.gelatine.core.domain.Identifiable;

import java.io.Serializable;

/**
 * Refers to a class as a whole, so its id slot holds the factory's marker, not a real id.
 */
public class IdentifiableClassReference extends AbstractIdentifiableReference {

    public IdentifiableClassReference(Class clazz, Serializable id) {
        super(clazz, id);
    }

    /**
     * Creates a shallow instances IS NOT SUPPORTED for this type of reference.  
     * @throws UnsupportedOperationException always
     */
    public Identifiable asShallowInstance() {
        throw new UnsupportedOperationException();
    }
}
