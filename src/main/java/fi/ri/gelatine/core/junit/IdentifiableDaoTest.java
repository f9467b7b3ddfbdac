/*
 * Checks that refreshing a persisted Identifiable raises no create, delete or update events. Each
 * class mapped in the Hibernate configuration that is concrete, not skipped and Identifiable is
 * built with its no-argument constructor and created through the service. A fresh listener is then
 * registered for after-commit events, the instance is refreshed, and the listener is removed.
 * Names of classes whose listener saw any event are gathered, and the test fails once at the end
 * listing them all.
 */
package fi.ri.gelatine.core.junit;

import fi.ri.gelatine.core.dao.event.EventDispatchInstant;
import fi.ri.gelatine.core.dao.event.EventProvider;
import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.dao.event.IdentifiableEventListener;
import fi.ri.gelatine.core.domain.Identifiable;
import fi.ri.gelatine.core.service.IdentifiableService;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.PersistentClass;

/**
 * Tests that refreshing a mapped {@link Identifiable} does not cause events.
 * An exception while testing a class is rethrown as a RuntimeException.
 * 
 */
public class IdentifiableDaoTest extends SpringHibernateIntegrationTestCase {
	/**
	 * Injected from the test context, as are the other protected fields, because
	 * IntegrationTestCase turns on population of protected variables.
	 */
	protected EventProvider eventProvider;

	protected IdentifiableService identifiableService;
	private Set classesToBeSkipped;

	public IdentifiableDaoTest() {
		this(new HashSet());
	}

	/**
	 * @param classesToBeSkipped Set of Strings of fully qualified names
	 */
	public IdentifiableDaoTest(Set classesToBeSkipped) {
		// Fixes the JUnit test name so that running an instance executes only this method.
		setName("testFindByIdDoesNotCauseEvents");
		this.classesToBeSkipped = classesToBeSkipped;
	}

	public void testFindByIdDoesNotCauseEvents()
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		StringBuffer errors = new StringBuffer();
		Configuration configuration = getFactory().getConfiguration();

		for (Iterator i = configuration.getClassMappings(); i.hasNext();) {
			PersistentClass rootClazz = (PersistentClass) i.next();
			Class clazz = getClass().getClassLoader().loadClass(rootClazz.getClassName());

			if (isInstantiableIdentifiable(clazz)) {
				try {
					// Any failure for a class, including a missing no-argument constructor, aborts
					// the whole test with that class name, and names already gathered in errors
					// are not reported.
					checkFindByIdDoesNotCauseEvents((Identifiable) clazz.newInstance(), errors);
				} catch (Throwable error) {
					throw new RuntimeException("Exception occurred while testing identifiable class " + clazz.getName(), error);
				}
			}
		}
		
		if (errors.length() > 0) {
			errors.insert(0, "The following identifiables caused invalid events:\n");
			fail(errors.toString());
		}
	}

	private boolean isInstantiableIdentifiable(Class clazz) {
		if ((clazz.getModifiers() & Modifier.ABSTRACT) != 0) {
			return false;
		}
		if ((clazz.getModifiers() & Modifier.INTERFACE) != 0) {
			return false;
		}
		if (classesToBeSkipped.contains(clazz.getName())) {
			return false;
		}
		return Identifiable.class.isAssignableFrom(clazz);
	}

	private void checkFindByIdDoesNotCauseEvents(Identifiable transientInstance, StringBuffer errors) {

		Identifiable instance = identifiableService.create(transientInstance);

		MockIdentifiableDaoListener listener = new MockIdentifiableDaoListener();

		// Registered only after create returns, so the listener records what happens during the
		// refresh.
		eventProvider.registerListener(EventDispatchInstant.AFTER_COMMIT, Identifiable.class, listener);

		try {
			identifiableService.refresh(instance);
		} catch ( Throwable t ) {
			throw new RuntimeException("find " + instance + " failed", t);
		} finally {
			// Removed in finally so that a failing refresh does not leave the listener attached
			// while later classes are checked.
			eventProvider.unregisterListener(Identifiable.class, listener);
		}

		if (listener.created || listener.deleted || listener.updated) {
			errors.append(instance.getClass().getName());
			errors.append("\n");
		}

	}

	private static class MockIdentifiableDaoListener implements IdentifiableEventListener {
		public boolean created;

		public boolean deleted;

		public boolean updated;

		public void onCreate(IdentifiableEvent event) {
			created = true;
		}

		public void onDelete(IdentifiableEvent event) {
			deleted = true;
		}

		public void onUpdate(IdentifiableEvent event) {
			updated = true;
		}
	}

}
