/*
 * Hibernate post-delete hook that forwards deletions of Identifiable entities to the dispatcher,
 * keyed by the entity's runtime class. Dispatch runs inside SessionSwitcher, so listeners that ask
 * for the thread-bound session get a fresh one on the same connection. The switcher is fetched
 * from the bean named sessionSwitcher during bean factory post-processing and the dispatcher comes
 * through its setter; both must be set before the first delete event.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.dao.event.internal.IdentifiableEventDispatcher;
import fi.ri.gelatine.core.domain.Identifiable;

import org.hibernate.Session;
import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostDeleteEventListener;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

public class DispatchingPostDeleteEventListener implements PostDeleteEventListener, BeanFactoryPostProcessor {

    private IdentifiableEventDispatcher dispatcher;
    private SessionSwitcher sessionSwitcher;

    public void setIdentifiableEventDispatcher(IdentifiableEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void onPostDelete(PostDeleteEvent event) {
        if (event.getEntity() instanceof Identifiable) {
            final Identifiable identifiable = (Identifiable) event.getEntity();
            Session oldSession = getSession(event);

            sessionSwitcher.executeUsingNewSession(oldSession, new SessionSwitcherCallback() {
                public Object execute(Session session) {

                    dispatcher.dispatchOnDeleteEvent(
                                identifiable.getClass(),
                                new IdentifiableEvent(identifiable));

                    return null;
                }
            });
        }
    }

    protected Session getSession(PostDeleteEvent event) {
        // With allowCreate false, Spring's SessionFactoryUtils hands back the already bound
        // session instead of opening a new one.
        return SessionFactoryUtils.getSession(event.getPersister().getFactory(), false);
    }

    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        setSessionSwitcher((SessionSwitcher) beanFactory.getBean("sessionSwitcher"));
    }

    protected void setSessionSwitcher(SessionSwitcher sessionSwitcher) {
        this.sessionSwitcher = sessionSwitcher;
    }

}
