package fi.ri.gelatine.core.dao.event;

/**
 * EventProvider keeps one listener registry per value and sends anything other than IMMEDIATE or
 * BEFORE_COMMIT to the after-commit registry.
 */
public enum EventDispatchInstant {
    /**
     * Use <code>IMMEDIATE</code> to dispatch events immediately after
     * persistence events.
     */
    IMMEDIATE,
    
    /**
     * Use <code>BEFORE_COMMIT</code> to dispatch events just before committing the current
     * transaction.
     */
    BEFORE_COMMIT,

    /**
     * Use <code>AFTER_COMMIT</code> to ensure events are dispatched only after
     * committing the current transaction.
     */
    AFTER_COMMIT
}
