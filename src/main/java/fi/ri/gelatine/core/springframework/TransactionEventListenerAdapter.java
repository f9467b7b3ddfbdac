package fi.ri.gelatine.core.springframework;

import java.util.List;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

/**
 * One instance is registered per transaction. It relays Spring's synchronization callbacks to
 * every listener, in list order.
 */
public class TransactionEventListenerAdapter implements TransactionSynchronization, InitializingBean
{
    private SessionFactory sessionFactory;

    private List<TransactionEventListener> transactionEventListeners;

    /**
     * Sets the value of the sessionFactory.
     *
     * @param sessionFactory the sessionFactory to set.
     */
    public void setSessionFactory(SessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Sets the value of the transactionEventListeners.
     *
     * @param transactionEventListeners the transactionEventListeners to set.
     */
    public void setTransactionEventListeners(List<TransactionEventListener> transactionEventListeners)
    {
        this.transactionEventListeners = transactionEventListeners;
    }


    /**
     * Gets the value of the transactionEventListeners.
     *
     * @return the transactionEventListeners.
     */
    public List<TransactionEventListener> getTransactionEventListeners()
    {
        return transactionEventListeners;
    }

    public void suspend()
    {
        // nothing to suspend
    }

    public void resume()
    {
        // nothing to resume
    }

    public void beforeCommit(boolean readOnly)
    {
        // flush the session to push any pending changes before the
        // listeners are notified, unless flushing is disabled.
        SessionHolder sessionHolder = (SessionHolder) TransactionSynchronizationManager.getResource(sessionFactory);
        // Requires a Hibernate SessionHolder bound for sessionFactory in the current transaction.
        Session session = sessionHolder.getSession();
        if (!session.getFlushMode().equals(FlushMode.NEVER))
        {
            session.flush();
        }
        // An exception from a listener stops the rest and propagates into the commit.
        for (TransactionEventListener listener : transactionEventListeners)
        {
            listener.beforeCommit();
        }
    }

    public void beforeCompletion()
    {
        // nothing before completion
    }

    public void afterCompletion(int status)
    {
        // Any other status notifies nobody.
        switch (status)
        {
            case TransactionSynchronization.STATUS_COMMITTED:
                for (TransactionEventListener listener : transactionEventListeners)
                {
                    listener.afterCommit();
                }
                break;
            case TransactionSynchronization.STATUS_ROLLED_BACK:
            case TransactionSynchronization.STATUS_UNKNOWN:
                for (TransactionEventListener listener : transactionEventListeners)
                {
                    listener.afterRollback();
                }
                break;
        }
    }

    /**
     * Fails at startup if either property is unset, since beforeCommit and afterCompletion use
     * both without null checks.
     */
    public void afterPropertiesSet() throws Exception
    {
        Assert.notNull(sessionFactory);
        Assert.notNull(transactionEventListeners);
    }
}
