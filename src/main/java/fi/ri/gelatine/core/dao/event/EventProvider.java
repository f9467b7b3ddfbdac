/*
 * Routes listener registration to one of three injected registries, one per EventDispatchInstant,
 * so a listener for a persistent class runs at the chosen moment. All three setters must have run
 * before registerListener or unregisterListener, since both call the registries directly.
 * Unregistering needs no instant: the immediate registry is asked first, then the before-commit
 * one, whether the listener is known, and any other listener is handed to the after-commit
 * registry.
 */
package fi.ri.gelatine.core.dao.event;

import fi.ri.gelatine.core.dao.event.internal.IdentifiableEventListenerRegistry;

public class EventProvider {

    private IdentifiableEventListenerRegistry immediateEventListenerRegistry;
    private IdentifiableEventListenerRegistry beforeCommitEventListenerRegistry;
    private IdentifiableEventListenerRegistry afterCommitEventListenerRegistry;

    public void registerListener(EventDispatchInstant instant, 
            Class<?> clazz, IdentifiableEventListener<?> listener) {
        
        if (instant == EventDispatchInstant.IMMEDIATE) {
            immediateEventListenerRegistry.registerListener(clazz, listener);
        } else if (instant == EventDispatchInstant.BEFORE_COMMIT) {
            beforeCommitEventListenerRegistry.registerListener(clazz, listener);
        } else {
            afterCommitEventListenerRegistry.registerListener(clazz, listener);
        }
    }

    public void unregisterListener(Class<?> clazz, IdentifiableEventListener<?> listener) {
        // convenience method that will unregister the listener from the registry
        // it was previously registered with.
        if (immediateEventListenerRegistry.isListenerRegistered(listener)) {
            immediateEventListenerRegistry.unregisterListener(clazz, listener);
        } else if (beforeCommitEventListenerRegistry.isListenerRegistered(listener)) {
            beforeCommitEventListenerRegistry.unregisterListener(clazz, listener);
        } else {
            afterCommitEventListenerRegistry.unregisterListener(clazz, listener);
        }
    }

    public void setImmediateEventListenerRegistry(IdentifiableEventListenerRegistry immediateRegistry) {
        immediateEventListenerRegistry = immediateRegistry;
    }

    public void setBeforeCommitEventListenerRegistry(
            IdentifiableEventListenerRegistry beforeCommitListenerRegistry) {
        beforeCommitEventListenerRegistry = beforeCommitListenerRegistry;
    }

    public void setAfterCommitEventListenerRegistry(
            IdentifiableEventListenerRegistry afterCommitListenerRegistry) {
        afterCommitEventListenerRegistry = afterCommitListenerRegistry;
    }
    
}
