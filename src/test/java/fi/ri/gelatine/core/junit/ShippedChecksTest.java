package fi.ri.gelatine.core.junit;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Runs the shipped checks against testContext.xml, as an application would.
 */
public class ShippedChecksTest {

    public static Test suite() {
        TestSuite suite = new TestSuite("shipped checks");
        suite.addTest(new IdentifiableDaoTest());
        suite.addTest(new TableAndColumnNameTest());
        suite.addTest(new TransactionManagerConfigurationTest());
        return suite;
    }
}
