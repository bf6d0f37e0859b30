package com.welvitro.collaborator.scm;

import com.welvitro.collaborator.team.IResourceScmLocalCheckout;

import java.util.List;

/** The changes chosen for a review. */
public interface IScmChangeAdapter {
    List<IResourceScmLocalCheckout> getCheckouts();
}
