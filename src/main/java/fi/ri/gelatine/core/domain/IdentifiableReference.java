package fi.ri.gelatine.core.domain;

import java.io.Serializable;

/**
 * A shallow serializable representation of a persisted Identifiable.
 * Not for use by developers.
 */
public interface IdentifiableReference<E extends Identifiable> extends Serializable {

    String getClassReference();

    void setClassReference(String classReference);

    String getIdReference();

    void setIdReference(String idReference);

    /**
     * Builds a new instance of the referenced class from the stored id alone.
     */
    E asShallowInstance();   
}
