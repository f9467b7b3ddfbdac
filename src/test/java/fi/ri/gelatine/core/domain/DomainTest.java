/*
 * Unit tests of identity rules: Item equality by class and id, which reference class the factory
 * picks for each kind of identifiable, reference equality and text form, shallow instances, class
 * references, and the id comparator's order.
 */
package fi.ri.gelatine.core.domain;

import fi.ri.gelatine.core.domain.support.DefaultIdentifiableReference;
import fi.ri.gelatine.core.domain.support.HashableIdentifiableReference;
import fi.ri.gelatine.core.domain.support.NonHashableIdentifiable;
import fi.ri.gelatine.core.example.Item;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

public class DomainTest extends TestCase {

    private static final Long ID = new Long(42);

    public void testHashableEquality() {
        assertEquals(new Item(ID), new Item(ID));
        assertEquals(new Item(ID).hashCode(), new Item(ID).hashCode());
        assertFalse(new Item(ID).equals(new Item(new Long(43))));
        // Same id 42 but a different class is unequal, since equals compares classes.
        assertFalse(new Item(ID).equals(new NonHashableIdentifiable(ID)));
        Item withoutId = new Item();
        assertEquals(withoutId, withoutId);
        // Two items without an id are different; each equals only itself.
        assertFalse(withoutId.equals(new Item()));
    }

    public void testReferences() {
        IdentifiableReference hashable = IdentifiableReferenceFactory.create(new Item(ID));
        IdentifiableReference plain = IdentifiableReferenceFactory.create(new NonHashableIdentifiable(ID));
        // Item, a HashableIdentifiable, gets a HashableIdentifiableReference, while
        // NonHashableIdentifiable gets the default reference.
        assertEquals(HashableIdentifiableReference.class, hashable.getClass());
        assertEquals(DefaultIdentifiableReference.class, plain.getClass());
        Identifiable[] withoutId = { new Item(), new NonHashableIdentifiable() };
        for (Identifiable identifiable : withoutId) {
            try {
                // No reference can be made for an identifiable without an id; any RuntimeException
                // is accepted.
                IdentifiableReferenceFactory.create(identifiable);
                fail();
            } catch (RuntimeException expected) {
            }
        }

        assertEquals(ID, plain.asShallowInstance().getId());
        Item shallow = (Item) new HashableIdentifiableReference(Item.class, ID, 1234).asShallowInstance();
        assertEquals(ID, shallow.getId());
        // The shallow instance carries the 1234 given to the reference, not a hash computed from
        // id 42.
        assertEquals(1234, shallow.hashCode());

        assertEquals(new DefaultIdentifiableReference(Item.class, ID), new DefaultIdentifiableReference(Item.class, ID));
        // References of different classes are unequal even for the same type and id.
        assertFalse(hashable.equals(new DefaultIdentifiableReference(Item.class, ID)));
        assertFalse(plain.equals(new DefaultIdentifiableReference(Item.class, ID)));
        assertFalse(hashable.equals(new HashableIdentifiableReference(Item.class, new Long(43))));
        assertEquals("fi.ri.gelatine.core.example.Item:42", hashable.toString());

        IdentifiableReference classReference = IdentifiableReferenceFactory.createClassReference(Item.class);
        // A class reference shows "*" where the id would be, and has no instance to build.
        assertEquals("fi.ri.gelatine.core.example.Item:*", classReference.toString());
        try {
            classReference.asShallowInstance();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    public void testIdComparatorPutsThoseWithoutIdFirst() {
        Item none = new Item(), one = new Item(new Long(1)), three = new Item(new Long(3));
        List<Item> items = Arrays.asList(three, none, one);
        Collections.sort(items, new IdentifiableIdComparator<Item>());
        // The item without an id sorts first, then ids 1 and 3.
        assertEquals(Arrays.asList(none, one, three), items);
    }
}
