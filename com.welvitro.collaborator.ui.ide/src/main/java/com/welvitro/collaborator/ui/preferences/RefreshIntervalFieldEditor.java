/*
 * A preference field for the refresh interval, stored under PrefsHelper.REFRESH_INTERVAL.
 */
package com.welvitro.collaborator.ui.preferences;

import com.welvitro.collaborator.preferences.PrefsHelper;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;

/** Minutes between two refreshes of the action items, 1 to 1440. */
public class RefreshIntervalFieldEditor extends IntegerFieldEditor {
    public RefreshIntervalFieldEditor(Composite parent) {
        super(PrefsHelper.REFRESH_INTERVAL, "Refresh interval (minutes)", parent);
        // Bounds are inclusive, so 0 and 1441 are rejected, and 1440 minutes is one day.
        setValidRange(1, 1440);
    }
}
