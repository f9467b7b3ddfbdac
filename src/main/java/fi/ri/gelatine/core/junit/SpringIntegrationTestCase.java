package fi.ri.gelatine.core.junit;

/**
 * Integration test case without any hibernate specific features.
 *
 * Callbacks onFixtureSetUp and onFixtureTearDown are invoked around each test.
 *
 */
public abstract class SpringIntegrationTestCase extends IntegrationTestCase {

    protected void oneTimeSetUp() throws Exception {
    }

    protected void onFixtureSetUp() throws Exception {
    }

    protected void onFixtureTearDown() throws Exception {
    }

    /**
     * Final so that subclasses hook in only through onFixtureSetUp and onFixtureTearDown.
     */
    protected final void onSetUp() throws Exception {
        onFixtureSetUp();
    }

    protected final void onTearDown() throws Exception {
        onFixtureTearDown();
    }

}
