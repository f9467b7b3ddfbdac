/*
 * Keeps a reference to an Identifiable as two strings, the class name and the id's text, and bases
 * equality, hashing and the "class:id" text form on them. Subclasses supply asShallowInstance.
 * Equality also requires the exact same reference class, so two subclasses holding identical
 * strings are unequal.
 */
package fi.ri.gelatine.core.domain.support;

import fi.ri.gelatine.core.domain.Identifiable;
import fi.ri.gelatine.core.domain.IdentifiableReference;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

public abstract class AbstractIdentifiableReference<E extends Identifiable> implements IdentifiableReference<E> {

    private String classReference;
    private String idReference;

    /**
     * Both clazz and id must be non-null. The id survives only as its toString text, so ids of
     * different types with the same text compare equal.
     */
    protected AbstractIdentifiableReference(Class clazz, Serializable id) {
        this.classReference = clazz.getName();
        this.idReference = id.toString();
    }

    public String getClassReference() {
        return classReference;
    }

    public void setClassReference(String classReference) {
        this.classReference = classReference;
    }

    public String getIdReference() {
        return idReference;
    }

    public void setIdReference(String idReference) {
        this.idReference = idReference;
    }

    public boolean equals(Object obj) {

        if (obj == null)                        return false;
        if (obj == this)                        return true;
        // An exact class match is required, so a subclass instance is never equal to its
        // superclass even when both strings agree.
        if (!obj.getClass().equals(getClass())) return false;

        IdentifiableReference o = (IdentifiableReference)obj;
        return getClassReference().equals(o.getClassReference()) &&
               getIdReference().equals(o.getIdReference());
    }

    public int hashCode() {
        return new HashCodeBuilder()
                .append(getClassReference())
                .append(getIdReference())
                .toHashCode();
    }

    /**
     * For example, class a.b.Item with id 42 gives "a.b.Item:42".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(getClassReference());
        sb.append(":");
        sb.append(getIdReference());
        return sb.toString();
    }
}
