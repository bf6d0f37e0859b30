package com.welvitro.jface;

import java.util.Collection;

/** Typed content provider: the elements of an input of type I. */
public abstract class StructuredContentProvider2<I, E> {
    public abstract Collection<? extends E> getElements(I input);
}
