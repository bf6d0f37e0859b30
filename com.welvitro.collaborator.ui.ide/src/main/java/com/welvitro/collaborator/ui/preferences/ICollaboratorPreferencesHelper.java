/*
 * Supplies the preference manager whose pages a PreferenceDialog shows.
 */
package com.welvitro.collaborator.ui.preferences;

import org.eclipse.jface.preference.PreferenceManager;

public interface ICollaboratorPreferencesHelper {
    PreferenceManager getPreferenceManager();
}
