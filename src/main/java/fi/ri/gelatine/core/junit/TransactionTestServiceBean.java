/*
 * Creates the given identifiable through the service, then calls forceException, whose refresh of
 * an identifiable with a fixed id callers expect to throw NoSuchIdentifiableException; one method
 * swallows it, the other lets it escape. The service must be set through its setter before either
 * method is used.
 */
package fi.ri.gelatine.core.junit;

import fi.ri.gelatine.core.domain.Identifiable;
import fi.ri.gelatine.core.domain.NoSuchIdentifiableException;
import fi.ri.gelatine.core.domain.support.NonHashableIdentifiable;
import fi.ri.gelatine.core.service.IdentifiableService;

public class TransactionTestServiceBean implements TransactionTestService {

	private IdentifiableService identifiableService;

	/**
	 * Creates the identifiable and then causes an exception that is caught within the transaction.
	 */
	public void testExceptionDoesNotRollbackIfItIsCaught(Identifiable identifiable) {
		identifiableService.create(identifiable);
		try {
			forceException();
		} catch ( NoSuchIdentifiableException expected ) {
		}
	}

	public void testEscapingExceptionRollsback(Identifiable identifiable) {
		identifiableService.create(identifiable);
		forceException();
	}

	private void forceException() {
		identifiableService.refresh(new NonHashableIdentifiable(new Long(103445)));
	}

	public void setIdentifiableService(IdentifiableService identifiableService) {
		this.identifiableService = identifiableService;
	}
}
