/*
 * Builds a new PreferenceManager on each call, whose root holds a new IDE preference page under
 * its ID, with a new server connection page nested beneath it as a child node.
 */
package com.welvitro.collaborator.ui.ide.preferences;

import com.welvitro.collaborator.ui.preferences.ICollaboratorPreferencesHelper;
import com.welvitro.collaborator.ui.preferences.ServerConnectionPage;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;

public class IDEPreferencesHelper implements ICollaboratorPreferencesHelper {

	public PreferenceManager getPreferenceManager() {
		PreferenceManager prefsManager = new PreferenceManager();
		IPreferenceNode topNode = new PreferenceNode(IDEPreferencePage.ID,
				new IDEPreferencePage());
		prefsManager.addToRoot(topNode);
		topNode.add(new PreferenceNode("com.welvitro.collaborator.ui.ide.preferences.ServerConnectionPage", new ServerConnectionPage()));
		return prefsManager;
	}

}
