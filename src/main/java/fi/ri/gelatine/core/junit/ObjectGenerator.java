/*
 * Produces sample values for classes. A type is first looked up by exact class in the generator
 * table. Arrays become one-element arrays of a generated component. Any other type is built
 * through its public constructors, those with the most parameters first, with each argument
 * generated recursively by the same rules.
 */
package fi.ri.gelatine.core.junit;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.DateTimeZoneBuilder;

/**
 * Generates instances for given types. Values are generated mostly randomly. Other types
 * are instantiated through their public constructors, trying the ones with most parameters first,
 * then the default constructor. JavaBean accessors are not invoked.
 * 
 */
public class ObjectGenerator {

	interface ValueGenerator {
		Object generate();
	}

	/**
	 * Returns the same instance on every call, so the shared lists and set are seen by every
	 * caller that receives them.
	 */
	private static class FixedGenerator implements ValueGenerator {

		private Object value;

		public FixedGenerator( Object value ) {
			this.value = value;
		}

		public Object generate() {
			return value;
		}
	}

	/**
	 * Keys are matched exactly, so wrapper types such as Integer are not found here and are built
	 * through their constructors instead.
	 */
	private Map valueGenerators = new HashMap() {

		private static final long serialVersionUID = 1L;

		{
			put(List.class, new FixedGenerator(new ArrayList()));
			put(Collection.class, new FixedGenerator(new ArrayList()));
			put(Set.class, new FixedGenerator(new HashSet()));
			put(DateTimeZone.class, new FixedGenerator(new DateTimeZoneBuilder().toDateTimeZone("")));
			put(String.class, new ValueGenerator() {
				public Object generate() {
					return "" + Math.random();
				}
			});
			put(InputStream.class, new ValueGenerator() {

				public Object generate() {
					return new ByteArrayInputStream(
							( "" + Math.random() ).getBytes()
					);
				}

			});
			put(int.class, new ValueGenerator() {
				public Object generate() {
					// Math.random() lies in [0, 1), so results are non-negative and below the
					// maximum; for example, 0.5 gives 1073741823.
					return new Integer((int) ( Math.random() * Integer.MAX_VALUE ));
				}
			});
			put(long.class, new ValueGenerator() {
				public Object generate() {
					return new Long((long) ( Math.random() * Long.MAX_VALUE ));
				}
			});
			put(byte.class, new ValueGenerator() {
				public Object generate() {
					return new Byte((byte) ( Math.random() * Byte.MAX_VALUE ));
				}
			});
			put(short.class, new ValueGenerator() {
				public Object generate() {
					return new Short((short) ( Math.random() * Short.MAX_VALUE ));
				}
			});
			put(double.class, new ValueGenerator() {
				public Object generate() {
					return new Double(Math.random() * Double.MAX_VALUE);
				}
			});
			put(float.class, new ValueGenerator() {
				public Object generate() {
					return new Float(Math.random() * Float.MAX_VALUE);
				}
			});
			put(boolean.class, new ValueGenerator() {
				public Object generate() {
					return Boolean.valueOf(Math.random() > 0.5);
				}
			});
			// Serializable reuses the long generator, so it yields a random Long.
			put(Serializable.class, get(long.class));
		}
	};


	public boolean canGenerate( Class type ) {
		if (type.isArray()) {
			return canGenerate(type.getComponentType());
		}
		// For a type missing from the table, canInstantiate answers by actually building an
		// instance and discarding it.
		return valueGenerators.containsKey(type) || canInstantiate(type);
	}


	public Object generate( Class type ) throws Exception {
		if (type.isArray()) {
			// For int[][] this gives a one-element array whose element is itself a one-element int
			// array.
			Object array = Array.newInstance(type.getComponentType(), 1);
			Array.set(array, 0, generate(type.getComponentType()));
			return array;
		}
		return generateRegularType(type);
	}

	private boolean canInstantiate( Class type ) {
		try {
			// Any failure of construction, checked or not, means the type counts as not
			// generatable.
			return instantiate(type) != null;
		} catch ( Throwable any ) {
			return false;
		}
	}

	private Object generateRegularType( Class type ) {

		ValueGenerator valueGenerator = (ValueGenerator) valueGenerators.get(type);

		if (valueGenerator != null) {
			return valueGenerator.generate();
		} else {
			return instantiate(type);
		}

	}

	private Object instantiate( Class type ) {
		Object obj = null;
		// The public no-argument constructor is also tried in that pass; newInstance below is
		// reached only when every public constructor failed or none exists.
		if (( obj = instantiateWithNonDefaultConstructors(type) ) == null) {
			try {
				obj = type.newInstance();
			} catch ( Throwable e ) {
				throw new RuntimeException("Could not instantiate class " + type.getName(), e);
			}
		}
		return obj;
	}


	private Object instantiateWithNonDefaultConstructors( Class type ) {

		Constructor[] constructors = constructorsSortedByNumberOfParameters(type);

		// Failures are swallowed and the next constructor is tried; the first success is returned.
		for ( int i = 0; i < constructors.length; i++ ) {
			try {
				return instantiateWith(constructors[i]);
			} catch ( Throwable ignored ) {
			}
		}

		return null;
	}

	private Constructor[] constructorsSortedByNumberOfParameters( Class type ) {
		Constructor[] constructors = type.getConstructors();
		Arrays.sort(constructors, new Comparator() {
			public int compare( Object first, Object second ) {
				Constructor c1 = (Constructor) first;
				Constructor c2 = (Constructor) second;
				// Compares second to first, giving descending order: constructors with 0, 2 and 1
				// parameters are tried as 2, 1, 0.
				return ( new Integer(c2.getParameterTypes().length) ).compareTo(new Integer(c1.getParameterTypes().length));
			}
		}
		);
		return constructors;
	}


	private Object instantiateWith( Constructor constructor ) throws Exception {
		return constructor.newInstance(generateArgumentsFor(constructor));
	}


	private Object[] generateArgumentsFor( Constructor constructor ) throws Exception {

		Class[] parameterTypes = constructor.getParameterTypes();

		Object[] constArgs = new Object[parameterTypes.length];

		for ( int j = 0; j < parameterTypes.length; j++ ) {
			if (canGenerate(parameterTypes[j])) {
				constArgs[j] = generate(parameterTypes[j]);
			} else {
				// A type that cannot be generated gets null; for a primitive with no table entry,
				// such as char, newInstance then throws and that constructor is skipped.
				constArgs[j] = null;
			}

		}

		return constArgs;

	}

}
