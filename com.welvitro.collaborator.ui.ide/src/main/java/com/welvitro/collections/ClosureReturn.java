/*
 * Holds a single value; volatile makes a value set on one thread visible to get on another.
 */
package com.welvitro.collections;

public class ClosureReturn<T> {
    private volatile T value;

    public static <T> ClosureReturn<T> create() {
        return new ClosureReturn<T>();
    }

    public void set(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
