/*
 * Work that SessionSwitcher runs while its fresh session is thread-bound.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import org.hibernate.Session;

public interface SessionSwitcherCallback {

    Object execute(Session session);
    
}
