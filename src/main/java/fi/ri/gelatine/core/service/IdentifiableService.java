package fi.ri.gelatine.core.service;

import fi.ri.gelatine.core.domain.Identifiable;

import java.util.List;

/**
 * Persistence operations for any Identifiable. Callers get back the stored or reloaded instance as
 * a return value.
 */
public interface IdentifiableService
{
    /**
     * Permanently saves the given identifiable.
     *
     * @param identifiable Identifiable.
     * @return Created identifiable.
     */
    <T extends Identifiable> T create(T identifiable);


    /**
     * Initializes given lazy loaded object using the given parent identifiable
     *
     * @param parent Parent identifiable.
     * @param lazy   Lazy object.
     */
    <T extends Identifiable> void initialize(T parent, Object lazy);


    /**
     * Re-reads identifiable from database.
     *
     * @param identifiable Identifiable.
     * @return Refreshed identifiable.
     */
    <T extends Identifiable> T refresh(T identifiable);


    /**
     * Re-reads identifiables from database.
     *
     * @param identifiables Identifiables.
     * @return Refreshed identifiables.
     */
    <T extends Identifiable> List<T> refresh(List<T> identifiables);


    /**
     * Saves updated version of identifiable to database.
     *
     * @param identifiable Identifiable.
     * @return Fresh identifiable.
     */
    <T extends Identifiable> T update(T identifiable);


    /**
     * Permanently removes the given identifiable.
     *
     * @param identifiable Identifiable.
     */
    <T extends Identifiable> void delete(T identifiable);
}
