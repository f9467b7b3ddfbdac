package fi.ri.gelatine.core.reflect;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for dynamic instantiation and property setting.
 *
 */
public final class ReflectionHelper
{
    private ReflectionHelper()
    {
    }

    /**
     * Set property.
     *
     * @param object       Object whose property to set.
     * @param propertyName Property name.
     * @param value        Value.
     * @throws ReflectionException Thrown if property setting failed.
     */
    public static void setProperty(Object object, String propertyName, Object value) throws ReflectionException
    {
        try
        {
            // Per the JavaBeans convention, "age" resolves to getAge/isAge and setAge, and both
            // must exist or this throws. Every failure, including one thrown inside the setter, is
            // wrapped.
            PropertyDescriptor desc = new PropertyDescriptor(propertyName, object.getClass());
            Method m = desc.getWriteMethod();
            // A boxed value is unboxed by invoke when the setter takes a primitive.
            m.invoke(object, new Object[]{value});
        }
        catch (Exception e)
        {
            String msg = ReflectionHelper.buildErrorMessage(object, propertyName, value);
            throw new ReflectionException(msg, e);
        }
    }


    /**
     * Example: "Can't set the property 'age' of class 'Person' to value (java.lang.String) 'x'.
     * The class has 1 setters: public void setAge(int)". Listing the setters shows a misspelt name
     * or a wrong value type.
     */
    private static String buildErrorMessage(Object object, String propertyName, Object value)
    {
        final StringBuffer msg = new StringBuffer(200);
        msg.append("Can't set the property '");
        msg.append(propertyName);
        msg.append("' of class '");
        msg.append(object.getClass().getName());
        msg.append("' to value (");
        msg.append(value != null ? value.getClass().getName() : null);
        msg.append(") '");
        msg.append(value);
        msg.append("'. ");

        final Method[] setters = ReflectionHelper.getSetters(object);

        if (setters.length == 0) msg.append("The class has no setters!");
        else
        {
            msg.append("The class has ");
            msg.append(setters.length);
            msg.append(" setters: ");
            for (int i = 0; i < setters.length; i++)
            {
                if (i > 0) msg.append(", ");
                msg.append(ReflectionHelper.getMethodSignatureFor(setters[i]));
            }
        }

        return msg.toString();
    }


    /**
     * Returns the method signature of a given method.
     *
     * @param method Method.
     * @return Method signature.
     */
    public static String getMethodSignatureFor(Method method)
    {
        final StringBuffer sig = new StringBuffer(200);

        // Package-private methods get no modifier prefix.
        if ((method.getModifiers() & Modifier.PUBLIC) > 0)
            sig.append("public ");
        else if ((method.getModifiers() & Modifier.PROTECTED) > 0)
            sig.append("protected ");
        else if ((method.getModifiers() & Modifier.PRIVATE) > 0)
            sig.append("private ");

        // Appends Class.toString, so a reference type shows as "class java.lang.String" and a
        // primitive as plain "void" or "int".
        sig.append(method.getReturnType());
        sig.append(" ").append(method.getName());
        sig.append("(");

        final Class[] params = method.getParameterTypes();
        for (int i = 0; i < params.length; i++)
        {
            if (i > 0) sig.append(", ");
            sig.append(params[i].getName());
        }

        sig.append(")");

        return sig.toString();
    }


    private static Method[] getSetters(Object object)
    {
        // getMethods gives only public methods, inherited ones included.
        final Method[] allMethods = object.getClass().getMethods();
        final List<Method> setters = new ArrayList<Method>();
        for (int i = 0; i < allMethods.length; i++)
        {
            final Method method = allMethods[i];

            // "setName" matches; "set" and "setup" do not.
            if (method.getName().matches("set[A-Z].*")
                    && method.getParameterTypes().length == 1
                    && method.getReturnType() == void.class)
            {
                setters.add(method);
            }
        }

        return setters.toArray(new Method[setters.size()]);
    }


    /**
     * Get property.
     *
     * @param object       Source object.
     * @param propertyName Property name.
     * @return Property value.
     * @throws ReflectionException If property get fails.
     */
    public static Object getProperty(Object object, String propertyName) throws ReflectionException
    {
        try
        {
            // Same lookup rule as in setProperty: both accessors must exist.
            PropertyDescriptor desc = new PropertyDescriptor(propertyName, object.getClass());
            Method m = desc.getReadMethod();
            return m.invoke(object, new Object[]{});
        }
        catch (Exception e)
        {
            throw new ReflectionException("can't get the property '" + propertyName + "' of class '" + object.getClass().getName() + "'", e);
        }
    }


    /**
     * Load class by classname.
     *
     * @param className Class name.
     * @return Loaded class.
     * @throws ReflectionException Thrown if class loading fails.
     */
    public static Class<?> findClass(String className)
    {
        try
        {
            // Class.forName(String) loads and initialises the class through this class's defining
            // loader.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new ReflectionException("can't load '" + className + "'", e);
        }
    }

    /**
     * Create an instance from a class.
     *
     * @param clazz Class.
     * @param args  Constructor arguments.
     * @return Created instance.
     * @throws ReflectionException Thrown if instantiation fails.
     */
    public static Object newInstance(Class<?> clazz, Object... args)
    {
        try
        {
            // Only a public constructor whose parameter types equal the arguments' runtime classes
            // is found. An int or supertype parameter does not match, and a null argument fails
            // here.
            Constructor<?> constructor = clazz.getConstructor(toParameterTypes(args));
            return constructor.newInstance(args);
        }
        catch (Exception e)
        {
            throw new ReflectionException("can't instantiate '" + clazz + "' with args '" + args + "'", e);
        }
    }

