/*
 * Hibernate post-update hook that forwards updates of Identifiable entities to the dispatcher,
 * keyed by the entity's runtime class. Dispatch runs inside SessionSwitcher, so listeners that ask
 * for the thread-bound session get a fresh one on the same connection. The switcher comes from the
 * bean named sessionSwitcher during bean factory post-processing and the dispatcher through its
 * setter; both must be set before the first update.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.dao.event.internal.IdentifiableEventDispatcher;
import fi.ri.gelatine.core.domain.Identifiable;

import org.hibernate.Session;
import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

public class DispatchingPostUpdateEventListener implements PostUpdateEventListener, BeanFactoryPostProcessor {

    private IdentifiableEventDispatcher dispatcher;
    private SessionSwitcher sessionSwitcher;

    public void onPostUpdate(PostUpdateEvent event) {
        if (event.getEntity() instanceof Identifiable) {
            final Identifiable identifiable = (Identifiable) event.getEntity();

            // Looked up inline rather than through an overridable getSession method; allowCreate
            // false returns the bound session instead of opening one.
            Session oldSession = SessionFactoryUtils.getSession(event.getPersister().getFactory(), false);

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

    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        setSessionSwitcher((SessionSwitcher) beanFactory.getBean("sessionSwitcher"));
    }

    protected void setSessionSwitcher(SessionSwitcher sessionSwitcher) {
        this.sessionSwitcher = sessionSwitcher;
    }

}
