package fi.ri.gelatine.core.dao.event.internal;

import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.dao.event.IdentifiableEventListener;

import org.springframework.util.Assert;

/**
 * Default implementation of event dispatcher for identifiable events.
 *
 */
public class IdentifiableEventDispatcherBean implements IdentifiableEventDispatcher {

    /**
     * Starts with its own registry so dispatching works without setRegistry; setRegistry rejects
     * null, so this field is never null.
     */
    private IdentifiableEventListenerRegistry registry = new IdentifiableEventListenerRegistry();

    /**
     * @return Returns the identifiable event listener registry in
     * use by the event dispatcher.
     */
    public IdentifiableEventListenerRegistry getRegistry() {
        return registry;
    }

    /**
     * Sets the identifiable event listener registry to be used for
     * runtime dispatching of events.
     *
     * @param registry event listener registry to use, cannot be null
     */
    public void setRegistry(IdentifiableEventListenerRegistry registry) {
        Assert.notNull(registry, "registry is null");
        this.registry = registry;

    }

    public synchronized void dispatchOnCreateEvent(Class<?> clazz, IdentifiableEvent event) {
        // getListeners returns a fresh list, so a listener that registers or unregisters during
        // its callback does not disturb this loop. Callbacks run while this dispatcher's lock is
        // held.
        for (IdentifiableEventListener listener : registry.getListeners(clazz)) {
            listener.onCreate(event);
        }
    }

    public synchronized void dispatchOnDeleteEvent(Class<?> clazz, IdentifiableEvent event) {
        for (IdentifiableEventListener listener : registry.getListeners(clazz)) {
            listener.onDelete(event);
        }
    }

    public synchronized void dispatchOnUpdateEvent(Class<?> clazz, IdentifiableEvent event) {
        for (IdentifiableEventListener listener : registry.getListeners(clazz)) {
            listener.onUpdate(event);
        }
    }

}
