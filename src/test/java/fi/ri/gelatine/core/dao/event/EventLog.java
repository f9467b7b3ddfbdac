package fi.ri.gelatine.core.dao.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each event it hears as "create 1", "update Item 1 'name'" or "delete 1".
 */
public class EventLog implements IdentifiableEventListener {

    public final List<String> events = new ArrayList<String>();

    public void onCreate(IdentifiableEvent event) {
        events.add("create " + event.getId());
    }

    public void onDelete(IdentifiableEvent event) {
        events.add("delete " + event.getIdentifiable().getId());
    }

    public void onUpdate(IdentifiableEvent event) {
        events.add("update " + event.getIdentifiable().getId());
    }
}
