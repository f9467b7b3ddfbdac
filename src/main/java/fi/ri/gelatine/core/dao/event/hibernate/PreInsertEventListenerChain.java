/*
 * Passes each pre-insert event to every configured listener in list order, then returns false
 * whatever they returned, so the chain itself never tells Hibernate to veto the insert.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import java.util.List;

import org.hibernate.event.PreInsertEvent;
import org.hibernate.event.PreInsertEventListener;

public class PreInsertEventListenerChain implements PreInsertEventListener {

    private List<PreInsertEventListener> listenerChain;

    public void setListenerChain(List<PreInsertEventListener> listenerChain) {
        this.listenerChain = listenerChain;
    }

    public boolean onPreInsert(PreInsertEvent event) {
        for (PreInsertEventListener listener : listenerChain) {
            listener.onPreInsert(event);
        }
        return false;
    }

}
