package com.welvitro.util;

public class NumberUtils {
    /** Parses s as a decimal integer, or returns defaultValue when it is null or not an integer. */
    public static int parseInteger(String s, int defaultValue) {
        try {
            // Spaces around the number are allowed, so " 42 " gives 42. A value that overflows an
            // int also gives defaultValue.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
