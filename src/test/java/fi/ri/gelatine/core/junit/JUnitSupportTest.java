/*
 * Exercises the JUnit helper classes of this package: bean comparison, identifiable and Hibernate
 * user type checks, object generation, building suites from compiled test classes through filters,
 * and the fixture order of the Spring integration base class. Two nested classes serve as inputs.
 * Probe is a test case run from inside another test, and StringType is a minimal user type whose
 * strict flag decides whether the user type tester should pass.
 */
package fi.ri.gelatine.core.junit;

import fi.ri.gelatine.core.dao.event.EventProvider;
import fi.ri.gelatine.core.example.Item;
import fi.ri.gelatine.core.reflect.SampleBean;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.hibernate.usertype.UserType;

public class JUnitSupportTest extends TestCase {

    public void testBeanAssert() {
        BeanAssert.assertEquals(new SampleBean("a", 1), new SampleBean("a", 1));
        try {
            BeanAssert.assertEquals(new SampleBean("a", 1), new SampleBean("b", 1));
            fail();
        } catch (AssertionFailedError e) {
            // Using indexOf > 0 rather than >= 0 requires the quoted property name 'name' to
            // appear somewhere after the start of the failure message.
            assertTrue(e.getMessage(), e.getMessage().indexOf("'name'") > 0);
        }
    }

    public void testIdentifiableTester() {
        new IdentifiableTester(Item.class);
        try {
            new IdentifiableTester(String.class);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    public void testHibernateUserTypeTester() throws Exception {
        // The two "a" values are equal but not the same instance, because new String avoids
        // reusing the interned literal.
        new HibernateUserTypeTester(new StringType(true), "a", new String("a"), "b");
        try {
            // The two StringType instances differ only in whether nullSafeSet rejects a non-String
            // value, so the tester is expected to fail when that rejection is missing.
            new HibernateUserTypeTester(new StringType(false), "a", new String("a"), "b");
            fail();
        } catch (AssertionFailedError expected) {
        }
    }

    public void testObjectGenerator() throws Exception {
        ObjectGenerator generator = new ObjectGenerator();
        assertNotNull(((SampleBean) generator.generate(SampleBean.class)).getName());
        String[] strings = (String[]) generator.generate(String[].class);
        assertEquals(1, strings.length);
        assertNotNull(strings[0]);
        // An interface has nothing to instantiate, so canGenerate reports false and generate
        // throws with the exact message checked below.
        assertFalse(generator.canGenerate(Runnable.class));
        try {
            generator.generate(Runnable.class);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Could not instantiate class java.lang.Runnable", e.getMessage());
        }
    }

    public void testFilteredDirectorySuites() throws Exception {
        String event = "fi.ri.gelatine.core.dao.event";
        Set<String> all = new HashSet<String>();
        all.add("fi.ri.gelatine.core.dao.event.EventProviderTest");
        all.add("fi.ri.gelatine.core.dao.event.hibernate.HibernateListenersTest");
        all.add("fi.ri.gelatine.core.dao.event.internal.EventRulesTest");
        // The package filter takes test classes in the package and in its subpackages, three in
        // all; the unit test filter narrows the same package to EventRulesTest alone.
        assertEquals(all, suiteNames(new PackageMatchingFilter(event)));
        Set<String> units = new HashSet<String>();
        units.add("fi.ri.gelatine.core.dao.event.internal.EventRulesTest");
        assertEquals(units, suiteNames(new UnitTestMatchingFilter(event)));
    }

    private Set<String> suiteNames(junitx.util.TestFilter filter) throws Exception {
        Set<String> names = new HashSet<String>();
        // The directory is given as a relative path, so the test classes must be compiled there
        // before this runs. Each child of the built suite is cast to TestSuite and keyed by its
        // name, which is expected to be the test class name.
        TestSuite suite = (TestSuite) new FilteredDirectorySuiteBuilder(filter, "target/test-classes").suite();
        for (Enumeration e = suite.tests(); e.hasMoreElements();) {
            names.add(((TestSuite) e.nextElement()).getName());
        }
        return names;
    }

    public void testSpringIntegrationTestCaseRunsFixtureAroundTest() {
        Probe probe = new Probe();
        probe.setName("testProbe");
        // setName selects the JUnit 3 method, testProbe, that run() invokes, and the run must
        // succeed before the recorded call order is checked.
        assertTrue(probe.run().wasSuccessful());
        assertEquals("[set up, test with eventProvider, tear down]", probe.calls.toString());
    }

    public static class Probe extends SpringIntegrationTestCase {

        /**
         * Declared without a value; the expected "test with eventProvider" entry shows the base
         * class must set it before the test method runs.
         */
        protected EventProvider eventProvider;
        /**
         * Package-private so the enclosing test can read the recorded order after run().
         */
        List<String> calls = new ArrayList<String>();

        protected void onFixtureSetUp() {
            calls.add("set up");
        }

        public void testProbe() {
            calls.add(eventProvider != null ? "test with eventProvider" : "test without eventProvider");
        }

        protected void onFixtureTearDown() {
            calls.add("tear down");
        }
    }

    /**
     * A string user type; a strict one rejects any other value.
     */
    private static class StringType implements UserType {

        /**
         * When true, nullSafeSet throws IllegalArgumentException for any value that is not a
         * String, null included.
         */
        private boolean strict;

        StringType(boolean strict) {
            this.strict = strict;
        }

        public int[] sqlTypes() {
            return new int[] { java.sql.Types.VARCHAR };
        }

        public Class returnedClass() {
            return String.class;
        }

        public boolean equals(Object x, Object y) {
            return x != null && x.equals(y);
        }

        public int hashCode(Object x) {
            return x.hashCode();
        }

        public Object nullSafeGet(ResultSet rs, String[] names, Object owner) {
            return null;
        }

        public void nullSafeSet(PreparedStatement st, Object value, int index) {
            if (strict && !(value instanceof String)) {
                throw new IllegalArgumentException("not a string: " + value);
            }
        }

        public Object deepCopy(Object value) {
            return value;
        }

        /**
         * Strings are immutable, so deepCopy can return the same instance and the cached form is
         * the value itself.
         */
        public boolean isMutable() {
            return false;
        }

        public Serializable disassemble(Object value) {
            return (Serializable) value;
        }

        public Object assemble(Serializable cached, Object owner) {
            return cached;
        }

        public Object replace(Object original, Object target, Object owner) {
            return original;
        }
    }
}
