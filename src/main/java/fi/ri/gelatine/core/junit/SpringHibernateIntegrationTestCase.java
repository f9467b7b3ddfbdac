package fi.ri.gelatine.core.junit;

import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * Integration test case suitable for testing database operations. Sets-up and tears down
 * database schema.
 *
 * Callback onFixtureSetUp allows for populating the database with test data.
 *
 */
public abstract class SpringHibernateIntegrationTestCase extends IntegrationTestCase {

    public LocalSessionFactoryBean getFactory() {
        // The "&" prefix returns the LocalSessionFactoryBean itself rather than the SessionFactory
        // it produces, which gives access to the schema and configuration methods.
        return (LocalSessionFactoryBean)
                applicationContext.getBean("&" + getSessionFactoryName());
    }

    protected String getSessionFactoryName() {
        return "sessionFactory";
    }

    protected void onFixtureSetUp() throws Exception {
    }

    protected void onFixtureTearDown() throws Exception {
    }

    /**
     * Final so the schema steps cannot be bypassed. The schema exists before fixtures run.
     */
    protected final void onSetUp() throws Exception {
        getFactory().createDatabaseSchema();
        onFixtureSetUp();
    }

    protected final void onTearDown() throws Exception {
        // Fixtures are torn down before the schema is dropped.
        onFixtureTearDown();
        getFactory().dropDatabaseSchema();
    }
}
