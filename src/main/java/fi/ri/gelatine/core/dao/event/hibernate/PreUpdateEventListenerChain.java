/*
 * Passes each pre-update event to every configured listener in list order, then returns false
 * whatever they returned, so the chain itself never tells Hibernate to veto the update.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import java.util.List;

import org.hibernate.event.PreUpdateEvent;
import org.hibernate.event.PreUpdateEventListener;

public class PreUpdateEventListenerChain implements PreUpdateEventListener {

    private List<PreUpdateEventListener> listenerChain;

    public void setListenerChain(List<PreUpdateEventListener> listenerChain) {
        this.listenerChain = listenerChain;
    }

    public boolean onPreUpdate(PreUpdateEvent event) {
        for (PreUpdateEventListener listener : listenerChain) {
            listener.onPreUpdate(event);
        }
        return false;
    }

}
