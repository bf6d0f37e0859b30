/*
 * Labels each element with the first registered LabelProvider2 whose class fits it, in
 * registration order, and otherwise with the plain JFace LabelProvider text.
 */
package com.welvitro.jface;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;

public class MultiLabelProvider extends LabelProvider {
    private final Map<Class<?>, LabelProvider2<?>> providers = new LinkedHashMap<Class<?>, LabelProvider2<?>>();

    public <T> void set(Class<T> type, LabelProvider2<? super T> provider) {
        // Register subtypes before supertypes, as the first match wins; registering a class again
        // keeps its old position.
        providers.put(type, provider);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public String getText(Object element) {
        for (Map.Entry<Class<?>, LabelProvider2<?>> entry : providers.entrySet()) {
            if (entry.getKey().isInstance(element))
                return ((LabelProvider2) entry.getValue()).getText(element);
        }
        return super.getText(element);
    }
}
