/*
 * Test listener that adds one string per create, update or delete event to a list it is given, so
 * several logs with different prefixes can share one list and show the order in which they heard
 * events.
 */
package fi.ri.gelatine.core.dao.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each event it hears as its prefix followed by "create 1", "update 1" or "delete 1".
 */
public class EventLog implements IdentifiableEventListener {

    public final List<String> events;
    private final String prefix;

    public EventLog() {
        this("", new ArrayList<String>());
    }

    public EventLog(String prefix, List<String> events) {
        this.prefix = prefix;
        this.events = events;
    }

    public void onCreate(IdentifiableEvent event) {
        // The create entry takes the id carried by the event itself, while delete and update take
        // it from the event's identifiable.
        events.add(prefix + "create " + event.getId());
    }

    public void onDelete(IdentifiableEvent event) {
        events.add(prefix + "delete " + event.getIdentifiable().getId());
    }

    public void onUpdate(IdentifiableEvent event) {
        events.add(prefix + "update " + event.getIdentifiable().getId());
    }
}
