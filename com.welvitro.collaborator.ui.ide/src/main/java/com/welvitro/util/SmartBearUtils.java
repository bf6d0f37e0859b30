/*
 * Returns the first element of an iterable or array, or null when either is null or empty, which a
 * null first element also gives.
 */
package com.welvitro.util;

import java.util.Iterator;

public class SmartBearUtils {
    public static <T> T getFirstObject(Iterable<? extends T> c) {
        if (c == null)
            return null;
        Iterator<? extends T> it = c.iterator();
        return it.hasNext() ? it.next() : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFirstObject(Object[] array) {
        return array == null || array.length == 0 ? null : (T) array[0];
    }
}
