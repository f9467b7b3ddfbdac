/*
 * Operations that create an Identifiable and then raise an exception, which is either caught or
 * allowed to escape.
 */
package fi.ri.gelatine.core.junit;

import fi.ri.gelatine.core.domain.Identifiable;

public interface TransactionTestService {

	void testExceptionDoesNotRollbackIfItIsCaught(Identifiable object);

	void testEscapingExceptionRollsback(Identifiable object);
}
