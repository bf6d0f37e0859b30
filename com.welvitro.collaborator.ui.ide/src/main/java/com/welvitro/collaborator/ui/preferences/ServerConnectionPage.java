package com.welvitro.collaborator.ui.preferences;

import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.ui.CollaboratorUI;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/** The server URL, user and password that the client connects with. */
public class ServerConnectionPage extends FieldEditorPreferencePage {
    public ServerConnectionPage() {
        super("Server Connection", GRID);
        // Field editors read and write the instance scope node PrefsHelper.NODE, which performOk
        // saves explicitly.
        setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, PrefsHelper.NODE));
    }

    @Override
    protected void createFieldEditors() {
        addField(new StringFieldEditor(PrefsHelper.SERVER_URL, "Server URL:", getFieldEditorParent()));
        addField(new StringFieldEditor(PrefsHelper.USER, "User:", getFieldEditorParent()));
        StringFieldEditor password = new StringFieldEditor(PrefsHelper.PASSWORD, "Password:", getFieldEditorParent());
        // The echo char only masks the password on screen.
        password.getTextControl(getFieldEditorParent()).setEchoChar('*');
        addField(password);
    }

    /** Saves at once: the IDE's wrapper page is not a PreferencePage, so the dialog does not save this store. */
    @Override
    public boolean performOk() {
        // This result is returned even when saving fails, because a save error is only logged.
        boolean ok = super.performOk();
        try {
            ((ScopedPreferenceStore) getPreferenceStore()).save();
        } catch (IOException e) {
            CollaboratorUI.log("Could not save the server connection", e);
        }
        return ok;
    }
}
