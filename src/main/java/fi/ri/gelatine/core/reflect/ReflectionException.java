package fi.ri.gelatine.core.reflect;

/**
 * Unchecked, so reflection failures need no throws clauses; the cause keeps the original
 * exception.
 */
public class ReflectionException extends RuntimeException
{
    /**
     * Create new {@link ReflectionException}
     * @param message Exception message
     * @param cause Exception source cause
     */
    public ReflectionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
