package fi.ri.gelatine.core.springframework;

/**
 * Support for post-transaction events.
 *
 */
public interface TransactionEventListener
{


    /**
     * Called when the transaction has begun, on the first intercepted
     * invocation within the transaction.
     */
    void afterBegin();

    /**
     * Called when the transaction has completed and was committed.
     */
    void afterCommit();

    /**
     * Called prior to committing the transaction, after the session
     * has been flushed.
     */
    void beforeCommit();

    /**
     * Called when the transaction has completed and was rolled back,
     * or when its completion status is unknown.
     */
    void afterRollback();
}
