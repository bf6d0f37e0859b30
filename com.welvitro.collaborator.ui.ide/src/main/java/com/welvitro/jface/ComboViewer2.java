/*
 * A typed StructuredViewer2 over a JFace ComboViewer on a CCombo; create uses an empty anonymous
 * subclass because the class is abstract.
 */
package com.welvitro.jface;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.custom.CCombo;

public abstract class ComboViewer2<I, E> extends StructuredViewer2<I, E> {
    private ComboViewer2(CCombo combo) {
        super(new ComboViewer(combo));
    }

    public static <I, E> ComboViewer2<I, E> create(CCombo combo) {
        return new ComboViewer2<I, E>(combo) {
        };
    }
}
