/*
 * Hibernate CompositeUserType that stores an IdentifiableReference in three string columns: the
 * reference's own class name, the referenced class name and the id text. nullSafeSet writes them.
 * nullSafeGet reads them back, and createReference rebuilds the reference by calling the reference
 * class's constructor that takes a Class and a Serializable. disassemble and assemble use the same
 * three strings as the cached form, and replace round-trips a value through them. Values are
 * declared immutable, so deepCopy hands back the same object.
 */
package fi.ri.gelatine.core.hibernate;

import fi.ri.gelatine.core.domain.IdentifiableReference;
import fi.ri.gelatine.core.reflect.ReflectionHelper;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.type.Type;
import org.hibernate.usertype.CompositeUserType;

/**
 * IdentifiableReferenceType is a persistent tuple composed of the reference type, class reference and id reference.
 */
public class IdentifiableReferenceType implements CompositeUserType {

    /**
     * Returning the instance itself is consistent with isMutable returning false.
     */
    public Object deepCopy(Object value) {
        return value;
    }

    /**
     * Mirrors the three persisted columns: references are equal only if the reference class, class
     * name and id text all agree.
     */
    public boolean equals(Object x, Object y) {

        if (x == y) return true;
        if (x == null || y == null) return false;

        // x and y are IdentifiableReferences
        IdentifiableReference s1 = (IdentifiableReference) x;
        IdentifiableReference s2 = (IdentifiableReference) y;

        // compare reference type, class and id
        return (s1.getClass().equals(s2.getClass())) && (s1.getClassReference().equals(s2.getClassReference()))
                && (s1.getIdReference().equals(s2.getIdReference()));
    }

    public boolean isMutable() {
        return false;
    }

    public Class returnedClass() {
        return IdentifiableReference.class;
    }

    /**
     * Delegates to the reference's own hashCode, so obj must be non-null.
     */
    public int hashCode(Object obj) {
        return obj.hashCode();
    }

    /**
     * This order fixes the property indices used by getPropertyValue and setPropertyValue and the
     * column order in nullSafeGet and nullSafeSet.
     */
    public String[] getPropertyNames() {
        return new String[]{"referenceType", "classReference", "idReference"};
    }

    public Type[] getPropertyTypes() {
        return new Type[]{Hibernate.STRING, Hibernate.STRING, Hibernate.STRING};
    }

    public Object getPropertyValue(Object component, int property) throws HibernateException {
        IdentifiableReference reference = (IdentifiableReference) component;

        switch (property) {
            case 0:
                // Index 0 is derived from the reference object's runtime class rather than read
                // from a field.
                return reference.getClass().getName();
            case 1:
                return reference.getClassReference();
            case 2:
                return reference.getIdReference();
            default:
                throw new HibernateException("Unexepected property index " + property + " when reading IdentifiableReference properties");
        }
    }

    public void setPropertyValue(Object component, int property, Object value) throws HibernateException {
        IdentifiableReference reference = (IdentifiableReference) component;

        switch (property) {
            // Index 0, the reference class, has no setter and is rejected like any unknown index.
            case 1:
                reference.setClassReference((String) value);
                break;
            case 2:
                reference.setIdReference((String) value);
                break;
            default:
                throw new HibernateException("Unexepected property index " + property + " when writing IdentifiableReference properties");
        }
    }

    @SuppressWarnings({"ThrowableInstanceNeverThrown"})
    public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner) throws HibernateException, SQLException {

        String referenceType = (String) Hibernate.STRING.nullSafeGet(rs, names[0]);
        String classReference = (String) Hibernate.STRING.nullSafeGet(rs, names[1]);
        String idReference = (String) Hibernate.STRING.nullSafeGet(rs, names[2]);

        // A row with any of the three columns null gives a null reference rather than a partial
        // one.
        if (referenceType == null || classReference == null || idReference == null) return null;

        return createReference(referenceType, classReference, idReference);
    }

    /**
     * Instantiates a reference with given reference type arguments
     *
     * @param referenceType what reference class to use
     * @param classReference class for the reference
     * @param idReference id of the referenced identifiable
     * @return the created reference
     */
    private Object createReference(String referenceType, String classReference, String idReference) {
        try {
            Class referenceClazz = ReflectionHelper.findClass(referenceType);
            Class clazz = ReflectionHelper.findClass(classReference);
            // Each stored reference class must have a public constructor taking a Class and a
            // Serializable. The id text is passed in as a String, and its toString gives back the
            // same text.
            Constructor constructor = referenceClazz.getConstructor(new Class[]{Class.class, Serializable.class});
            return constructor.newInstance(new Object[]{clazz, idReference});

        } catch (Exception e) {
            // Any reflection failure, such as an unknown class name or a missing constructor,
            // surfaces as an unchecked exception wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    public void nullSafeSet(PreparedStatement stmt, Object value, int index, SessionImplementor session) throws HibernateException, SQLException {
        // A null value writes three SQL nulls, which nullSafeGet reads back as null.
        if (value == null) {
            stmt.setNull(index + 0, Hibernate.STRING.sqlType());
            stmt.setNull(index + 1, Hibernate.STRING.sqlType());
            stmt.setNull(index + 2, Hibernate.STRING.sqlType());
        } else {
            IdentifiableReference reference = (IdentifiableReference) value;
            // Columns are bound at index, index+1 and index+2 in the getPropertyNames order.
            Hibernate.STRING.nullSafeSet(stmt, reference.getClass().getName(), index + 0);
            Hibernate.STRING.nullSafeSet(stmt, reference.getClassReference(), index + 1);
            Hibernate.STRING.nullSafeSet(stmt, reference.getIdReference(), index + 2);
        }
    }

    public Serializable disassemble(Object value, SessionImplementor session) throws HibernateException {
        if (value == null) return null;

        // cached form is the tuple read back by assemble
        IdentifiableReference reference = (IdentifiableReference) deepCopy(value);
        // For example, a DefaultIdentifiableReference to class a.b.Item with id 42 caches as the
        // DefaultIdentifiableReference class name, "a.b.Item" and "42".
        return new String[]{reference.getClass().getName(), reference.getClassReference(), reference.getIdReference()};
    }

    public Object assemble(Serializable cached, SessionImplementor session, Object owner) throws HibernateException {

        if (cached == null) return null;

        // The cached value must be the String array made by disassemble, and its element order
        // matches it.
        Serializable[] cachedOptions = (Serializable[]) cached;
        String referenceType = (String) cachedOptions[0];
        String classReference = (String) cachedOptions[1];
        String idReference = (String) cachedOptions[2];
        return createReference(referenceType, classReference, idReference);
    }

    public Object replace(Object original, Object target, SessionImplementor session, Object owner) throws HibernateException {
        // Builds a fresh reference from the original's tuple and ignores target. A null original
        // gives null.
        return assemble(disassemble(original, session), session, owner);
    }
}
