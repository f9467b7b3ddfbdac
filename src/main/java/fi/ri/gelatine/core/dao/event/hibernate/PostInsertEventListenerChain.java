/*
 * Fans one post-insert event out to a configured list of listeners in list order; the list must be
 * set before the first event, and an exception from one listener stops the rest.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import java.util.List;

import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;

public class PostInsertEventListenerChain implements PostInsertEventListener {

    private List<PostInsertEventListener> listenerChain;

    public void setListenerChain(List<PostInsertEventListener> listenerChain) {
        this.listenerChain = listenerChain;
    }

    public void onPostInsert(PostInsertEvent event) {
        for (PostInsertEventListener listener : listenerChain) {
            listener.onPostInsert(event);
        }
    }

}
