/*
 * Returns a new array joining both through Commons Lang; a null side gives a copy of the other.
 */
package com.welvitro.util.commons;

public class ArrayUtils {
    public static Object[] addAll(Object[] array1, Object[] array2) {
        return org.apache.commons.lang.ArrayUtils.addAll(array1, array2);
    }
}
