/*
 * Routes each identifiable operation to the DAO that the injected IdentifiableDaos returns for the
 * entity's runtime class. setIdentifiableDaos must be called before any other method.
 */
package fi.ri.gelatine.core.service;

import fi.ri.gelatine.core.dao.IdentifiableDao;
import fi.ri.gelatine.core.dao.support.IdentifiableDaos;
import fi.ri.gelatine.core.domain.Identifiable;

import java.util.ArrayList;
import java.util.List;

public class IdentifiableServiceBean implements IdentifiableService
{
    private IdentifiableDaos identifiableDaos;


    public void setIdentifiableDaos(IdentifiableDaos identifiableDaos)
    {
        this.identifiableDaos = identifiableDaos;
    }


    /**
     * The lookup uses getClass(), so a subclass instance gets the DAO registered for its own
     * class.
     */
    private IdentifiableDao dao(Identifiable identifiable)
    {
        return this.identifiableDaos.getDao(identifiable.getClass());
    }


    public <T extends Identifiable> T create(T identifiable)
    {
        return (T) this.dao(identifiable).create(identifiable);
    }


    public <T extends Identifiable> void initialize(T parent, Object proxy)
    {
        this.dao(parent).initialize(parent, proxy);
    }


    public <T extends Identifiable> T refresh(T identifiable)
    {
        // Re-reads by id only, so unsaved changes in the given instance are not carried over.
        return (T) this.dao(identifiable).findById(identifiable.getId());
    }


    public <T extends Identifiable> T update(T identifiable)
    {
        return (T) this.dao(identifiable).update(identifiable);
    }


    public <T extends Identifiable> void delete(T identifiable)
    {
        this.dao(identifiable).delete(identifiable);
    }

    public <T extends Identifiable> List<T> refresh(List<T> identifiables)
    {
        // An empty list returns a new empty list without touching any DAO; otherwise the whole
        // list goes to the DAO picked by its first element's class.
        if (identifiables.isEmpty()) return new ArrayList<T>();
        else return this.dao(identifiables.get(0)).refresh(identifiables);
    }
}
