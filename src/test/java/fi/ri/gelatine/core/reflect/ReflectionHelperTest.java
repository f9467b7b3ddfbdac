/*
 * Checks ReflectionHelper against SampleBean, Letter and Item. It covers typed property access and
 * its error report, resetting every property to its type's default, class lookup and construction,
 * and reaching interface methods, private methods and private methods inherited from a superclass.
 * Letter adds the char and short properties that SampleBean lacks.
 */
package fi.ri.gelatine.core.reflect;

import fi.ri.gelatine.core.domain.support.HashableIdentifiable;
import fi.ri.gelatine.core.example.Item;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class ReflectionHelperTest extends TestCase {

    public void testProperties() {
        SampleBean bean = new SampleBean();
        ReflectionHelper.setProperty(bean, "count", new Integer(3));
        assertEquals(new Integer(3), ReflectionHelper.getProperty(bean, "count"));
        try {
            ReflectionHelper.setProperty(bean, "count", "three");
            fail();
        } catch (ReflectionException e) {
            // The count of 3 is SampleBean's setName, setCount and setActive. The message lists
            // each setter by signature, so a caller can see why a String cannot go to
            // setCount(int).
            assertTrue(e.getMessage(), e.getMessage().indexOf("The class has 3 setters: ") > 0);
            assertTrue(e.getMessage(), e.getMessage().indexOf("public void setCount(int)") > 0);
        }

        bean = new SampleBean("a", 3);
        bean.setActive(true);
        // Reset must clear values set through the constructor and through a setter alike, giving
        // null, 0 and false.
        ReflectionHelper.reset(bean);
        assertNull(bean.getName());
        assertEquals(0, bean.getCount());
        assertFalse(bean.isActive());

        Letter letter = new Letter();
        // Letter starts at 'a' and 1, so zero afterwards proves that char and short properties are
        // reset too.
        ReflectionHelper.reset(letter);
        assertEquals(0, letter.getInitial());
        assertEquals(0, letter.getSize());
    }

    public static class Letter {

        private char initial = 'a';
        private short size = 1;

        public char getInitial() {
            return initial;
        }

        public void setInitial(char initial) {
            this.initial = initial;
        }

        public short getSize() {
            return size;
        }

        public void setSize(short size) {
            this.size = size;
        }
    }

    public void testClassesAndInstances() {
        assertEquals(Item.class, ReflectionHelper.findClass(Item.class.getName()));
        try {
            ReflectionHelper.findClass("no.such.Class");
            fail();
        } catch (ReflectionException expected) {
        }
        assertEquals("a", ((Item) ReflectionHelper.newInstance(Item.class, "a")).getName());
    }

    public void testMethodsAndFields() throws Exception {
        assertTrue(Arrays.asList(ReflectionHelper.findInterfaceMethods(java.util.ArrayList.class))
                .contains(List.class.getMethod("size")));

        SampleBean bean = new SampleBean("a", 1);
        assertEquals("a", ReflectionHelper.getDeclaredFieldValue(bean, "name"));
        assertEquals("a greets b", ReflectionHelper.invokePrivate(bean, "greet",
                new Class[] { String.class }, new Object[] { "b" }));
        Item item = new Item(new Long(1));
        // setHashCode is looked up on HashableIdentifiable rather than on Item itself, and passing
        // 7 makes item.hashCode() return 7.
        ReflectionHelper.invokePrivateOfClass(item, HashableIdentifiable.class, "setHashCode",
                new Class[] { int.class }, new Object[] { new Integer(7) });
        assertEquals(7, item.hashCode());
        // The signature format is modifiers, return type, name and parameter types, the same form
        // used in the setter list checked above.
        assertEquals("public int length()", ReflectionHelper.getMethodSignatureFor(String.class.getMethod("length")));
    }
}