    private static Class[] toParameterTypes(Object[] args)
    {
        final Class[] types = new Class[args.length];
        for (int i = 0; i < args.length; i++)
            types[i] = args[i].getClass();
        return types;
    }


    /**
     * Iterates all setters of the given object and resets the parameter value
     * with false if it is a boolean, 0 if it is another primitive type or null otherwise.
     *
     * @param object the object that should be resetted
     */
    public static void reset(Object object)
    {
        // The bean info includes properties inherited from Object, such as "class", which has no
        // setter and is skipped.
        final BeanInfo info = ReflectionHelper.getInfo(object.getClass());
        final PropertyDescriptor[] properties = info.getPropertyDescriptors();

        for (int i = 0; i < properties.length; i++)
        {
            final PropertyDescriptor property = properties[i];
            final Method setter = ReflectionHelper.getSetter(property);
            if (setter == null) continue;

            // Primitive setters cannot take null, so they get a boxed false or 0.
            final Object parameter = ReflectionHelper.getResettedParameter(setter.getParameterTypes()[0]);
            try
            {
                // The first failing setter aborts the reset, and setters already called keep their
                // effect.
                setter.invoke(object, parameter);
            }
            catch (Exception e)
            {
                throw new ReflectionException("can't call '" + setter + "'", e);
            }
        }
    }


    /**
     * Returns all methods of the interfaces implemented by the given class
     * and its superclasses.
     *
     * @param clazz the class whose interfaces are used to get the methods
     * @return the interface methods
     */
    public static Method[] findInterfaceMethods(Class clazz)
    {
        // Interfaces implemented at several levels appear more than once, and their methods are
        // not deduplicated.
        final List<Class> interfaces = ReflectionHelper.findAllInterfaces(clazz);
        final List<Method> methods = new ArrayList<Method>();

        final Iterator<Class> i = interfaces.iterator();
        while (i.hasNext())
        {
            final Class<?> interfaze = i.next();
            // getMethods on an interface also returns the methods of its superinterfaces.
            methods.addAll(Arrays.asList(interfaze.getMethods()));
        }

        return methods.toArray(new Method[methods.size()]);
    }


    /**
     * Usable for private fields of type object
     *
     * @param instance the object whose field is read
     * @param name     name of the field
     * @return the field value
     * @throws ReflectionException if the field can't be accessed
     */
    public static Object getDeclaredFieldValue(Object instance, String name)
    {
        try
        {
            // Only fields declared on the runtime class itself; inherited fields are not found.
            final Field field = instance.getClass().getDeclaredField(name);
            field.setAccessible(true);

            return field.get(instance);
        }
        catch (Exception e)
        {
            throw new ReflectionException("can't access '" + name + "'", e);
        }
    }


    /**
     * Invoke a private function in a class.
     *
     * @param instance   instance of the class that invokes the function
     * @param methodName name of the method which will be called by reflection
     * @param paramTypes an array of the classes of the parameters defining the method's arguments
     * @param values     an array of value of the parameters defining the method's arguments
     * @return return value of the invoked method, or null if the invoked method has no return value
     */
    public static Object invokePrivate(Object instance, String methodName, Class[] paramTypes, Object[] values)
    {
        try
        {
            // Only methods declared on the runtime class itself are found, so a private method of
            // a superclass needs invokePrivateOfClass. An exception thrown by the method arrives
            // as the cause, wrapped in InvocationTargetException.
            final Method method = instance.getClass().getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);

            return method.invoke(instance, values);
        }
        catch (Exception e)
        {
            throw new ReflectionException("can't call '" + methodName + "'", e);
        }
    }


    /**
     * Looks the method up on an explicit class, such as a superclass of the instance. For a static
     * method, invoke ignores the instance argument, so it may be null.
     */
    public static Object invokePrivateOfClass(Object instance, Class<?> clazz, String methodName, Class[] paramTypes, Object[] values)
    {
        try
        {
            final Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);

            return method.invoke(instance, values);
        }
        catch (Exception e)
        {
            throw new ReflectionException("can't call '" + methodName + "'", e);
        }
    }


    private static List<Class> findAllInterfaces(Class<?> clazz)
    {
        final List<Class> interfaces = new ArrayList<Class>();

        // A do-while, so the given class's own interfaces count. An interface argument yields only
        // its direct superinterfaces.
        do
        {
            interfaces.addAll(Arrays.asList(clazz.getInterfaces()));
        }
        while ((clazz = clazz.getSuperclass()) != null);

        return interfaces;
    }


    private static Object getResettedParameter(Class<?> type)
    {
        // A Byte widens to every other numeric primitive; a char takes only a Character.
        if (type.isPrimitive())
            return type.equals(Boolean.TYPE) ? Boolean.FALSE
                    : type.equals(Character.TYPE) ? (Object) new Character((char) 0) : new Byte((byte) 0);

        return null;
    }


    private static Method getSetter(PropertyDescriptor property)
    {
        final Method setter = property.getWriteMethod();
        // Guards the [0] access in reset.
        return (setter != null && setter.getParameterTypes().length == 1) ? setter : null;
    }


    private static BeanInfo getInfo(Class<?> clazz)
    {
        try
        {
            return Introspector.getBeanInfo(clazz);
        }
        catch (IntrospectionException e)
        {
            throw new ReflectionException("can't get the bean info", e);
        }
    }
}
