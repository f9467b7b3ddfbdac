package fi.ri.gelatine.core.dao.event.internal;

import fi.ri.gelatine.core.dao.event.IdentifiableEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Registry for listeners of changes to Identifiable objects.
 *
 */
public class IdentifiableEventListenerRegistry {

    /**
     * Maps each class or interface to a collection of WeakReferences. A key may remain with an
     * empty or fully cleared collection, and a listener stays registered only while something else
     * holds it strongly.
     */
    private MultiMap listeners = new MultiHashMap();

    /**
     * Registers an identifiable listener to be called on changes
     * to Identifiable objects of given type (class). If the given type
     * is an interface, any class implementing it will cause the listener
     * to be called, too.
     *
     * @param clazz    class to identifiable type to interested in
     * @param listener identifiable listener to register (kept as a weak reference)
     */
    public synchronized void registerListener(Class clazz, IdentifiableEventListener listener) {
        // Registering the same listener twice adds a second reference, so it is then called twice
        // per event.
        listeners.put(clazz, new WeakReference(listener));
    }

    /**
     * Checks whether the given identifiable listener is registered,
     * providing that it's kept somewhere currently in memory.
     *
     * @param listener listener to be checked for registration
     * @return true, if the listener is registered, false otherwise
     */
    public synchronized boolean isListenerRegistered(IdentifiableEventListener listener) {
        Collection<WeakReference> values = listeners.values();
        for (WeakReference ref : values) {
            Object obj = ref.get();
            if (obj != null && obj.equals(listener)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unregisters an identifiable listener from the given identifiable type
     * event callbacks. Any listeners for subclasses of the
     * given class will not be affected.
     *
     * @param type     class to unregister the listener from
     * @param listener listener to unregister
     */
    public synchronized void unregisterListener(Class<?> type, IdentifiableEventListener listener) {
        Collection<WeakReference<IdentifiableEventListener>> classListeners = (Collection) listeners.get(type);
        classListeners.remove(listener);
        for (Iterator<WeakReference<IdentifiableEventListener>> it = classListeners.iterator(); it.hasNext();) {
            Object obj = next(it);
            if (listener.equals(obj)) {
                it.remove();
            }
        }
    }

    /**
     * @return Returns all currently registered classes of listeners.
     */
    public synchronized Collection<Class<?>> getClasses() {
        // A copy, so callers may iterate while the registry changes.
        return new HashSet<Class<?>>(listeners.keySet());
    }

    /**
     * @return Returns true, if any listeners are currently registered, false otherwise.
     */
    public synchronized boolean hasRegisteredListeners() {
        for (Class<?> current : getClasses()) {
            // A key can remain after all its references were cleared, so the lookup result decides
            // rather than the key.
            if (!getListeners(current).isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Retrieves a list of listeners registered for the given identifiable type
     * and any interface implemented by that type or its superclasses.
     *
     * @param type type to class to base listener lookup upon
     * @return list of all found listeners matching the given class
     */
    public synchronized Collection<IdentifiableEventListener> getListeners(Class<?> type) {
        // Only the exact type and its interfaces are looked up; listeners registered against a
        // superclass itself are not returned. A listener registered under both the type and one of
        // its interfaces appears once per registration.
        List<IdentifiableEventListener> listeners = new ArrayList<IdentifiableEventListener>();

        // first check nominal class listeners:
        listeners.addAll(getListeners0(type));

        // and then all found interfaces
        Collection<Class> interfaces = findAllInterfaces(type);
        for (Class<?> interfaze : interfaces) {
            listeners.addAll(getListeners0(interfaze));
        }

        return listeners;
    }

    /**
     * Returns the first level listeners registered to the given class.
     * This method will dereference any weak references, removing any
     * stale references in the process.
     *
     * @param type type to find listeners for
     * @return collection of identifiable event listeners, never null
     */
    public synchronized Collection<IdentifiableEventListener> getListeners0(Class<?> type) {
        // This prunes stale references from the map under the registry lock.
        Collection<WeakReference<IdentifiableEventListener>> classListeners = (Collection) listeners.get(type);
        if (classListeners == null) {
            return Collections.emptyList();
        }

        Collection<IdentifiableEventListener> ret = new ArrayList<IdentifiableEventListener>();
        for (Iterator<WeakReference<IdentifiableEventListener>> it = classListeners.iterator(); it.hasNext();) {
            IdentifiableEventListener obj = next(it);
            if (obj != null) {
                ret.add(obj);
            }
        }
        return ret;
    }

    /**
     * Dereferences the next weak reference, removing it if it has been cleared.
     */
    private IdentifiableEventListener next(Iterator<WeakReference<IdentifiableEventListener>> it) {
        WeakReference<IdentifiableEventListener> ref = it.next();
        IdentifiableEventListener obj = ref.get();
        if (obj == null) {
            // The cleared reference is pruned here, but callers must still skip the null returned.
            it.remove();
        }
        return obj;
    }

    /**
     * Finds all interfaces of the given class hierarchy.
     *
     * @param clazz class to find the interfaces for
     * @return set of all found classes, never null
     */
    private Collection<Class> findAllInterfaces(Class<?> clazz) {
        Set<Class> interfaces = new HashSet<Class>();

        // getInterfaces returns only directly declared interfaces, hence the walk up the
        // superclasses. For an interface type the loop runs once and the type itself is not
        // included.
        do {
            interfaces.addAll(Arrays.asList(clazz.getInterfaces()));
        } while ((clazz = clazz.getSuperclass()) != null);

        // add the super-interfaces of the found interfaces:
        interfaces.addAll(findInterfacesOfInterfaces(interfaces));
        return interfaces;
    }

    private Collection<Class> findInterfacesOfInterfaces(Set<Class> interfaces) {
        Set<Class> superInterfaces = new HashSet<Class>();
        TreeSet<Class> nonVisited = new TreeSet<Class>(new Comparator<Class>() {
            public int compare(Class clazz1, Class clazz2) {
                return clazz1.getName().compareTo(clazz2.getName());
            }
        });

        // Worklist ordered by name. Example: C implements A, A extends B, B extends D gives {A}
        // from the caller and {B, D} as result; the starting interfaces are not returned. An
        // interface reachable twice is visited twice, which ends because interface hierarchies
        // have no cycles.
        nonVisited.addAll(interfaces);

        while (!nonVisited.isEmpty()) {
            Class root = nonVisited.first();
            nonVisited.remove(root);
            superInterfaces.addAll(Arrays.asList(root.getInterfaces()));
            nonVisited.addAll(Arrays.asList(root.getInterfaces()));
        }

        return superInterfaces;
    }
}
