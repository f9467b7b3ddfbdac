/*
 * Callbacks for one Identifiable type, each receiving the event for a create, delete or update.
 */
package fi.ri.gelatine.core.dao.event;

import fi.ri.gelatine.core.domain.Identifiable;

public interface IdentifiableEventListener<T extends Identifiable> {

    void onCreate(IdentifiableEvent<T> createEvent);

    void onDelete(IdentifiableEvent<T> deleteEvent);

    void onUpdate(IdentifiableEvent<T> updateEvent);

}
