package com.welvitro.jface;

import java.util.List;

/** Typed selection listener: gets the selected elements. */
public interface ISelectionChangedListener2<T> {
    void selectionChanged(List<T> selection);
}
