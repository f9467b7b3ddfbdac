/*
 * Orders Identifiables by their ids. A null id sorts before any non-null id, and two null ids fall
 * back to identity hash codes. Ids must be Comparable, or the cast throws ClassCastException.
 */
package fi.ri.gelatine.core.domain;

import java.util.Comparator;

public class IdentifiableIdComparator<T extends Identifiable> implements Comparator<T> {

    public int compare(T obj1, T obj2) {
        Comparable id1 = (Comparable)obj1.getId(),
                id2 = (Comparable)obj2.getId();

        if(id1 == null && id2 == null)  return System.identityHashCode(obj1) - System.identityHashCode(obj2);
        if(id1 == null)                 return -1;
        if(id2 == null)                 return 1;
        return id1.compareTo(id2);
    }
}
