/*
 * Like a package-prefix filter, but it also rejects any subclass of IntegrationTestCase, so only
 * unit tests whose package starts with the prefix are accepted.
 */
package fi.ri.gelatine.core.junit;

import junitx.util.SimpleTestFilter;

public class UnitTestMatchingFilter extends SimpleTestFilter {

	private final String packageName;

	public UnitTestMatchingFilter(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public boolean include(Class clazz) {
		return super.include(clazz)
				&& !IntegrationTestCase.class.isAssignableFrom(clazz)
				&& getPackageName(clazz).startsWith(packageName);
	}
}
