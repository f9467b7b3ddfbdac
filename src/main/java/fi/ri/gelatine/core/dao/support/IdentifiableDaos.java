/*
 * Hands out one IdentifiableDao per persistent class and caches it in a synchronized map. getDao
 * first checks the cache, then looks in the application context and its ancestors for a
 * ProxyFactoryBean that produces a DAO for that class. Failing that, it builds a plain
 * IdentifiableDaoSupport, wraps it in a proxy with a transaction interceptor and an optional
 * security interceptor, and caches it. All setters must run before the first getDao that creates a
 * DAO, because creation reads the session factory, transaction manager and security settings.
 */
package fi.ri.gelatine.core.dao.support;

import fi.ri.gelatine.core.dao.IdentifiableDao;
import fi.ri.gelatine.core.dao.IdentifiableDaoSecurityDefinitions;
import fi.ri.gelatine.core.domain.Identifiable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.sf.acegisecurity.intercept.method.aopalliance.MethodSecurityInterceptor;

import org.hibernate.SessionFactory;
import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.interceptor.TransactionInterceptor;

public class IdentifiableDaos<T extends Identifiable> implements ApplicationContextAware {

    private ApplicationContext context;
    private PlatformTransactionManager transactionManager;
    /**
     * Keyed by each DAO's own getPersistentObjectClass, which is the class the DAO was found or
     * created for.
     */
    private Map<Class<T>, IdentifiableDao<T>> daos = Collections.synchronizedMap(new HashMap<Class<T>, IdentifiableDao<T>>());
    private SessionFactory sessionFactory;
    private MethodSecurityInterceptor transactionalDaoSecurity;
    private IdentifiableDaoSecurityDefinitions identifiableDaoSecurityDefinitions;

    /**
     * Finds the Dao for given class.  Searches the application context for all beans of type ProxyFactoryBean
     * and checks whether one of them creates an IdentifiableDao for the given class.
     */
    private IdentifiableDao<T> findDaoForClass(Class<?> identifiableType) {

        Map<String, Object> factories = BeanFactoryUtils.beansOfTypeIncludingAncestors(context, ProxyFactoryBean.class);

        for (Iterator<Object> i = factories.values().iterator(); i.hasNext();) {

            ProxyFactoryBean factory = (ProxyFactoryBean)i.next();

            // Checks only the factory's declared object type before calling getObject, so
            // unrelated proxy factories are never asked for their objects.
            if (IdentifiableDao.class.isAssignableFrom(factory.getObjectType())) {

                IdentifiableDao<T> dao = (IdentifiableDao<T>)factory.getObject();
                if (dao.getPersistentObjectClass().equals(identifiableType)) {
                    return dao;
                }
            }
        }

        return null;
    }

    /**
     * A cache miss always ends with a registered DAO, either one found in the context or a new
     * one, so the result is never null.
     */
    public IdentifiableDao<T> getDao(Class<T> identifiableType) {
        IdentifiableDao<T> dao = daos.get(identifiableType);

        if (dao == null) {

            dao = findDaoForClass(identifiableType);

            if (dao == null)
                dao = create(identifiableType);

            registerNew(dao);
        }

        return dao;
    }

    private void registerNew(IdentifiableDao<T> dao) {
        daos.put(dao.getPersistentObjectClass(), dao);
    }

    @SuppressWarnings("unchecked")
    private IdentifiableDao<T> create(Class<T> identifiableType) {

        // Checked at runtime as well because the generic bound does not hold for raw or unchecked
        // Class arguments.
        if (!Identifiable.class.isAssignableFrom(identifiableType)) {
            throw new IllegalArgumentException(identifiableType + " is not a " + Identifiable.class.getName());
        }
        
        IdentifiableDaoSupport<T> dao = new IdentifiableDaoSupport<T>();
        dao.setPersistentObjectClass(identifiableType);

        // No event provider is set on these DAOs, so they never register the validation listener.
        dao.setSessionFactory(sessionFactory);

        // The caller gets the proxy, not the bare IdentifiableDaoSupport, so every call passes
        // through the interceptors.
        return (IdentifiableDao<T>)createProxy(dao).getObject();
    }    

    @SuppressWarnings("unchecked")
    protected ProxyFactoryBean createProxy(IdentifiableDao<T> dao) {
        ProxyFactoryBean proxy = new ProxyFactoryBean();

        TransactionInterceptor tx = new TransactionInterceptor();

        tx.setTransactionManager(transactionManager);

        Properties props = new Properties();
        // "*" matches every method name, so every DAO call joins the current transaction or starts
        // one.
        props.put("*", "PROPAGATION_REQUIRED");
        tx.setTransactionAttributes(props);

        // The transaction advice is added first, so it wraps the security interceptor and the
        // security check runs inside the transaction.
        proxy.addAdvice(tx);

        // Without security definitions, no DAO gets the security interceptor.
        if (identifiableDaoSecurityDefinitions != null && identifiableDaoSecurityDefinitions.isSecureDao(dao.getPersistentObjectClass())) {
            proxy.addAdvice(transactionalDaoSecurity);
        }

        proxy.setTarget(dao);
        return proxy;
    }

    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.context = context;
    }

    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void setTransactionalDaoSecurity(MethodSecurityInterceptor transactionalDaoSecurity) {
        this.transactionalDaoSecurity = transactionalDaoSecurity;
    }

    public void setIdentifiableDaoSecurityDefinitions(IdentifiableDaoSecurityDefinitions daoSecurityDefinitions) {
        this.identifiableDaoSecurityDefinitions = daoSecurityDefinitions;
    }
}
