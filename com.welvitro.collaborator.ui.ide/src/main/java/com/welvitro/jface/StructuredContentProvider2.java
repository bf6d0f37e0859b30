/*
 * A typed element source for an input; StructuredViewer2 converts the collection to an array.
 */
package com.welvitro.jface;

import java.util.Collection;

public abstract class StructuredContentProvider2<I, E> {
    public abstract Collection<? extends E> getElements(I input);
}
