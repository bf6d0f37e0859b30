package com.welvitro.util;

import java.util.Iterator;

public class SmartBearUtils {
    /** First element of an iterable, or null if it is null or empty. */
    public static <T> T getFirstObject(Iterable<? extends T> c) {
        if (c == null)
            return null;
        Iterator<? extends T> it = c.iterator();
        return it.hasNext() ? it.next() : null;
    }

    /** First element of an array, or null if it is null or empty. */
    @SuppressWarnings("unchecked")
    public static <T> T getFirstObject(Object[] array) {
        return array == null || array.length == 0 ? null : (T) array[0];
    }
}
