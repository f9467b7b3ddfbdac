/*
 * Unchecked exception whose message is only the unknown property name.
 */
package fi.ri.gelatine.core.dao;

public class NoSuchPropertyException extends RuntimeException {

    public NoSuchPropertyException(String propertyName) {
        super(propertyName);
    }

}
