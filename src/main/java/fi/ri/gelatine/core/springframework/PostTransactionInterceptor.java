package fi.ri.gelatine.core.springframework;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Must run inside the transaction, since registering a synchronization needs active transaction
 * synchronization.
 */
public class PostTransactionInterceptor implements MethodInterceptor
{

    private TransactionEventListenerAdapter transactionEventListenerAdapter;

    /**
     * Sets the value of the transactionEventListenerAdapter.
     * @param transactionEventListenerAdapter the transactionEventListenerAdapter to set.
     */
    public void setTransactionEventListenerAdapter (TransactionEventListenerAdapter transactionEventListenerAdapter)
    {
        this.transactionEventListenerAdapter = transactionEventListenerAdapter;
    }

    public Object invoke(MethodInvocation methodInvocation) throws Throwable
    {
        // if you do not do this test, you will have your transaction callback executed x times
        // for x service methods called within one transaction.
        if (TransactionInterceptorInvocationCountHolder.getInvocationCount().getAndIncrement() == 0)
        {
            // starting a transaction, put callbacks onto stack
            for (TransactionEventListener listener : transactionEventListenerAdapter.getTransactionEventListeners())
            {
                listener.afterBegin();
            }
            TransactionSynchronizationManager.registerSynchronization(transactionEventListenerAdapter);
        }
        return methodInvocation.proceed();
    }
}
