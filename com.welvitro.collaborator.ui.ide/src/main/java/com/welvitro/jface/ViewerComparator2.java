/*
 * Typed hooks with neutral defaults (category 0, compare 0) for subclasses to override.
 */
package com.welvitro.jface;

import org.eclipse.jface.viewers.Viewer;

public class ViewerComparator2<T> {
    public int category(T element) {
        return 0;
    }

    public int compare(Viewer viewer, T e1, T e2) {
        return 0;
    }
}
