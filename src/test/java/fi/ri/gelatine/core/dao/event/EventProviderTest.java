/*
 * Integration tests of the event provider's three dispatch instants for Item. Three prefixed
 * EventLogs share one list; setup registers them and teardown removes them, so the list shows how
 * the instants interleave. The tests check the order per operation, that a rollback leaves only
 * the immediate event, that a throwing before-commit listener stops the commit, and that a
 * listener registered for an interface hears events of implementing classes.
 */
package fi.ri.gelatine.core.dao.event;

import fi.ri.gelatine.core.domain.Identifiable;
import fi.ri.gelatine.core.domain.NoSuchIdentifiableException;
import fi.ri.gelatine.core.example.Item;
import fi.ri.gelatine.core.junit.SpringHibernateIntegrationTestCase;
import fi.ri.gelatine.core.junit.TransactionTestService;
import fi.ri.gelatine.core.service.IdentifiableService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventProviderTest extends SpringHibernateIntegrationTestCase {

    protected IdentifiableService identifiableService;
    protected TransactionTestService transactionTestService;
    protected EventProvider eventProvider;

    /**
     * One list for all three logs, so the merged order across instants can be asserted.
     */
    private List<String> events = new ArrayList<String>();
    private EventLog immediate = new EventLog("immediate ", events);
    private EventLog beforeCommit = new EventLog("before ", events);
    private EventLog afterCommit = new EventLog("after ", events);

    protected void onFixtureSetUp() {
        eventProvider.registerListener(EventDispatchInstant.IMMEDIATE, Item.class, immediate);
        eventProvider.registerListener(EventDispatchInstant.BEFORE_COMMIT, Item.class, beforeCommit);
        eventProvider.registerListener(EventDispatchInstant.AFTER_COMMIT, Item.class, afterCommit);
    }

    protected void onFixtureTearDown() {
        eventProvider.unregisterListener(Item.class, immediate);
        eventProvider.unregisterListener(Item.class, beforeCommit);
        eventProvider.unregisterListener(Item.class, afterCommit);
    }

    public void testEachInstantHearsInTurn() {
        Item item = identifiableService.create(new Item("a"));
        item.setName("b");
        identifiableService.update(item);
        identifiableService.delete(item);
        List<String> expected = new ArrayList<String>();
        // Nine expected entries: for each of create, update and delete, the immediate, then the
        // before-commit, then the after-commit entry, all for create before any for update.
        for (String event : new String[] { "create 1", "update 1", "delete 1" }) {
            expected.addAll(Arrays.asList("immediate " + event, "before " + event, "after " + event));
        }
        assertEquals(expected, events);

        // Calling teardown early removes all three logs, so creating another item adds nothing and
        // the count stays at nine.
        onFixtureTearDown();
        identifiableService.create(new Item("c"));
        assertEquals(9, events.size());
    }

    public void testRollbackDeliversNothingQueued() {
        try {
            // The service call throws NoSuchIdentifiableException and rolls back; only "immediate
            // create 1" is recorded, so neither the before- nor the after-commit listener hears
            // the create.
            transactionTestService.testEscapingExceptionRollsback(new Item("a"));
            fail();
        } catch (NoSuchIdentifiableException expected) {
        }
        assertEquals(Arrays.asList("immediate create 1"), events);
    }

    public void testThrowingBeforeCommitListenerStopsCommit() {
        IdentifiableEventListener refusing = new EventLog() {
            public void onCreate(IdentifiableEvent event) {
                throw new IllegalStateException();
            }
        };
        // Registered alongside the fixture's logs; the finally block removes it so later tests do
        // not meet it.
        eventProvider.registerListener(EventDispatchInstant.BEFORE_COMMIT, Item.class, refusing);
        Item item = new Item("a");
        try {
            identifiableService.create(item);
            fail();
        } catch (IllegalStateException expected) {
        } finally {
            eventProvider.unregisterListener(Item.class, refusing);
        }
        // The commit did not happen, so there is no after-commit entry and refreshing the item
        // fails.
        assertFalse(events.contains("after create 1"));
        try {
            identifiableService.refresh(item);
            fail();
        } catch (NoSuchIdentifiableException expected) {
        }
    }

    public void testInterfaceListenerHearsImplementations() {
        EventLog log = new EventLog();
        eventProvider.registerListener(EventDispatchInstant.AFTER_COMMIT, Identifiable.class, log);
        try {
            identifiableService.create(new Item("a"));
        } finally {
            eventProvider.unregisterListener(Identifiable.class, log);
        }
        assertEquals(Arrays.asList("create 1"), log.events);
    }
}
