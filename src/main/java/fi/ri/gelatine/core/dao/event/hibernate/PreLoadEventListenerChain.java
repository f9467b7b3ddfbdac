/*
 * Extends Hibernate's default pre-load listener so its standard handling still runs, then hands
 * the event to each configured listener in list order.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import java.util.List;

import org.hibernate.event.PreLoadEvent;
import org.hibernate.event.PreLoadEventListener;
import org.hibernate.event.def.DefaultPreLoadEventListener;

public class PreLoadEventListenerChain extends DefaultPreLoadEventListener {

    /**
     * Must be set before the first load; a null list fails on the first event.
     */
    private List<PreLoadEventListener> listenerChain;

    public void setListenerChain(List<PreLoadEventListener> listenerChain) {
        this.listenerChain = listenerChain;
    }

    @Override
    public void onPreLoad(PreLoadEvent event) {
        // Do the default pre-load handling first:
        super.onPreLoad(event);
        // then let the chained listeners run:
        for (PreLoadEventListener listener : listenerChain) {
            listener.onPreLoad(event);
        }
    }
}
