package fi.ri.gelatine.core.junit;

import org.springframework.test.AbstractDependencyInjectionSpringContextTests;

/**
 * Base class for spring integration tests. Protected fields of subclasses are
 * populated from the test context.
 * 
 */
public abstract class IntegrationTestCase extends AbstractDependencyInjectionSpringContextTests {

	public IntegrationTestCase() {
		// Protected fields of subclasses are injected from context beans with matching names.
		setPopulateProtectedVariables(true);
	}

	protected String[] getConfigLocations() {
		// Plain locations are loaded from the classpath. Subclasses override this to use other
		// files.
		return new String[] { "testContext.xml" };
	}
	
	
}
