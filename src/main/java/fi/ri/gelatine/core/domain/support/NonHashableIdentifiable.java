/*
 * Keeps an id that is set only through the constructor and returns it; since equals and hashCode
 * are not overridden, two instances with the same id are still unequal.
 */
package fi.ri.gelatine.core.domain.support;

import fi.ri.gelatine.core.domain.Identifiable;

import java.io.Serializable;

/**
 * The plainest persistent Identifiable; equality stays Object's.
 */
public class NonHashableIdentifiable implements Identifiable {

    private Serializable id;

    public NonHashableIdentifiable() {
    }

    public NonHashableIdentifiable(Serializable id) {
        this.id = id;
    }

    public Serializable getId() {
        return id;
    }
}
