/*
 * Accepts a class only if the base filter does and its package name starts with the prefix, so the
 * prefix a.b also matches a.bc.
 */
package fi.ri.gelatine.core.junit;

import junitx.util.SimpleTestFilter;

public class PackageMatchingFilter extends SimpleTestFilter {

	private final String packageName;

	public PackageMatchingFilter(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public boolean include(Class clazz) {
		return super.include(clazz)
				&& getPackageName(clazz).startsWith(packageName);
	}
}
