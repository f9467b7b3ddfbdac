/*
 * Integration tests of the Hibernate listener chains and the save-or-update dispatcher working
 * with the event provider. The immediate EventLog writes into RecordingListener.CALLS, so one list
 * shows where the provider's immediate dispatch falls among the chain members' calls. One test
 * checks that chain members are all called and the writes still happen; the others call
 * DispatchingUpdateEventListener by hand, with and without a session bound to the transaction, and
 * check that it dispatches one update and leaves the thread's session binding as it found it.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import fi.ri.gelatine.core.dao.event.EventDispatchInstant;
import fi.ri.gelatine.core.dao.event.EventLog;
import fi.ri.gelatine.core.dao.event.EventProvider;
import fi.ri.gelatine.core.example.Item;
import fi.ri.gelatine.core.junit.SpringHibernateIntegrationTestCase;
import fi.ri.gelatine.core.service.IdentifiableService;

import java.util.Arrays;

import org.hibernate.SessionFactory;
import org.hibernate.event.EventSource;
import org.hibernate.event.SaveOrUpdateEvent;
import org.hibernate.event.def.DefaultSaveOrUpdateEventListener;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

public class HibernateListenersTest extends SpringHibernateIntegrationTestCase {

    protected IdentifiableService identifiableService;
    protected EventProvider eventProvider;
    protected SessionFactory sessionFactory;
    protected PlatformTransactionManager transactionManager;
    protected DispatchingUpdateEventListener saveOrUpdateListener;

    /**
     * Sharing CALLS interleaves this log's entries with the chain listeners' entries.
     */
    private EventLog log = new EventLog("immediate ", RecordingListener.CALLS);

    protected void onFixtureSetUp() {
        // CALLS is static, so clearing it here keeps entries from earlier tests out.
        RecordingListener.CALLS.clear();
        eventProvider.registerListener(EventDispatchInstant.IMMEDIATE, Item.class, log);
    }

    protected void onFixtureTearDown() {
        eventProvider.unregisterListener(Item.class, log);
    }

    public void testChainsCallEveryListenerInOrderWithoutVeto() {
        Item item = identifiableService.create(new Item("a"));
        item.setName("b");
        identifiableService.update(item);
        // Reading back "b" shows the update was stored although the recording listeners return
        // true from onPreUpdate.
        assertEquals("b", identifiableService.refresh(new Item(item.getId())).getName());
        // Per operation: both pre listeners, then the immediate event, then only "first" as post
        // listener; the refresh adds just the two pre-load calls.
        assertEquals(Arrays.asList(
                "first:pre-insert", "second:pre-insert", "immediate create 1", "first:post-insert",
                "first:pre-update", "second:pre-update", "immediate update 1", "first:post-update",
                "first:pre-load", "second:pre-load"), RecordingListener.CALLS);
    }

    public void testSaveOrUpdateDispatchesUpdateInSwitchedSession() {
        final Item item = identifiableService.create(new Item("a"));
        // Cleared after the create so only the dispatcher's entries remain.
        RecordingListener.CALLS.clear();
        new TransactionTemplate(transactionManager).execute(new TransactionCallback() {
            public Object doInTransaction(TransactionStatus status) {
                // The holder bound now is kept so the test can check afterwards that the same one
                // is still bound.
                Object bound = TransactionSynchronizationManager.getResource(sessionFactory);
                EventSource session = (EventSource) SessionFactoryUtils.getSession(sessionFactory, false);
                SaveOrUpdateEvent event = new SaveOrUpdateEvent(null, item, session);
                // Hibernate's own listener goes first: it sets the event's entity.
                new DefaultSaveOrUpdateEventListener().onSaveOrUpdate(event);
                saveOrUpdateListener.onSaveOrUpdate(event);
                assertEquals(Arrays.asList("immediate update 1"), RecordingListener.CALLS);
                assertSame(bound, TransactionSynchronizationManager.getResource(sessionFactory));
                return null;
            }
        });
    }

    public void testSaveOrUpdateDispatchesWithNoSessionBound() {
        Item item = identifiableService.create(new Item("a"));
        RecordingListener.CALLS.clear();
        // Opened directly and never bound to the thread, so the dispatcher runs with no bound
        // session.
        EventSource session = (EventSource) sessionFactory.openSession();
        try {
            SaveOrUpdateEvent event = new SaveOrUpdateEvent(null, item, session);
            new DefaultSaveOrUpdateEventListener().onSaveOrUpdate(event);
            saveOrUpdateListener.onSaveOrUpdate(event);
        } finally {
            session.close();
        }
        assertEquals(Arrays.asList("immediate update 1"), RecordingListener.CALLS);
        // Nothing is bound afterwards, so the dispatcher left no binding behind.
        assertFalse(TransactionSynchronizationManager.hasResource(sessionFactory));
    }
}
