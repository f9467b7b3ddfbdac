/*
 * Builds a JUnit suite from the test classes found under a directory, keeping only those the given
 * filter accepts; a new builder is made on every call.
 */
package fi.ri.gelatine.core.junit;

import junit.framework.Test;

import junitx.util.DirectorySuiteBuilder;
import junitx.util.TestFilter;

public class FilteredDirectorySuiteBuilder {

	private final String testClassDir;
	private TestFilter filter;

	public FilteredDirectorySuiteBuilder(TestFilter filter, String testClassDir) {
		this.filter = filter;
		this.testClassDir = testClassDir;
	}

	public Test suite() throws Exception {
		DirectorySuiteBuilder builder = new DirectorySuiteBuilder();
		builder.setFilter(filter);
		return builder.suite(testClassDir);
	}

}
