package fi.ri.gelatine.core.hibernate;

import org.hibernate.FlushMode;
import org.hibernate.Interceptor;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class OpenSessionInViewTemplate {

    public Object execute(SessionFactory sessionFactory, Interceptor interceptor, OpenSessionInViewCallback callback) {

        // A session bound by an outer caller or transaction is only borrowed.
        boolean participate = TransactionSynchronizationManager.hasResource(sessionFactory);
        Session session = SessionFactoryUtils.getSession(sessionFactory, interceptor, null);
        // FlushMode.NEVER keeps changes from being flushed automatically. Only an explicit flush
        // writes them. A borrowed session gets its own mode back afterwards.
        FlushMode flushMode = session.getFlushMode();
        session.setFlushMode(FlushMode.NEVER);

        // A session already bound for this factory is left in place rather than replaced.
        if (!TransactionSynchronizationManager.hasResource(sessionFactory)) {
            TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        }

        try {
            return callback.execute(session);
        } finally {
            // Runs even if the callback throws, so no session of this template's own stays bound
            // to the thread for this factory, and a borrowed one stays bound and open.
            if (participate) {
                session.setFlushMode(flushMode);
            } else if (TransactionSynchronizationManager.hasResource(sessionFactory)) {
                SessionHolder sessionHolder = (SessionHolder)TransactionSynchronizationManager.unbindResource(sessionFactory);
                SessionFactoryUtils.releaseSession(sessionHolder.getSession(), sessionFactory);
            }
        }
    }
}
