/*
 * Hibernate post-insert hook that forwards inserts of Identifiable entities to the dispatcher as
 * create events, keyed by the entity's runtime class. Dispatch runs inside SessionSwitcher, so
 * listeners that ask for the thread-bound session get a fresh one on the inserting session's
 * connection. The switcher comes from the bean named sessionSwitcher during bean factory
 * post-processing and the dispatcher through its setter; both must be set before the first insert.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.dao.event.internal.IdentifiableEventDispatcher;
import fi.ri.gelatine.core.domain.Identifiable;

import org.hibernate.Session;
import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

public class DispatchingPostInsertEventListener implements PostInsertEventListener, BeanFactoryPostProcessor {

    private IdentifiableEventDispatcher dispatcher;
    private SessionSwitcher sessionSwitcher;

    public void setIdentifiableEventDispatcher(IdentifiableEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * The event is final so the anonymous callback can read its id.
     */
    public void onPostInsert(final PostInsertEvent event) {
        if (event.getEntity() instanceof Identifiable) {
            final Identifiable identifiable = (Identifiable) event.getEntity();

            Session oldSession = getSession(event);

            sessionSwitcher.executeUsingNewSession(oldSession, new SessionSwitcherCallback() {
                public Object execute(Session session) {

                    dispatcher.dispatchOnCreateEvent(
                                identifiable.getClass(),
                                new IdentifiableEvent(event.getId(), identifiable));

                    return null;
                }
            });
        }
    }

    protected Session getSession(PostInsertEvent event) {
        return SessionFactoryUtils.getSession(event.getPersister().getFactory(), false);
    }

    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        setSessionSwitcher((SessionSwitcher) beanFactory.getBean("sessionSwitcher"));
    }

    protected void setSessionSwitcher(SessionSwitcher sessionSwitcher) {
        this.sessionSwitcher = sessionSwitcher;
    }

}
