package fi.ri.gelatine.core.dao.event.internal;

import fi.ri.gelatine.core.dao.event.IdentifiableEventListener;
import fi.ri.gelatine.core.springframework.TransactionEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

/**
 * Implementation of a common event queue that is synchronized
 * with the transactional behaviour of the data where the events
 * originated from.
 * <p/>
 * This event listener is bound to the execution of one particular
 * Thread only. All operations must therefore occur within one Thread.
 * <p/>
 * The basic purpose of this implementation is to prevent the triggering
 * of business logic before the data is visible to the rest of the world.
 * In addition, this class solves the problem of "re-entrance" in the event
 * listeners, i.e. collection of events and keeping track of them, making
 * sure that those events are not resent within one particular transaction.
 * <p/>
 * Generally speaking, an event listener registers with either the
 * before-commit or the after-commit listener registry of this class.
 * The traffic is gathered to the queue and forwarded once the appropriate
 * finalizing event occurs.
 *
 */
public class ThreadLocalEventQueue implements TransactionEventListener {

    /**
     * Per-thread maps from type to the queued wrappers created at transaction begin. The
     * dispatcher registry holds those wrappers only weakly, so these maps keep them alive until
     * flush.
     */
    private ThreadLocal<MultiMap> beforeCommitThreadLocalListenerMaps = new ThreadLocal<MultiMap>();
    private ThreadLocal<MultiMap> afterCommitThreadLocalListenerMaps = new ThreadLocal<MultiMap>();

    private IdentifiableEventDispatcherBean identifiableEventDispatcher;
    private IdentifiableEventListenerRegistry beforeCommitEventListenerRegistry;
    private IdentifiableEventListenerRegistry afterCommitEventListenerRegistry;
    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void setIdentifiableEventDispatcher(IdentifiableEventDispatcherBean identifiableEventDispatcher) {
        this.identifiableEventDispatcher = identifiableEventDispatcher;
    }

    public void setBeforeCommitEventListenerRegistry(IdentifiableEventListenerRegistry beforeCommitEventListenerRegistry) {
        this.beforeCommitEventListenerRegistry = beforeCommitEventListenerRegistry;
    }

    public void setAfterCommitEventListenerRegistry(IdentifiableEventListenerRegistry afterCommitEventListenerRegistry) {
        this.afterCommitEventListenerRegistry = afterCommitEventListenerRegistry;
    }

    protected boolean isReadOnly() {
        Session session = SessionFactoryUtils.getSession(sessionFactory, false);
        // FlushMode.NEVER counts as read-only, and then every hook returns early and nothing is
        // queued. Each hook checks again, so the mode must match at begin and at commit or
        // rollback for registration and cleanup to pair up.
        return session.getFlushMode().equals(FlushMode.NEVER);
    }

    public void afterBegin() {
        if (isReadOnly()) {
            return;
        }
        // registers listeners to the queue
        registerListenersAsQueued(beforeCommitEventListenerRegistry, beforeCommitThreadLocalListenerMaps);
        // Snapshot of the target registries at begin; listeners added to them later join only from
        // the next transaction.
        registerListenersAsQueued(afterCommitEventListenerRegistry, afterCommitThreadLocalListenerMaps);
    }

    public void beforeCommit() {
        if (isReadOnly()) {
            return;
        }
        // Unregister before flushing so events raised by listeners during the flush are not queued
        // back into the wrappers being flushed. Only before-commit wrappers are detached;
        // after-commit ones keep collecting until afterCommit.
        unregisterQueuedListeners(beforeCommitThreadLocalListenerMaps);

        // send any events gathered during the transaction processing
        flushPendingEvents(beforeCommitThreadLocalListenerMaps);
    }

    public void afterCommit() {
        if (isReadOnly()) {
            return;
        }
        unregisterQueuedListeners(afterCommitThreadLocalListenerMaps);

        // send any events gathered during the transaction processing
        flushPendingEvents(afterCommitThreadLocalListenerMaps);
    }

    public void afterRollback() {
        if (isReadOnly()) {
            return;
        }
        // Events of a rolled-back transaction are discarded for both phases, and the per-thread
        // maps are emptied as a commit's flush empties them.
        unregisterQueuedListeners(beforeCommitThreadLocalListenerMaps);
        unregisterQueuedListeners(afterCommitThreadLocalListenerMaps);

        // clear any events gathered during the transaction processing
        clearPendingEvents(beforeCommitThreadLocalListenerMaps);
        clearPendingEvents(afterCommitThreadLocalListenerMaps);
    }

