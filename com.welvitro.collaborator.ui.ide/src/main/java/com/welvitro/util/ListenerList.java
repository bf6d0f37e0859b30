/*
 * A listener registry without duplicates (compared with equals); being copy-on-write, iterating
 * getListeners sees a snapshot, so listeners can be added or removed during notification.
 */
package com.welvitro.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<T>();

    public void add(T listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    public List<T> getListeners() {
        return listeners;
    }
}
