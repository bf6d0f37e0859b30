package com.welvitro.jface;

/** Typed label provider, registered by element class in a MultiLabelProvider. */
public abstract class LabelProvider2<T> {
    public String getText(T element) {
        return String.valueOf(element);
    }
}
