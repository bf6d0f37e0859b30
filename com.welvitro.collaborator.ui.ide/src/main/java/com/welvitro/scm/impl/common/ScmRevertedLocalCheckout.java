/*
 * Wraps a checkout so that it reports itself as reverted whatever the wrapped checkout says,
 * passing the configuration and local file through unchanged.
 */
package com.welvitro.scm.impl.common;

import com.welvitro.collaborator.team.IResourceScmClientConfiguration;
import com.welvitro.scm.IScmLocalCheckout;

import java.io.File;

public class ScmRevertedLocalCheckout implements IScmLocalCheckout {
    private final IScmLocalCheckout checkout;

    public ScmRevertedLocalCheckout(IScmLocalCheckout checkout) {
        this.checkout = checkout;
    }

    public IResourceScmClientConfiguration getClientConfiguration() {
        return checkout.getClientConfiguration();
    }

    public File getLocalFile() {
        return checkout.getLocalFile();
    }

    public boolean isReverted() {
        // The wrapped checkout's own isReverted is never consulted.
        return true;
    }
}
