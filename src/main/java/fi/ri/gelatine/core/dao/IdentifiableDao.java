/*
 * Declares the persistence operations for one Identifiable type T: create, lookup by id, property
 * or Hibernate Example, update, delete, refresh, batch insert and association initialization.
 * Property-based lookups signal an unknown property name with NoSuchPropertyException.
 */
package fi.ri.gelatine.core.dao;

import fi.ri.gelatine.core.domain.Identifiable;
import fi.ri.gelatine.core.domain.NoSuchIdentifiableException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.hibernate.criterion.Example;

public interface IdentifiableDao<T extends Identifiable> {

    T create(T identifiable);

    /**
     * Only findById declares NoSuchIdentifiableException; findForUpdate declares no checked or
     * unchecked failure for a missing id.
     */
    T findById(Serializable id) throws NoSuchIdentifiableException;
    
    T findForUpdate(Serializable id);

    T saveOrUpdate(T identifiable);
    
    T update(T identifiable);

    void delete(T identifiable);

    List<T> refresh(Collection<T> identifiables);
    
    List<T> findAll();

    List<T> findUniqueValues(String propertyName) throws NoSuchPropertyException;

    Class<T> getPersistentObjectClass();

    List<T> findByProperty(String propertyName, Object value) throws NoSuchPropertyException;
    
    T findUniqueByProperty(String propertyName, Object value) throws NoSuchPropertyException,
            IllegalStateException, NoSuchIdentifiableException;

    boolean existsHavingProperty(String propertyName, Object value) throws NoSuchPropertyException;
    
    List<T> findByExample(Example example);

    void batchInsert(Collection<T> identifiables, int batchSize);

    void deleteAll();

    T initialize(T identifiable, Object association);

    T initialize(T identifiable, Object[] associations);

}
