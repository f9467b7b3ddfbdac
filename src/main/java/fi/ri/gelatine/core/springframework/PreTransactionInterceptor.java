/*
 * Decrements the per-thread interception count after each call proceeds, even when it throws,
 * undoing the increment made by the post-transaction interceptor.
 */
package fi.ri.gelatine.core.springframework;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class PreTransactionInterceptor implements MethodInterceptor
{
    public Object invoke(MethodInvocation methodInvocation) throws Throwable
    {
        try
        {
            return methodInvocation.proceed();
        }
        finally
        {
            TransactionInterceptorInvocationCountHolder.getInvocationCount().decrementAndGet();
        }
    }
}
