/*
 * Unit tests without a database for the listener registry and the queued listener. The registry
 * test registers logs under ArrayList, an interface, a superinterface and a superclass, then
 * checks which are returned for ArrayList and that unregistering removes one. The queue test
 * checks that events wait until flush, the order they are delivered in, and that clear drops
 * pending events.
 */
package fi.ri.gelatine.core.dao.event.internal;

import fi.ri.gelatine.core.dao.event.EventLog;
import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.example.Item;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

public class EventRulesTest extends TestCase {

    public void testRegistryFindsListenersOfTypeAndInterfaces() {
        IdentifiableEventListenerRegistry registry = new IdentifiableEventListenerRegistry();
        EventLog ofClass = new EventLog(), ofInterface = new EventLog(), ofSuperInterface = new EventLog(),
                ofSuperclass = new EventLog();
        assertFalse(registry.hasRegisteredListeners());

        registry.registerListener(ArrayList.class, ofClass);
        registry.registerListener(List.class, ofInterface);
        registry.registerListener(Iterable.class, ofSuperInterface);
        registry.registerListener(AbstractList.class, ofSuperclass);
        assertTrue(registry.hasRegisteredListeners());
        assertTrue(registry.isListenerRegistered(ofInterface));
        Collection listeners = registry.getListeners(ArrayList.class);
        // Three, not four: listeners for List and, through Collection, Iterable are found, but the
        // one for the superclass AbstractList is not.
        assertEquals(3, listeners.size());
        assertTrue(listeners.containsAll(Arrays.asList(ofClass, ofInterface, ofSuperInterface)));

        registry.unregisterListener(List.class, ofInterface);
        assertFalse(registry.isListenerRegistered(ofInterface));
        assertFalse(registry.getListeners(ArrayList.class).contains(ofInterface));
    }

    public void testQueueHoldsEventsUntilFlush() {
        EventLog log = new EventLog();
        QueuedIdentifiableDaoListener queue = new QueuedIdentifiableDaoListener(log);
        queue.onUpdate(new IdentifiableEvent(new Item(new Long(1))));
        queue.onDelete(new IdentifiableEvent(new Item(new Long(2))));
        queue.onCreate(new IdentifiableEvent(new Long(3), new Item(new Long(3))));
        assertTrue(log.events.isEmpty());

        queue.flush();
        // Queued as update 1, delete 2, create 3, the flush delivers them as create 3, delete 2,
        // update 1, so arrival order is not kept.
        assertEquals(Arrays.asList("create 3", "delete 2", "update 1"), log.events);
        assertTrue(queue.isEmpty());

        queue.onCreate(new IdentifiableEvent(new Long(4), new Item(new Long(4))));
        // Clear discards the pending create 4, so the following flush delivers nothing and the
        // count stays at three.
        queue.clear();
        queue.flush();
        assertEquals(3, log.events.size());
    }
}
