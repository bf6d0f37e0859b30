package com.welvitro.collaborator.ui.preferences;

import org.eclipse.jface.preference.PreferenceManager;

/** Gives the tree of preference pages that error dialogs open. */
public interface ICollaboratorPreferencesHelper {
    PreferenceManager getPreferenceManager();
}
