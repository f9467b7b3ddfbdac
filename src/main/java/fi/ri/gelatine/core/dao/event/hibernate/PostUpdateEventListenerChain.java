/*
 * Fans one post-update event out to a configured list of listeners in list order; the list must be
 * set before the first event, and an exception from one listener stops the rest.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import java.util.List;

import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;

public class PostUpdateEventListenerChain  implements PostUpdateEventListener {
    private List<PostUpdateEventListener> listenerChain;

    public void setListenerChain(List<PostUpdateEventListener> listenerChain) {
        this.listenerChain = listenerChain;
    }

    public void onPostUpdate(PostUpdateEvent event) {
        for (PostUpdateEventListener listener : listenerChain) {
            listener.onPostUpdate(event);
        }
    }
}
