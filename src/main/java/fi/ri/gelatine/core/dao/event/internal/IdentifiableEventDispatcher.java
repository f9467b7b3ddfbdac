package fi.ri.gelatine.core.dao.event.internal;

import fi.ri.gelatine.core.dao.event.IdentifiableEvent;

/**
 * Interface for event dispatcher for execution of identifiable
 * event listeners.
 *
 */
public interface IdentifiableEventDispatcher {

    /**
     * @return Returns the identifiable event listener registry in
     * use by the event dispatcher.
     */
    IdentifiableEventListenerRegistry getRegistry();

    /**
     * Dispatches an "onCreate" event to any listeners registered
     * against the given class. Any interface implemented by the given
     * class will also be visited and dispatched against (i.e. if any
     * listeners are registered for that interface).
     *
     *
     * @param event identifiable event to pass to the listeners
     * @param clazz type to which the event handlers are bound.
     */
    void dispatchOnCreateEvent(Class<?> clazz, IdentifiableEvent event);

    /**
     * Dispatches an "onDelete" event to any listeners registered
     * against the given class. Any interface implemented by the given
     * class will also be visited and dispatched against (i.e. if any
     * listeners are registered for that interface).
     *
     *
     * @param event identifiable event to pass to the listeners
     * @param clazz type to which the event handlers are bound.
     */
    void dispatchOnDeleteEvent(Class<?> clazz, IdentifiableEvent event);

    /**
     * Dispatches an "onUpdate" event to any listeners registered
     * against the given class. Any interface implemented by the given
     * class will also be visited and dispatched against (i.e. if any
     * listeners are registered for that interface).
     *
     *
     * @param event identifiable event to pass to the listeners
     * @param clazz type to which the event handlers are bound.
     */
    void dispatchOnUpdateEvent(Class<?> clazz, IdentifiableEvent event);

}
