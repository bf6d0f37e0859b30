/*
 * Turns a selection into a list of the wanted type. Elements are adapted through Eclipse adapters,
 * those that cannot be adapted are dropped, and a null or non-structured selection gives an empty
 * list.
 */
package com.welvitro.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SwtUtils {
    public static <T> List<T> getMultiSelection(ISelection selection, Class<T> type) {
        List<T> result = new ArrayList<T>();
        if (selection instanceof IStructuredSelection) {
            for (Object element : ((IStructuredSelection) selection).toList()) {
                T adapted = Adapters.adapt(element, type);
                if (adapted != null)
                    result.add(adapted);
            }
        }
        return result;
    }
}
