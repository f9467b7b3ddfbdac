package fi.ri.gelatine.core.junit;

import fi.ri.gelatine.core.domain.Identifiable;
import fi.ri.gelatine.core.domain.NoSuchIdentifiableException;
import fi.ri.gelatine.core.domain.support.NonHashableIdentifiable;
import fi.ri.gelatine.core.service.IdentifiableService;

public class TransactionManagerConfigurationTest extends SpringHibernateIntegrationTestCase {

	protected TransactionTestService transactionTestService;
	protected IdentifiableService identifiableService;

	public TransactionManagerConfigurationTest() {
		// Makes JUnit run only testAll, so the order it sets is kept.
		setName("testAll");
	}

	/**
	 * Runs the actual test methods in a fixed order, since they modify the state of an
	 * {@link Identifiable}.
	 */
	public void testAll() {
		testEscapingTransactionRollsBack();
		testCaughtTransactionDoesNotRollback();
	}

	public void testEscapingTransactionRollsBack() {
		Identifiable object = new NonHashableIdentifiable();
		try {
			// Expected to throw after creating the object. Reaching the next line means nothing
			// was thrown.
			transactionTestService.testEscapingExceptionRollsback(object);
			fail();
		} catch ( NoSuchIdentifiableException e ) {
			// expected, do nothing
		}
		// Rollback is expected to remove the created row.
		try {
			identifiableService.refresh(object);
			fail("Transaction did not rollback on escaping NoSuchIdentifiableException.");
		} catch ( NoSuchIdentifiableException e ) {
			// expected, do nothing
		}
	}

	/**
	 * Tests that an exception caught within transaction does not cause the transaction to rollback.
	 */
	public void testCaughtTransactionDoesNotRollback() {
		Identifiable object = new NonHashableIdentifiable();
		transactionTestService.testExceptionDoesNotRollbackIfItIsCaught(object);

		String message = "The id of an object was null. NoSuchIdentifiableException should not cause a rollback" +
				" if it does not escape transaction boundary." +
				" This can be disabled for instance setting property 'globalRollbackOnParticipationFailure' of" +
				" TransactionManager to false";
		// A non-null id and a successful refresh show that the created row was committed.
		assertNotNull(message, object.getId());
		assertNotNull(message, identifiableService.refresh(object));
	}
	
}
