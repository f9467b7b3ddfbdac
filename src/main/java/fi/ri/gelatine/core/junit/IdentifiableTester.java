/*
 * Checks that a class has a public constructor taking a Serializable id and that getId returns the
 * Long 1 passed to it; any failure, including the assertion, is rethrown as a RuntimeException.
 */
package fi.ri.gelatine.core.junit;

import fi.ri.gelatine.core.domain.Identifiable;

import java.io.Serializable;
import java.lang.reflect.Constructor;

import junit.framework.Assert;

public class IdentifiableTester extends Assert {

	public IdentifiableTester( Class clazz ) {
		testConstructorWithSerializableArgument(clazz);
	}

	private void testConstructorWithSerializableArgument( Class clazz ) {
		try {
			Constructor constructor = clazz.getConstructor(new Class[]{
					Serializable.class});
			Identifiable identifiable = (Identifiable) constructor.newInstance(new Object[]{
					new Long(1)});
			assertEquals(new Long(1), identifiable.getId());
		} catch ( Throwable t ) {
			throw new RuntimeException("failed to construct shallow-object: ", t);
		}
	}
}
