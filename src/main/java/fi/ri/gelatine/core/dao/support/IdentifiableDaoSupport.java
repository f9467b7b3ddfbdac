/*
 * Generic Hibernate DAO for one persistent class, which is held in a field and used by every query
 * it builds. Calls go through Spring's HibernateTemplate, and the template's filter names come
 * from defaultFilters when the template is built. create, update and saveOrUpdate write the object
 * and then re-read it by id with findById. Property-based queries splice a property name into HQL
 * only after checkPropertyName accepts it, and they report query errors as
 * NoSuchPropertyException. Subclasses turn on validation by overriding getSaveValidator or
 * getUpdateValidator, and setEventProvider must come after setPersistentObjectClass because it
 * registers the listener under the class current at that moment.
 */
package fi.ri.gelatine.core.dao.support;

import fi.ri.gelatine.core.dao.IdentifiableDao;
import fi.ri.gelatine.core.dao.NoSuchPropertyException;
import fi.ri.gelatine.core.dao.event.EventDispatchInstant;
import fi.ri.gelatine.core.dao.event.EventProvider;
import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.dao.event.IdentifiableEventListener;
import fi.ri.gelatine.core.domain.Identifiable;
import fi.ri.gelatine.core.domain.IdentifiableValidator;
import fi.ri.gelatine.core.domain.NoSuchIdentifiableException;
import fi.ri.gelatine.core.domain.ValidationException;
import fi.ri.gelatine.core.domain.support.NonHashableIdentifiable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateQueryException;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * This implementation of IdentifiableDao is a convenience class
 * for implementors of identifiable-related DAOs using Hibernate to
 * perform persistence operations.
 */

