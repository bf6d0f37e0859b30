/*
 * Iterates a collection while reporting progress: the monitor is split into one work unit per
 * element, and each call to next checks for cancellation and opens a child monitor for the
 * returned element.
 */
package com.welvitro.progress;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public abstract class IteratorWithProgress<T> implements Iterator<T> {

    public static <T> IteratorWithProgress<T> getIterator(final Collection<T> elements, String taskName, IProgressMonitor monitor) {
        // For example, 4 elements give 4 units, so each element's child monitor covers a quarter
        // of the task.
        final SubMonitor progress = SubMonitor.convert(monitor, taskName, elements.size());
        final Iterator<T> it = elements.iterator();
        return new IteratorWithProgress<T>() {
            private IProgressMonitor current;

            public boolean hasNext() {
                return it.hasNext();
            }

            public T next() {
                if (progress.isCanceled())
                    throw new OperationCanceledException();
                // A new split finishes any work left on the previous child, so that child must not
                // be used after the next call to next.
                current = progress.split(1);
                return it.next();
            }

            @Override
            public IProgressMonitor getIterationProgressMonitor() {
                return current;
            }
        };
    }

    public abstract IProgressMonitor getIterationProgressMonitor();
}
