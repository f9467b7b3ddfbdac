/*
 * Wraps one listener, held through a weak reference, and buffers its create, delete and update
 * events in three separate lists until flush forwards them. Delivery is grouped by kind: all
 * creates, then all deletes, then all updates, each in arrival order, so ordering across kinds is
 * not kept. Once the wrapped listener has been garbage collected, flushed events are dropped
 * silently, and clear discards pending events without forwarding any.
 */
package fi.ri.gelatine.core.dao.event.internal;

import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.dao.event.IdentifiableEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listener for Identifiable dao events. This listener queues the
 * received events and forwards them to the underlying listener
 * once they are flushed.
 *
 */
public class QueuedIdentifiableDaoListener implements IdentifiableEventListener {

    /**
     * Weak, so queueing events here never keeps the wrapped listener alive.
     */
    private WeakReference<IdentifiableEventListener> listenerReference;
    private List<IdentifiableEvent> createEvents;
    private List<IdentifiableEvent> deleteEvents;
    private List<IdentifiableEvent> updateEvents;

    public QueuedIdentifiableDaoListener(IdentifiableEventListener listener) {
        listenerReference = new WeakReference<IdentifiableEventListener>(listener);
        // Lists must exist before any onCreate, onDelete or onUpdate call arrives.
        resetLists();
    }

    private void resetLists() {
        createEvents = new ArrayList<IdentifiableEvent>();
        deleteEvents = new ArrayList<IdentifiableEvent>();
        updateEvents = new ArrayList<IdentifiableEvent>();
    }

    public void onCreate(IdentifiableEvent event) {
        createEvents.add(event);
    }

    public void onDelete(IdentifiableEvent event) {
        deleteEvents.add(event);
    }

    public void onUpdate(IdentifiableEvent event) {
        updateEvents.add(event);
    }

    /**
     * True only when all three lists are empty.
     */
    public boolean isEmpty() {
        return createEvents.isEmpty() && deleteEvents.isEmpty() && updateEvents.isEmpty();
    }

    /**
     * Empties the current lists in place rather than replacing them.
     */
    public void clear() {
        createEvents.clear();
        deleteEvents.clear();
        updateEvents.clear();
    }

    /**
     * Flushes the pending events to the underlying "real" listener.
     */
    public void flush() {
        // The current lists are taken before resetting, so events raised back into this queue
        // during delivery land in fresh lists for the next flush instead of growing a list being
        // iterated.
        List<IdentifiableEvent> flushableCreateEvents = createEvents;
        List<IdentifiableEvent> flushableDeleteEvents = deleteEvents;
        List<IdentifiableEvent> flushableUpdateEvents = updateEvents;

        // reset lists to prevent duplicate updates
        resetLists();

        flushCreateEvents(flushableCreateEvents);
        flushDeleteEvents(flushableDeleteEvents);
        flushUpdateEvents(flushableUpdateEvents);
    }

    private IdentifiableEventListener get() {
        return listenerReference.get();
    }

    private void flushCreateEvents(List<IdentifiableEvent> events) {
        for (IdentifiableEvent event : events) {
            // Re-read for each event, so a listener collected mid-flush drops the remaining
            // events.
            IdentifiableEventListener listener = get();
            if (listener != null) {
                listener.onCreate(event);
            }
        }
    }

    private void flushDeleteEvents(List<IdentifiableEvent> events) {
        for (IdentifiableEvent event : events) {
            IdentifiableEventListener listener = get();
            if (listener != null) {
                listener.onDelete(event);
            }
        }

    }

    private void flushUpdateEvents(List<IdentifiableEvent> events) {
        for (IdentifiableEvent event : events) {
            IdentifiableEventListener listener = get();
            if (listener != null) {
                listener.onUpdate(event);
            }
        }
    }
}
