/*
 * Runs IdentifiableService against the database set up by the Spring Hibernate base class. It
 * checks that create, update and delete persist, that they reach an after-commit event listener in
 * order, and that a new entity's hash code stays stable when it is saved.
 */
package fi.ri.gelatine.core.service;

import fi.ri.gelatine.core.dao.event.EventDispatchInstant;
import fi.ri.gelatine.core.dao.event.EventLog;
import fi.ri.gelatine.core.dao.event.EventProvider;
import fi.ri.gelatine.core.domain.NoSuchIdentifiableException;
import fi.ri.gelatine.core.example.Item;
import fi.ri.gelatine.core.junit.SpringHibernateIntegrationTestCase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class IdentifiableServiceTest extends SpringHibernateIntegrationTestCase {

    protected IdentifiableService identifiableService;
    protected EventProvider eventProvider;

    public void testCreateUpdateDeleteReachAfterCommitListener() {
        EventLog log = new EventLog();
        // The listener is registered for Item only and removed in finally, so a failed assertion
        // does not leave it attached to the shared provider for later tests.
        eventProvider.registerListener(EventDispatchInstant.AFTER_COMMIT, Item.class, log);
        try {
            Item item = identifiableService.create(new Item("first"));
            assertNotNull(item.getId());
            // Refreshing a new Item that holds only the id reads the stored state instead of
            // trusting the instance just saved.
            assertEquals("first", identifiableService.refresh(new Item(item.getId())).getName());

            item.setName("renamed");
            identifiableService.update(item);
            assertEquals("renamed", identifiableService.refresh(new Item(item.getId())).getName());

            identifiableService.delete(item);
            try {
                identifiableService.refresh(item);
                fail();
            } catch (NoSuchIdentifiableException expected) {
            }
            String id = item.getId().toString();
            // The log holds all three events by this point, so each service call's commit has
            // already run when the call returns.
            assertEquals(Arrays.asList("create " + id, "update " + id, "delete " + id), log.events);
        } finally {
            eventProvider.unregisterListener(Item.class, log);
        }
    }

    public void testHashableItemStaysInHashSetThroughCreate() {
        Item item = new Item("a");
        Set<Item> items = new HashSet<Item>();
        items.add(item);
        identifiableService.create(item);
        assertNotNull(item.getId());
        // The item was hashed while its id was still null. If create changed its hash code,
        // contains would search the wrong bucket and return false.
        assertTrue(items.contains(item));
    }
}
