/*
 * Carries the affected Identifiable to listeners, with an identifier only when built through the
 * two-argument constructor; otherwise getId returns null. Equality and hash code depend on the
 * identifiable alone, so two events for equal objects with different ids compare equal.
 */
package fi.ri.gelatine.core.dao.event;

import fi.ri.gelatine.core.domain.Identifiable;

import java.io.Serializable;

public final class IdentifiableEvent<T extends Identifiable> {

    private T identifiable;
    private Serializable id;

    public IdentifiableEvent(T identifiable) {
        this.identifiable = identifiable;
    }    

    /**
     * Create a new IdentifiableEvent that contains the 
     * supplied identifier and identifiable
     */
    public IdentifiableEvent(Serializable identifier, T identifiable) {
        this(identifiable);
        this.id = identifier;
    }

    public T getIdentifiable() {
        return identifiable;
    }

    public Serializable getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other == null || ! other.getClass().equals(IdentifiableEvent.class)) {
            return false;
        }
        
        IdentifiableEvent<T> rhs = (IdentifiableEvent<T>) other;
        return identifiable.equals(rhs.identifiable);
    }

    @Override
    public int hashCode() {
        return identifiable.hashCode();
    }

}
