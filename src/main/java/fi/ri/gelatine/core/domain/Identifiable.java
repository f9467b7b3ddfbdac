package fi.ri.gelatine.core.domain;

import java.io.Serializable;

/**
 * Any class implementing this marks itself an object that can be identified with an identifier.
 * Does not guarantee anything about equals or hashCode implementations.
 */
public interface Identifiable {

    /**
     * Returns the unique id of the Identifiable.
     * Other Identifiables with the same id may exist, but only the following is guaranteed:
     * a. If id is the same, then class is also the same => type match can be done by id alone.
     * b. If two identifiables are assignment compatible (e.g. x.class.isAssignableFrom(y.class)),
     *    then the ids of those Identifiables are either equal or null (e.g. two equal Identifiables
     *    may return different IDs).
     * @see fi.ri.gelatine.core.domain.support.HashableIdentifiable for stricter id guarantees (equivalent to caching all Identifiables by their id).
     * @return the id
     */
    Serializable getId();
}
