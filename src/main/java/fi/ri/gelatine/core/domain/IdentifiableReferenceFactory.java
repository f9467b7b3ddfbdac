package fi.ri.gelatine.core.domain;

import fi.ri.gelatine.core.domain.support.DefaultIdentifiableReference;
import fi.ri.gelatine.core.domain.support.HashableIdentifiable;
import fi.ri.gelatine.core.domain.support.HashableIdentifiableReference;
import fi.ri.gelatine.core.domain.support.IdentifiableClassReference;

/**
* Factory for Identifiable references.
*/
public class IdentifiableReferenceFactory {

    /**
     * Identity string for class references.
     */
    private static final String  CLASS_IDENTITY_MARKER = "*";

    /**
     * HashableIdentifiables get a reference that also keeps their hash code. All others get a
     * default reference, which rejects a null identifiable or a null id.
     */
    public static <E extends Identifiable> IdentifiableReference create(E identifiable) {
        if (identifiable instanceof HashableIdentifiable)   return HashableIdentifiableReference.create((HashableIdentifiable)identifiable);
        return DefaultIdentifiableReference.create(identifiable);
    }

   /**
    * Create a class-reference
    * @param clazz the identifiable class
    * @return reference for the class
    */
    public static IdentifiableReference createClassReference(Class clazz) {
        // The marker fills the id slot, since a class reference points at a whole class rather
        // than one instance.
        return new IdentifiableClassReference(clazz, CLASS_IDENTITY_MARKER);
    }
}