    /**
     * Registers all listeners from the given registry to the appropriate
     * dispatching registry in the underlying event dispatcher.
     *
     * @param eventListenerRegistry registry to forward the listeners from
     * @param threadLocalListeners  thread local map of the listeners
     */
    private void registerListenersAsQueued(IdentifiableEventListenerRegistry eventListenerRegistry, ThreadLocal<MultiMap> threadLocalListeners) {
        for (Class<?> current : eventListenerRegistry.getClasses()) {
            registerAsQueued(threadLocalListeners, current, eventListenerRegistry.getListeners0(current));
        }
    }

    /**
     * Registers listeners for queueing purposes.
     *
     * @param threadLocalListeners thread local map of the listeners
     * @param type                 type to register the listeners for
     * @param listeners            listeners to register
     */
    private void registerAsQueued(ThreadLocal<MultiMap> threadLocalListeners, Class type, Collection<IdentifiableEventListener> listeners) {
        for (IdentifiableEventListener listener : listeners) {
            // Each target listener gets its own wrapper per key; the dispatcher delivers into the
            // wrapper, which forwards only on flush.
            QueuedIdentifiableDaoListener queued = new QueuedIdentifiableDaoListener(listener);
            getListenerMap(threadLocalListeners).put(type, queued);
            identifiableEventDispatcher.getRegistry().registerListener(type, queued);
        }
    }

    /**
     * Unregisters all registered queued listeners from the underlying event dispatcher.
     *
     * @param threadLocalListenerMaps thread local multi-map of listeners currently registered
     */
    private void unregisterQueuedListeners(ThreadLocal<MultiMap> threadLocalListenerMaps) {
        MultiMap listenerMap = getListenerMap(threadLocalListenerMaps);
        for (Iterator it = listenerMap.keySet().iterator(); it.hasNext();) {
            Class type = (Class) it.next();
            Collection<QueuedIdentifiableDaoListener> listeners = (Collection<QueuedIdentifiableDaoListener>) listenerMap.get(type);
            for (QueuedIdentifiableDaoListener current : listeners) {
                // Removal matches by equals against the wrapper instance, which keeps Object
                // identity.
                identifiableEventDispatcher.getRegistry().unregisterListener(type, current);
            }
        }
    }

    /**
     * Discards any pending events for target listeners, and the listeners themselves.
     *
     * @param threadLocalListenerMaps thread local multi-map of listeners currently registered for this thread.
     */
    private void clearPendingEvents(ThreadLocal<MultiMap> threadLocalListenerMaps) {
        MultiMap listenerMap = getListenerMap(threadLocalListenerMaps);
        Collection<QueuedIdentifiableDaoListener> listeners = listenerMap.values();
        for (QueuedIdentifiableDaoListener listener : listeners) {
            listener.clear();
        }
        listenerMap.clear();
    }

    /**
     * Forwards any pending events to the target queued listeners.
     *
     * @param threadLocalListenerMaps thread local multi-map of listeners currently registered for this thread.
     */
    private void flushPendingEvents(ThreadLocal<MultiMap> threadLocalListenerMaps) {
        MultiMap listenerMap = getListenerMap(threadLocalListenerMaps);
        // Copy and clear before flushing, so wrappers added to this thread's map by callbacks
        // during the flush are kept and not flushed here. Once cleared, the flushed wrappers
        // become collectable.
        Collection<QueuedIdentifiableDaoListener> listeners = new ArrayList<QueuedIdentifiableDaoListener>(listenerMap.values());
        listenerMap.clear();

        for (QueuedIdentifiableDaoListener listener : listeners) {
            listener.flush();
        }
    }

    private MultiMap getListenerMap(ThreadLocal<MultiMap> threadLocalListenerMaps) {
        MultiMap ret = threadLocalListenerMaps.get();
        if (ret == null) {
            // Created lazily once per thread and never removed from the ThreadLocal.
            ret = new MultiHashMap();
            threadLocalListenerMaps.set(ret);
        }
        return ret;
    }
}
