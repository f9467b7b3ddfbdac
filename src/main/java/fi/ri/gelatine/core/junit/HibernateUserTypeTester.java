package fi.ri.gelatine.core.junit;

import junit.framework.Assert;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Provides means for test Hibernate user types.
 * 
 */
public class HibernateUserTypeTester extends Assert {

	/**
	 * Tests user type for proper equals method, invokes its isMutable method, and expects an
	 * IllegalArgumentException from the user type set parameter method for an unsupported value.
	 * 
	 * @param type the user type to test
	 * @param value an instance of user type
	 * @param equalValue same value as parameter value
	 * @param notEquals a value which is not 'equals' value to parameter value
	 * @throws Exception for failure
	 */
	public HibernateUserTypeTester(UserType type, Object value, Object equalValue, Object notEquals) throws Exception {
		// The checks run in this order, and the first failing one ends the constructor.
		assertEquals(type, value, equalValue, notEquals);
		assertIsMutable(type);
		assertNullSafeSetThrows(type);
	}

	/**
	 * Tests the user type parameter statement set method.
	 * 
	 * @param type the user type to be tested
	 */
	private void assertNullSafeSetThrows(UserType type) {
		try {
			// The value is an anonymous class that the user type cannot support. The null
			// statement and index 0 are never reached if the type rejects the value first.
			type.nullSafeSet(null, new Object() {}, 0);
			// fail throws an Error rather than an Exception, so the catch below does not swallow
			// it.
			fail("Did not throw exception");
		} catch (Exception e) {
			// The class must match exactly. A subclass of IllegalArgumentException fails here.
			assertTrue("invalid exception throw: " + e.getClass(), e.getClass()
					.equals(IllegalArgumentException.class));
		}
	}

	/**
	 * Invokes the user type's isMutable method.
	 * 
	 * @param type the user type to be tested
	 */
	private void assertIsMutable(UserType type) {
		// Only checks that the call does not throw. The returned value is not asserted.
		type.isMutable();
	}

	/**
	 * Tests the user type's 'equals' for null values and null as an object.
	 * 
	 * @param type the user type to be tested
	 * @param value an instance of the user type
	 * @param equalValue same value as the first parameter value
	 * @param notEquals a value which is not 'equals' to other parameters
	 * @throws HibernateException for failure
	 */
	private void assertEquals(UserType type, Object value, Object equalValue, Object notEquals)
			throws HibernateException {
		assertTrue(type.equals(value, value));
		assertTrue(type.equals(value, equalValue));
		// Null must be unequal on either side, and the type must not throw on null.
		assertTrue(!type.equals(value, null));
		assertTrue(!type.equals(null, equalValue));
		assertTrue(!type.equals(value, notEquals));
	}

}
