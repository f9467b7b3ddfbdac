/*
 * Holds one counter per thread, starting at zero, that the two transaction interceptors share to
 * count nested intercepted calls.
 */
package fi.ri.gelatine.core.springframework;

import java.util.concurrent.atomic.AtomicInteger;

public class TransactionInterceptorInvocationCountHolder
{

    private static ThreadLocal<AtomicInteger> invocationCount = new ThreadLocal<AtomicInteger>()
    {
        protected AtomicInteger initialValue()
        {
            return new AtomicInteger(0);
        }
    };

    /**
     * Returns the calling thread's own counter, which callers change in place.
     */
    public static AtomicInteger getInvocationCount()
    {
        return invocationCount.get();
    }
}
