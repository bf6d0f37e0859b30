package com.welvitro.jface;

import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public abstract class StructuredViewer2<I, E> {
    protected final StructuredViewer viewer;

    protected StructuredViewer2(StructuredViewer viewer) {
        this.viewer = viewer;
    }

    public Control getControl() {
        return viewer.getControl();
    }

    public void setInput(I input) {
        // JFace requires a content provider before the input is set, so call setContentProvider
        // first.
        viewer.setInput(input);
    }

    public void setContentProvider(final StructuredContentProvider2<I, E> contentProvider) {
        viewer.setContentProvider(new IStructuredContentProvider() {
            @SuppressWarnings("unchecked")
            public Object[] getElements(Object input) {
                return contentProvider.getElements((I) input).toArray();
            }

            // The adapter keeps no state and reads the input again on each getElements call, so
            // there is nothing to update here.
            public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            }
        });
    }

    public void setLabelProvider(IBaseLabelProvider labelProvider) {
        viewer.setLabelProvider(labelProvider);
    }

    public void setComparator(org.eclipse.jface.viewers.ViewerComparator comparator) {
        viewer.setComparator(comparator);
    }

    @SuppressWarnings("unchecked")
    public List<E> getSelection() {
        return ((IStructuredSelection) viewer.getSelection()).toList();
    }

    public void setSelection(List<? extends E> selection) {
        // The true argument makes the viewer scroll the selected elements into view.
        viewer.setSelection(new StructuredSelection(selection), true);
    }

    @SuppressWarnings("unchecked")
    public void addPostSelectionChangedListener(final ISelectionChangedListener2<E> listener) {
        // Post-selection events fire once keyboard navigation settles, rather than on every arrow
        // key.
        viewer.addPostSelectionChangedListener(event -> listener.selectionChanged(((IStructuredSelection) event.getSelection()).toList()));
    }
}
