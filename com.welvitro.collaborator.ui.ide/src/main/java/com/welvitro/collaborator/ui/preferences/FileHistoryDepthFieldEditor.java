package com.welvitro.collaborator.ui.preferences;

import com.welvitro.collaborator.preferences.PrefsHelper;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;

/** How many earlier versions of a file the client looks at, 1 to 100. */
public class FileHistoryDepthFieldEditor extends IntegerFieldEditor {
    public FileHistoryDepthFieldEditor(Composite parent) {
        super(PrefsHelper.FILE_HISTORY_DEPTH, "Maximum file history depth", parent);
        // Values outside 1 to 100 make the editor invalid, so the page cannot be saved.
        setValidRange(1, 100);
    }
}