public class IdentifiableDaoSupport<T extends Identifiable> extends
        HibernateDaoSupport implements
        IdentifiableDao<T> {

    /**
     * Stays NonHashableIdentifiable until setPersistentObjectClass is called; every HQL and
     * Criteria query here targets whatever class it holds at call time.
     */
    private Class<?> persistentObjectClass = NonHashableIdentifiable.class;
    private EventProvider eventProvider;
    /**
     * The single listener instance that setEventProvider registers for before-commit events.
     */
    private ValidationDispatcher validationDispatcher = new ValidationDispatcher();

    public void setEventProvider(EventProvider eventProvider) {
        this.eventProvider = eventProvider;
        // The getters build a new validator on each call and return DefaultValidator unless a
        // subclass overrides them, so this type test is how an override is detected; with neither
        // overridden, no listener is registered.
        if (!(getSaveValidator() instanceof DefaultValidator)
                || !(getUpdateValidator() instanceof DefaultValidator)) {
            eventProvider.registerListener(EventDispatchInstant.BEFORE_COMMIT,
                    getPersistentObjectClass(), validationDispatcher);
        }
    }

    /**
     * HibernateDaoSupport calls this when the session factory is set, so defaultFilters runs at
     * that point and any subclass state it reads must already exist.
     */
    protected HibernateTemplate createHibernateTemplate(
            SessionFactory sessionFactory) {
        HibernateTemplate ret = super.createHibernateTemplate(sessionFactory);
        ret.setFilterNames(defaultFilters());
        return ret;
    }

    public T create(T object) {
        // save returns the generated identifier, which is then used for a fresh read so the caller
        // gets the session's persistent instance.
        Serializable id = getHibernateTemplate().save(object);
        return findById(id);
    }

    /**
     * Both outcomes of a missing row, a null from get or an ObjectRetrievalFailureException, are
     * turned into NoSuchIdentifiableException carrying the class and id.
     */
    public T findById(Serializable id) throws NoSuchIdentifiableException {
        try {
            T ret = (T) getHibernateTemplate().get(
                    getPersistentObjectClass(), id);
            if (ret == null) {
                throw new NoSuchIdentifiableException(
                        getPersistentObjectClass() + ": " + id.toString());
            }
            return ret;
        } catch (ObjectRetrievalFailureException e) {
            throw new NoSuchIdentifiableException(
                    getPersistentObjectClass() + ": " + id.toString(), e);
        }
    }

    /**
     * Unlike findById, nothing here turns a missing row into NoSuchIdentifiableException.
     */
    public T findForUpdate(Serializable id) {
        // force UPGRADE lock mode
        return (T) getHibernateTemplate().load(getPersistentObjectClass(), id,
                LockMode.UPGRADE);
    }

    public T saveOrUpdate(T object) {
        getHibernateTemplate().saveOrUpdate(object);
        // Relies on saveOrUpdate having assigned an id to the passed object before it is read
        // back.
        return findById(object.getId());
    }

    public T update(T object) {
        getHibernateTemplate().update(object);
        return findById(object.getId());
    }

    public void delete(T object) {
        getHibernateTemplate().delete(object);
    }

    /**
     * Reloads all objects with one IN query on their ids and returns them in the input order,
     * dropping any whose row is gone. For example, inputs with ids [1, 2, 1] where row 2 was
     * deleted yield [row1, row1].
     */
    public List<T> refresh(Collection<T> objects) {

        List<T> ret = new ArrayList<T>();

        // Returning early also keeps an empty IN list out of the query.
        if (objects.isEmpty()) {
            // return empty list
            return ret;
        }

        // create criteria
        Criteria criteria = createCriteria();

        // add restrictions
        criteria.add(Restrictions.in("id", toIds(objects)));

        // execute query
        List<T> refreshed = criteria.list();

        // create map from refreshed set of objects
        Map<Serializable, T> map = toMap(refreshed);

        // create result list
        for (T identifiable : objects) {
            T object = map.get(identifiable.getId());
            if (object != null) {
                // refreshed object was found - add to result
                ret.add(object);
            }
        }

        return ret;
    }

    /**
     * If two objects share an id, the later one replaces the earlier one in the map.
     */
    private Map<Serializable, T> toMap(Collection<T> objects) {
        Map<Serializable, T> map = new HashMap<Serializable, T>();
        for (T identifiable : objects) {
            map.put(identifiable.getId(), identifiable);
        }
        return map;
    }

    private Collection<Serializable> toIds(Collection<T> objects) {
        Collection<Serializable> ids = new ArrayList<Serializable>();
        for (T identifiable : objects) {
            ids.add(identifiable.getId());
        }
        return ids;
    }

    /**
     * The class's fully qualified name is used as the HQL entity name.
     */
    public List<T> findAll() {
        return getHibernateTemplate().find(
                "from " + getPersistentObjectClass().getName());
    }

    public void deleteAll() {

        // Loads every row and then deletes them one by one through the session, rather than
        // issuing a single bulk delete.
        getHibernateTemplate().deleteAll(findAll());
    }

    /**
     * The list holds distinct values of the named property, not entities.
     */
    public List<T> findUniqueValues(String propertyName)
            throws NoSuchPropertyException {
        // Required because the name is concatenated into the HQL string.
        checkPropertyName(propertyName);
        try {
            return getHibernateTemplate().find(
                    "select distinct o." + propertyName + " from "
                            + getPersistentObjectClass().getName() + " o");
        } catch (HibernateQueryException e) {
            // Any HibernateQueryException from this query is reported as an unknown property.
            throw new NoSuchPropertyException(propertyName);
        }
    }

    public List<T> findByProperty(String propertyName, Object value)
            throws NoSuchPropertyException {
        checkPropertyName(propertyName);
        try {
            // The value is bound as the positional parameter, not concatenated.
            return getHibernateTemplate().find(
                    "from " + getPersistentObjectClass().getName()
                            + " o where o." + propertyName + "=?", value);
        } catch (HibernateQueryException e) {
            throw new NoSuchPropertyException(propertyName);
        }
    }

    public T findUniqueByProperty(String propertyName, Object value)
            throws NoSuchPropertyException, IllegalStateException,
            NoSuchIdentifiableException {
        // getUnique throws NoSuchIdentifiableException when nothing matches and
        // IllegalStateException when more than one row does.
        return getUnique(findByProperty(propertyName, value));
    }

    public boolean existsHavingProperty(String propertyName, Object value)
            throws NoSuchPropertyException {
        checkPropertyName(propertyName);
        int count = 0;
        try {
            List result = getHibernateTemplate().find(
                    "select count(o) from "
                            + getPersistentObjectClass().getName() + " o where o."
                            + propertyName + "=?", value);
            for (Iterator i = result.iterator(); i.hasNext();) {
                // Sums every row the count query returns, and the result is true only when the
                // total is above zero.
                count += ((Integer) i.next()).intValue();
            }
        } catch (HibernateQueryException e) {
            throw new NoSuchPropertyException(propertyName);
        }
        return count > 0;
    }

    /**
     * Accepts only dot-separated Java identifiers. "address.city" passes, while "1x", "a..b",
     * "a.b." and "a b" are rejected.
     */
    private void checkPropertyName(String propertyName)
            throws NoSuchPropertyException {
        if (propertyName == null || propertyName.length() == 0) {
            throw new NoSuchPropertyException(propertyName);
        }
        // The limit of -1 keeps trailing empty strings, so a trailing dot gives an empty part and
        // is rejected.
        String[] parts = propertyName.split("\\.", -1);
        for (String part : parts) {
            if (part.length() == 0
                    || !Character.isJavaIdentifierStart(part.charAt(0))) {
                throw new NoSuchPropertyException(propertyName);
            }
            for (int k = 1; k < part.length(); k++) {
                if (!Character.isJavaIdentifierPart(part.charAt(k))) {
                    throw new NoSuchPropertyException(propertyName);
                }
            }
        }
    }

    public List<T> findByExample(final Example example) {
        return (List<T>) getHibernateTemplate().execute(
                new HibernateCallback() {
                    public Object doInHibernate(Session session)
                            throws HibernateException, SQLException {
                        // createCriteria obtains the session through SessionFactoryUtils rather
                        // than using the session passed to this callback.
                        Criteria criteria = createCriteria();
                        criteria.add(example);
                        return criteria.list();
                    }
                });
    }

    /**
     * Saves each object and, after every batchSize saves, flushes and clears the session. For
     * example, 250 objects with batchSize 100 flush twice and leave the last 50 unflushed here.
     * Cleared objects become detached, and a batchSize of zero makes the modulo throw
     * ArithmeticException.
     */
    public void batchInsert(Collection<T> identifiables, int batchSize) {

        int j = 0;
        for (T identifiable : identifiables) {

            getHibernateTemplate().save(identifiable);
            j++;
            if (j % batchSize == 0) {
                // flush a batch of inserts and release memory:
                getHibernateTemplate().flush();
                getHibernateTemplate().clear();
            }
        }
    }

    /**
     * This method initialize the given identifiable as well as the given proxy.
     * After being invoked the identifiable as well as its connections are
     * initialized.
     *
     * @param identifiable
     *            An identifiable with proxy to be initialized.
     * @param proxy
     *            Proxy object to be initialized.
     * @return Initialized object.
     */
    public T initialize(T identifiable, Object proxy) {
        return initialize(identifiable, new Object[] { proxy });
    }

    /**
     * This method initialize the given identifiable as well as the given
     * proxies. After being invoked the identifiable as well as its connections
     * are initialized.
     *
     * @param identifiable
     *            An identifiable with proxies to be initialized.
     * @param proxies
     *            Collection of proxy objects to be initialized.
     * @return Initialized object.
     */
    public T initialize(T identifiable, Object[] proxies) {
        // LockMode.NONE reattaches the detached object to the current session without a version
        // check or database lock, so its lazy proxies can then be loaded.
        getHibernateTemplate().lock(identifiable, LockMode.NONE);
        for (int i=0; i<proxies.length; i++) {
            getHibernateTemplate().initialize(proxies[i]);
        }
        return identifiable;
    }

    /**
     * With allowCreate false, SessionFactoryUtils will not open a new session when none is bound
     * to the thread.
     */
    protected Criteria createCriteria() {
        return SessionFactoryUtils.getSession(getSessionFactory(),
                false).createCriteria(getPersistentObjectClass());
    }

    protected T findUnique(String query, Object value)
            throws NoSuchIdentifiableException, IllegalStateException {
        return findUnique(query, new Object[] { value });
    }

    protected T findUnique(String query, Object values[])
            throws NoSuchIdentifiableException, IllegalStateException {
        return getUnique(getHibernateTemplate().find(query, values));
    }

    /**
     * Shared by findUniqueByProperty and findUnique. An empty list throws with an empty message,
     * and a list of two or more throws with the list's contents in the message.
     */
    private T getUnique(List list) {
        if (list.isEmpty()) {
            throw new NoSuchIdentifiableException("");
        }
        if (list.size() > 1) {
            throw new IllegalStateException(
                    "found multiple Identifiables: '" + list + "'");
        }
        return (T) list.get(0);
    }

    /**
     * The cast is unchecked; before a class is set, this returns NonHashableIdentifiable.class.
     */
    public Class<T> getPersistentObjectClass() {
        return (Class<T>) persistentObjectClass;
    }

    public void setPersistentObjectClass(Class<T> clazz) {
        persistentObjectClass = clazz;
    }

    /**
     * Forwards create and update events to the save and update validators, fetching a validator
     * per event, and ignores deletes. A ValidationException thrown there propagates out of the
     * before-commit dispatch.
     */
    private final class ValidationDispatcher implements
            IdentifiableEventListener<T> {

        public void onCreate(IdentifiableEvent<T> event) {
            getSaveValidator().validate(event.getIdentifiable());
        }

        public void onDelete(IdentifiableEvent<T> event) {
        }

        public void onUpdate(IdentifiableEvent<T> event) {
            getUpdateValidator().validate(event.getIdentifiable());
        }
    }

    /**
     * Accepts every object. Its exact type is what setEventProvider checks to decide whether
     * validation is active.
     */
    protected static class DefaultValidator<T extends Identifiable> implements IdentifiableValidator<T> {

        public void validate(T identifiable) throws ValidationException {
            // Default behaviour is to allow all operations.
        }
    }

    /**
     * Subclasses override this to validate creates; returning anything other than a
     * DefaultValidator is what enables the before-commit listener.
     */
    protected IdentifiableValidator<T> getSaveValidator() {
        return new DefaultValidator<T>();
    }

    protected IdentifiableValidator<T> getUpdateValidator() {
        return new DefaultValidator<T>();
    }

    /**
     * Returns names of the hibernate filters to enable by default.
     *
     * @return names of the hibernate filters to enable by default.
     */
    protected String[] defaultFilters() {
        // An empty array means the template enables no filters.
        return new String[0];
    }
}
