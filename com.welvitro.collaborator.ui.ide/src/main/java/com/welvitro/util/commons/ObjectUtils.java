/*
 * Returns object, or defaultValue when object is null.
 */
package com.welvitro.util.commons;

public class ObjectUtils {
    public static <T> T defaultIfNull(T object, T defaultValue) {
        return object != null ? object : defaultValue;
    }
}
