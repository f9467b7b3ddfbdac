/*
 * Asserts that two objects hold equal JavaBean property values. Two nulls pass at once, a single
 * null fails, and differing runtime classes fail. Otherwise each property with a read method is
 * read from both objects and the two values are compared with equals, so nested beans are compared
 * by their own equals and not property by property.
 */
package fi.ri.gelatine.core.junit;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import junit.framework.Assert;

public class BeanAssert {

	public static void assertEquals(Object expected, Object actual) {

		if ( expected == null && actual == null ) {
			return;
		}

		Assert.assertNotNull(expected);
		Assert.assertNotNull(actual);

		Assert.assertEquals(expected.getClass(), actual.getClass());

		try {

			BeanInfo expectedBeanInfo = Introspector.getBeanInfo(expected.getClass());
			BeanInfo actualBeanInfo = Introspector.getBeanInfo(actual.getClass());

			PropertyDescriptor[] expectedProperties = expectedBeanInfo.getPropertyDescriptors();
			PropertyDescriptor[] actualProperties = actualBeanInfo.getPropertyDescriptors();
			Assert.assertEquals("number of properties is not equal.", expectedProperties.length, actualProperties.length);

			// Both arrays describe the same class, which was asserted above, so index i names the
			// same property in each; properties with no getter on either side are skipped.
			for ( int i = 0; i < expectedProperties.length; i++ ) {

				Method expectedReadMethod = expectedProperties[i].getReadMethod();
				Method actualReadMethod = actualProperties[i].getReadMethod();

				if (( expectedReadMethod != null ) || ( actualReadMethod != null )) {

					String propertyName = expectedProperties[i].getName();

					Assert.assertNotNull("no read method for expected property '" + propertyName + "'", expectedReadMethod);
					Assert.assertNotNull("no read method for expected property '" + propertyName + "'", actualReadMethod);

					Assert.assertEquals("return types are not the same for property '" + propertyName + "'.", expectedReadMethod.getReturnType(),
										actualReadMethod.getReturnType());

					Object expectedValue = expectedReadMethod.invoke(expected, new Object[0]);
					Object actualValue = actualReadMethod.invoke(actual);
					Assert.assertEquals("return values are not the same for property '" + propertyName + "'.", expectedValue, actualValue);
				}
			}

		} catch ( Exception e ) {
			// Only introspection and reflection exceptions are wrapped here; assertion failures
			// are Errors, not Exceptions, so they pass through unchanged.
			throw new RuntimeException(e);
		}

	}

}
