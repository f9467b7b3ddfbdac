/*
 * Hibernate save-or-update hook that reports each Identifiable it receives to the dispatcher as an
 * update event, keyed by the entity's runtime class. Like the post-event listeners it dispatches
 * inside SessionSwitcher, so listeners see a fresh thread-bound session sharing the connection.
 * The switcher is fetched from the bean named sessionSwitcher during bean factory post-processing,
 * and the dispatcher through its setter; both must be set before the first event.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.dao.event.internal.IdentifiableEventDispatcher;
import fi.ri.gelatine.core.domain.Identifiable;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.event.SaveOrUpdateEvent;
import org.hibernate.event.SaveOrUpdateEventListener;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class DispatchingUpdateEventListener implements SaveOrUpdateEventListener,
        BeanFactoryPostProcessor {

    private IdentifiableEventDispatcher dispatcher;
    /**
     * Package-visible, unlike the private dispatcher, and also set through setSessionSwitcher.
     */
    SessionSwitcher sessionSwitcher;

    public void onSaveOrUpdate(SaveOrUpdateEvent event) throws HibernateException {
        if (event.getEntity() instanceof Identifiable) {
            final Identifiable identifiable = (Identifiable) event.getEntity();

            // Taken straight from the event, so no thread-bound session lookup is needed to find
            // the connection.
            Session oldSession = event.getSession();

            sessionSwitcher.executeUsingNewSession(oldSession, new SessionSwitcherCallback() {
                public Object execute(Session session) {

                    dispatcher.dispatchOnUpdateEvent(
                                identifiable.getClass(),
                                new IdentifiableEvent(identifiable));

                    return null;
                }
            });
        }
    }

    public void setIdentifiableEventDispatcher(IdentifiableEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
            throws BeansException {
        setSessionSwitcher((SessionSwitcher) beanFactory.getBean("sessionSwitcher"));
    }

    protected void setSessionSwitcher(SessionSwitcher sessionSwitcher) {
        this.sessionSwitcher = sessionSwitcher;
    }

}
