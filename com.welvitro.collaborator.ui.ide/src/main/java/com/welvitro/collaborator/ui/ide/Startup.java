/*
 * Runs once at workbench startup. It installs the IDE preferences helper and marks the product
 * view as the Eclipse extension. It then starts the action-items refresh job only when
 * workspace-file decoration is enabled.
 */
package com.welvitro.collaborator.ui.ide;

import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.ccollab.datamodel.ProductView;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ide.preferences.IDEPreferencesHelper;
import com.welvitro.collaborator.ui.ide.jobs.ClientActionItemsRefreshJob;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {
    public void earlyStartup() {
        CollaboratorUI.setPreferencesHelper(new IDEPreferencesHelper());
        Product.current.setProductView(ProductView.ECLIPSE_EXTENSION); // tell the productView is the ECLIPSE_EXTENSION

        ClientActionItemsRefreshJob.INSTANCE.getClass(); // made, with its preference listener, whatever the setting
        // When decoration is off, the job instance exists but is not started here.
        if (PrefsHelper.getPrefs().shouldDecorateWorkspaceFiles()) {
            ClientActionItemsRefreshJob.INSTANCE.start();
        }
    }
}
