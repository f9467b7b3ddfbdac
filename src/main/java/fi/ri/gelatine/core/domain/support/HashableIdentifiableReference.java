/*
 * Reference for HashableIdentifiables that remembers the object's hash code as well as its class
 * and id. A shallow instance rebuilt from it therefore reports the same hash code as the original.
 * create captures the hash code. asShallowInstance constructs a new object from the numeric id and
 * then calls HashableIdentifiable's private setHashCode through ReflectionHelper to restore it.
 * The reference's own equals and hashCode ignore the stored hash code.
 */
package fi.ri.gelatine.core.domain.support;

import fi.ri.gelatine.core.reflect.ReflectionHelper;

import java.io.Serializable;
import java.lang.reflect.Constructor;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class HashableIdentifiableReference<E extends HashableIdentifiable>
        extends AbstractIdentifiableReference<E> {

    /**
     * Stays 0 when the two-argument constructor is used, and that 0 is what asShallowInstance then
     * passes to setHashCode.
     */
    private int hashCodeReference;

    public HashableIdentifiableReference(Class clazz, Serializable id) {
        super(clazz, id);
    }

    public HashableIdentifiableReference(Class clazz, Serializable id, int hashCode) {
        this(clazz, id);
        this.hashCodeReference = hashCode;
    }

    public static <T extends HashableIdentifiable> HashableIdentifiableReference create(T object) {
        return new HashableIdentifiableReference(object.getClass(), object.getId(), object.hashCode());
    }

    public E asShallowInstance() {
        try {
            Class clazz = Class.forName(getClassReference());
            Constructor constructor = clazz.getConstructor(new Class[] {Serializable.class} );
            // Built the same way as in the default reference: a public Serializable constructor,
            // with the id text parsed as a Long.
            E shallow = (E)constructor.newInstance(new Object[] { Long.valueOf(getIdReference()) });

            // HACK for hashCode replacing
            ReflectionHelper.invokePrivateOfClass(shallow, HashableIdentifiable.class,
                    "setHashCode", new Class[] {int.class}, new Object[] {new Integer(hashCodeReference)});
            // Returned only after the hash code has been set, so callers never see the
            // constructor's own hash code.
            return shallow;
        }
        catch (Throwable t) {
            // A failure in the reflective setHashCode call lands here too, wrapped with the
            // "class:id" text.
            throw new RuntimeException("can't create identifiable from: " + this, t);
        }
    }


    /**
     * Equality is decided by class and id reference only; the hash code reference takes no part in it.
     */
    public boolean equals(Object obj) {

        if (obj == null)                        return false;
        if (obj == this)                        return true;
        if (!obj.getClass().equals(getClass())) return false;

        HashableIdentifiableReference o = (HashableIdentifiableReference)obj;
        return getClassReference().equals(o.getClassReference()) &&
               getIdReference().equals(o.getIdReference());
    }

    /**
     * Hashes class and id only, matching equals, so references differing only in hashCodeReference
     * share a hash bucket and are equal.
     */
    public int hashCode() {
        return new HashCodeBuilder()
                .append(getClassReference())
                .append(getIdReference())
                .toHashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(getClassReference());
        sb.append(":");
        sb.append(getIdReference());
        return sb.toString();
    }
}
