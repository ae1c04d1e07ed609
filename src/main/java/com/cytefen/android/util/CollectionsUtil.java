/*
 * Small list helpers: removing elements by predicate, binary search with a key whose type differs
 * from the elements, and copying a list with one more item appended.
 */
package com.cytefen.android.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class CollectionsUtil {

    /**
     * The container's iterator must support remove.
     */
    public static <T> void clear(Iterable<T> container, Predicate<T> shouldRemove) {
        Iterator<T> iterator = container.iterator();
        while (iterator.hasNext()) {
            if (shouldRemove.check(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * list must be sorted ascending according to c. Returns the index of a match, or -(insertion
     * point) - 1. Lists without random access are scanned linearly, stopping at the first greater
     * element.
     */
    public static <T, Y> int binarySearch(List<? extends T> list, Y key, MixedComparator<? super T,? super Y> c) {
        if (!(list instanceof RandomAccess)) {
            ListIterator<? extends T> iterator = list.listIterator();
            while (iterator.hasNext()) {
                T element = iterator.next();
                int cmp = c.compare(element, key);
                if (cmp == 0) {
                    return iterator.previousIndex();
                } else if (cmp > 0) {
                    return -iterator.previousIndex() - 1;
                }
            }
            return -list.size() - 1;
        }

        int low = 0;
        int high = list.size()-1;

        int mid = 0;
        int cmp = 1;
        while (low <= high) {
            mid = (low + high) >>> 1;
            T midVal = list.get(mid);
            cmp = c.compare(midVal, key);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp == 0) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        // Rebuilds the insertion point from the last probe: mid + 1 after cmp < 0, and mid after
        // cmp > 0. Example: for [10, 20, 30] and key 25 the search ends at mid 2 with cmp > 0 and
        // returns -3. An empty list returns -1.
        return -mid - (cmp <= 0 ? 2 : 1);
    }

    public static <T> List<T> combine(List<T> list, T item) {
        List<T> results = new ArrayList<>(list.size() + 1);
        results.addAll(list);
        results.add(item);
        return results;
    }

    public interface MixedComparator<T, Y> {
        int compare(T first, Y second);
    }
}
