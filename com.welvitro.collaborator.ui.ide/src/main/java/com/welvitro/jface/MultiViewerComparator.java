/*
 * Lets a viewer sort mixed element types with one ViewerComparator2 per class; registration order,
 * kept by the LinkedHashMap, decides which comparator is consulted first.
 */
package com.welvitro.jface;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts by the category of the first ViewerComparator2 whose class fits the element, then, for two
 * elements of one category, with the first comparator whose class fits both.
 */
public class MultiViewerComparator extends ViewerComparator {
    private final Map<Class<?>, ViewerComparator2<?>> comparators = new LinkedHashMap<Class<?>, ViewerComparator2<?>>();

    public <T> void set(Class<T> type, ViewerComparator2<? super T> comparator) {
        comparators.put(type, comparator);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public int category(Object element) {
        // An element matching no registered class, including null, gets category 0.
        for (Map.Entry<Class<?>, ViewerComparator2<?>> entry : comparators.entrySet()) {
            if (entry.getKey().isInstance(element))
                return ((ViewerComparator2) entry.getValue()).category(element);
        }
        return 0;
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Integer.compare avoids the overflow a subtraction could give for extreme categories,
        // such as Integer.MIN_VALUE minus 1.
        int cat = Integer.compare(category(e1), category(e2));
        if (cat != 0)
            return cat;
        // Example: with String registered before Object, two strings go to the String comparator
        // and reach the Object one only on a tie, while a String and an Integer of equal category
        // can only be ordered by the Object comparator.
        for (Map.Entry<Class<?>, ViewerComparator2<?>> entry : comparators.entrySet()) {
            if (entry.getKey().isInstance(e1) && entry.getKey().isInstance(e2)) {
                int result = ((ViewerComparator2) entry.getValue()).compare(viewer, e1, e2);
                if (result != 0)
                    return result;
            }
        }
        return 0;
    }
}
