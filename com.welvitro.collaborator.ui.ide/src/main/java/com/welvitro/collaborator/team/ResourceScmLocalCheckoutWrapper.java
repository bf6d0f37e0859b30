/*
 * Pairs any IScmLocalCheckout with a workspace IFile. getLocalResource returns the given file, and
 * the client configuration, local file and reverted flag come straight from the wrapped checkout.
 * Both arguments must therefore describe the same file.
 */
package com.welvitro.collaborator.team;

import com.welvitro.scm.IScmLocalCheckout;

import java.io.File;

import org.eclipse.core.resources.IFile;

public class ResourceScmLocalCheckoutWrapper implements IResourceScmLocalCheckout {
    private final IScmLocalCheckout checkout;
    private final IFile localResource;

    public ResourceScmLocalCheckoutWrapper(IScmLocalCheckout checkout, IFile localResource) {
        this.checkout = checkout;
        this.localResource = localResource;
    }

    public IFile getLocalResource() {
        return localResource;
    }

    public IResourceScmClientConfiguration getClientConfiguration() {
        return checkout.getClientConfiguration();
    }

    public File getLocalFile() {
        return checkout.getLocalFile();
    }

    public boolean isReverted() {
        return checkout.isReverted();
    }
}
