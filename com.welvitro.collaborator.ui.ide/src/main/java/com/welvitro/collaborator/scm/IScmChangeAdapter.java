/*
 * Exposes a list of workspace-backed local checkouts through a single method.
 */
package com.welvitro.collaborator.scm;

import com.welvitro.collaborator.team.IResourceScmLocalCheckout;

import java.util.List;

public interface IScmChangeAdapter {
    List<IResourceScmLocalCheckout> getCheckouts();
}
