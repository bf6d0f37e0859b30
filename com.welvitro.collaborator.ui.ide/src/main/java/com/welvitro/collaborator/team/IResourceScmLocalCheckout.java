/*
 * Adds the workspace IFile to an IScmLocalCheckout, tying checkouts to resources.
 */
package com.welvitro.collaborator.team;

import com.welvitro.scm.IScmLocalCheckout;

import org.eclipse.core.resources.IFile;

public interface IResourceScmLocalCheckout extends IScmLocalCheckout {
    IFile getLocalResource();
}
