package fi.ri.gelatine.core.dao.event.hibernate;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Temporarily replaces the thread-bound session for one SessionFactory. Callbacks then run in a
 * separate session on the old session's JDBC connection, inside the same database transaction.
 */
public class SessionSwitcher {

    private SessionFactory sessionFactory;

    /**
     * Create a new instance for the provided sessionFactory
     */
    public SessionSwitcher(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }
    
    /** 
     * Execute supplied callback while a new session is setup that replaces
     * the current session that is bound to the same thread.
     * 
     * The new session will be based on the provided session's connection.
     * 
     * @param oldSession used for connection reuse
     * @param callback executed using the new session
     */
    public Object executeUsingNewSession(Session oldSession,
            SessionSwitcherCallback callback) {

        // This is null when no session is bound to the thread for this factory.
        SessionHolder oldHolder = detachOldSession();

        // Open a new session on the original session's connection
        // for running the event handlers
        Session sessionForEvents = sessionFactory.openSession(oldSession.connection());

        // Allow the provided callback to participate in transaction, 
        // without actually re-joining the transaction. 
        SessionHolder sessionHolderForEvents = new SessionHolder(sessionForEvents);
        if (oldHolder != null) {
            sessionHolderForEvents.setTransaction(oldHolder.getTransaction());
        }

        // Binding it as new registers a synchronization, where one is active, that closes this
        // session when the transaction completes. It then stays open after this method returns.
        attach(sessionHolderForEvents, sessionFactory, true);

        Object ret = null;
        try {
            ret = callback.execute(sessionForEvents);

            // Flush unless flushing has been disabled for the session
            if (sessionForEvents.getFlushMode() == null
                    || !sessionForEvents.getFlushMode().equals(FlushMode.NEVER)) {
                // The flush happens while the event session is still bound, before the old holder
                // is restored.
                sessionForEvents.flush();
            }

        } finally {
            // Without the close-on-completion synchronization nothing else closes the event session.
            if (!sessionHolderForEvents.isSynchronizedWithTransaction()) {
                sessionForEvents.close();
            }
            // Runs even if the callback or flush throws, so the caller's session is rebound
            // whenever one existed, and the event session is unbound otherwise.
            attachOldSession(oldHolder);
        }
        return ret;
    }

    private void attachOldSession(SessionHolder oldHolder) {
        if (oldHolder != null) {
            attach(oldHolder, sessionFactory, false);
        } else {
            TransactionSynchronizationManager.unbindResource(sessionFactory);
        }
    }

    private SessionHolder detachOldSession() {
        SessionHolder oldHolder = null;
        if (TransactionSynchronizationManager.hasResource(sessionFactory)) {
            // detach the old session from the thread
            oldHolder = (SessionHolder) TransactionSynchronizationManager
                    .getResource(sessionFactory);
            TransactionSynchronizationManager.unbindResource(sessionFactory);
        }
        return oldHolder;
    }

    /**
     * Pass isNewSession true only for sessions opened here, because only those get a
     * close-on-completion synchronization, when synchronization is active.
     */
    private void attach(SessionHolder sessionHolder, SessionFactory factory, boolean isNewSession) {
        Session session = sessionHolder.getSession();

        // In a read-only transaction the session never flushes, which also skips the flush in
        // executeUsingNewSession.
        if (TransactionSynchronizationManager.isCurrentTransactionReadOnly()) {
            session.setFlushMode(FlushMode.NEVER);
        }

        if (isNewSession && TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager
                    .registerSynchronization(new EventSessionTransactionSynchronization(session));
            sessionHolder.setSynchronizedWithTransaction(true);
        }

        // Spring refuses a second binding for the same key, so the current binding is removed
        // first.
        if (TransactionSynchronizationManager.hasResource(factory)) {
            TransactionSynchronizationManager.unbindResource(factory);
        }
        
        TransactionSynchronizationManager.bindResource(factory, sessionHolder);
    }

    /**
     * Closes the event session after the surrounding transaction completes, whether it committed
     * or rolled back.
     */
    private static class EventSessionTransactionSynchronization implements
            TransactionSynchronization {
        private Session session;

        EventSessionTransactionSynchronization(Session session) {
            this.session = session;
        }

        public void suspend() {
            // nothing to do
        }

        public void resume() {
            // nothing to do
        }

        public void beforeCommit(boolean readOnly) {
            // nothing to do
        }

        public void beforeCompletion() {
            // nothing to do
        }

        public void afterCompletion(int status) {
            session.close();
        }
    }

}
