/*
 * Work handed a Hibernate Session, whose result is returned to the template's caller.
 */
package fi.ri.gelatine.core.hibernate;

import org.hibernate.Session;

public interface OpenSessionInViewCallback {
    Object execute(Session session);
}
