/*
 * Reference for ordinary Identifiables. create records a non-null object's class and id, and
 * asShallowInstance builds a new object of that class from the id alone.
 */
package fi.ri.gelatine.core.domain.support;

import fi.ri.gelatine.core.domain.Identifiable;
import fi.ri.gelatine.core.domain.IdentifiableReference;

import java.io.Serializable;
import java.lang.reflect.Constructor;

import org.springframework.util.Assert;

public class DefaultIdentifiableReference<E extends Identifiable> extends AbstractIdentifiableReference<E> {

    public DefaultIdentifiableReference(Class clazz, Serializable id) {
        super(clazz, id);
    }

    public E asShallowInstance() {
        try {
            Class clazz = Class.forName(getClassReference());
            // The referenced class needs a public constructor taking Serializable. The stored id
            // text is parsed as a Long, so only numeric ids come back, for example "42" becomes
            // 42L.
            Constructor constructor = clazz.getConstructor(new Class[] {Serializable.class} );
            return (E)constructor.newInstance(new Object[] { Long.valueOf(getIdReference()) });
        }
        catch (Throwable t) {
            // Every failure is wrapped with the "class:id" text, from an unknown class or a
            // missing constructor to a non-numeric id.
            throw new RuntimeException("can't create identifiable from: " + this, t);
        }
    }

    public static <T extends Identifiable> IdentifiableReference create(T identifiable) {
        // Spring's Assert throws IllegalArgumentException here, before any reference is built.
        Assert.notNull(identifiable, "identifiable is null");
        Assert.notNull(identifiable.getId(), "identifiable's id is null");

        return new DefaultIdentifiableReference(identifiable.getClass(), identifiable.getId());
    }
}
