/*
 * Gives typed label text; the default uses String.valueOf, so null gives "null".
 */
package com.welvitro.jface;

public abstract class LabelProvider2<T> {
    public String getText(T element) {
        return String.valueOf(element);
    }
}
