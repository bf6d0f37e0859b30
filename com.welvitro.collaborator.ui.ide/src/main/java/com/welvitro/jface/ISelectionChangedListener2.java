/*
 * A callback that receives a new selection as a typed list, fed by StructuredViewer2.
 */
package com.welvitro.jface;

import java.util.List;

public interface ISelectionChangedListener2<T> {
    void selectionChanged(List<T> selection);
}
