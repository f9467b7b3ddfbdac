package fi.ri.gelatine.core.domain.support;

import fi.ri.gelatine.core.domain.Identifiable;

import java.io.Serializable;

/**
 * Instances of one class with the same id are equal. The hash code is fixed once computed, so it
 * does not change when the id is assigned on save.
 */
public abstract class HashableIdentifiable implements Identifiable {

    private Serializable id;

    /**
     * 0 means not computed yet.
     */
    private int hashCode;

    public HashableIdentifiable() {
    }

    public HashableIdentifiable(Serializable id) {
        this.id = id;
    }

    public Serializable getId() {
        return id;
    }

    /**
     * An instance without an id equals only itself.
     */
    public boolean equals(Object obj) {
        if (obj == this)                                return true;
        if (obj == null || getId() == null)             return false;
        if (!obj.getClass().equals(getClass()))         return false;
        return getId().equals(((HashableIdentifiable)obj).getId());
    }

    public int hashCode() {
        if (hashCode == 0) {
            hashCode = getId() != null ? getId().hashCode() : System.identityHashCode(this);
        }
        return hashCode;
    }

    /**
     * Called through reflection by HashableIdentifiableReference, so that a shallow instance keeps
     * the original's hash code.
     */
    private void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }
}
