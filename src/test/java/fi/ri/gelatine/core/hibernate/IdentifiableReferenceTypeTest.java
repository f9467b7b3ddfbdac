/*
 * Integration tests of the Hibernate type that stores an IdentifiableReference as an Item
 * property. storeAndLoad saves an item holding a reference and reads it back through a new Item
 * with the same id. The tests check that default, hashable and class references come back equal
 * and of the same class, that null stays null, that a loaded reference still gives a shallow
 * instance of its target's class, and that a property can be set by index.
 */
package fi.ri.gelatine.core.hibernate;

import fi.ri.gelatine.core.domain.IdentifiableReference;
import fi.ri.gelatine.core.domain.IdentifiableReferenceFactory;
import fi.ri.gelatine.core.domain.support.NonHashableIdentifiable;
import fi.ri.gelatine.core.example.Item;
import fi.ri.gelatine.core.junit.SpringHibernateIntegrationTestCase;
import fi.ri.gelatine.core.service.IdentifiableService;

public class IdentifiableReferenceTypeTest extends SpringHibernateIntegrationTestCase {

    protected IdentifiableService identifiableService;

    private IdentifiableReference storeAndLoad(IdentifiableReference reference) {
        Item item = new Item("a");
        item.setReference(reference);
        item = identifiableService.create(item);
        // Reads back through a new Item carrying only the id, so the reference returned is the one
        // on the refreshed item.
        return identifiableService.refresh(new Item(item.getId())).getReference();
    }

    public void testReferencesLoadAsStored() {
        NonHashableIdentifiable target = identifiableService.create(new NonHashableIdentifiable());
        IdentifiableReference[] references = {
                IdentifiableReferenceFactory.create(target),
                IdentifiableReferenceFactory.create(identifiableService.create(new Item("b"))),
                IdentifiableReferenceFactory.createClassReference(Item.class) };
        for (IdentifiableReference reference : references) {
            IdentifiableReference loaded = storeAndLoad(reference);
            assertEquals(reference, loaded);
            assertEquals(reference.getClass(), loaded.getClass());
        }
        // An item with no reference loads with a null reference.
        assertNull(storeAndLoad(null));

        Object shallow = storeAndLoad(references[0]).asShallowInstance();
        assertEquals(NonHashableIdentifiable.class, shallow.getClass());
        assertEquals(target.getId(), ((NonHashableIdentifiable) shallow).getId());
    }

    public void testPropertiesCanBeSet() {
        IdentifiableReference reference = IdentifiableReferenceFactory.createClassReference(Item.class);
        // Setting property 1 to a class name changes the reference's class part, as
        // getClassReference shows afterwards.
        new IdentifiableReferenceType().setPropertyValue(reference, 1, NonHashableIdentifiable.class.getName());
        assertEquals(NonHashableIdentifiable.class.getName(), reference.getClassReference());
    }
}
