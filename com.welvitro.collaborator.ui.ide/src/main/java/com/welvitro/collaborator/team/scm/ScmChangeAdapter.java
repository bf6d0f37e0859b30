/*
 * Keeps, from a collection of local checkouts, those that carry a workspace file found in a given
 * collection. The list is built once in the constructor and getCheckouts returns that same list,
 * so callers share and can change it.
 */
package com.welvitro.collaborator.team.scm;

import com.welvitro.beans.IScmOptions;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.team.IResourceScmClientConfiguration;
import com.welvitro.collaborator.team.IResourceScmLocalCheckout;
import com.welvitro.scm.IScmLocalCheckout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;

public class ScmChangeAdapter implements IScmChangeAdapter {
    private final List<IResourceScmLocalCheckout> checkouts = new ArrayList<IResourceScmLocalCheckout>();

    public ScmChangeAdapter(Collection<IScmLocalCheckout> checkouts, Collection<IFile> files,
            IResourceScmClientConfiguration clientConfig, IScmOptions options) {
        for (IScmLocalCheckout checkout : checkouts) {
            // A checkout that is not an IResourceScmLocalCheckout has no IFile to test and is
            // dropped, and membership is decided by the equals of IFile.
            if (checkout instanceof IResourceScmLocalCheckout && files.contains(((IResourceScmLocalCheckout) checkout).getLocalResource()))
                this.checkouts.add((IResourceScmLocalCheckout) checkout);
        }
    }

    public List<IResourceScmLocalCheckout> getCheckouts() {
        return checkouts;
    }
}
