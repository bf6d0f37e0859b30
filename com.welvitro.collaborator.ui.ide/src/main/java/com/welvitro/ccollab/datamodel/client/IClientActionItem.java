package com.welvitro.ccollab.datamodel.client;

import java.util.List;

/** An action item of this client: its review, if any, and the files this client added there. */
public interface IClientActionItem extends IActionItem {
    /** null when the item is not tied to a review. */
    Integer getReviewId();

    /** URL of the item's page, relative to the server URL. */
    String getRelativeUrl();

    /**
     * One entry per set of materials, each with its files and changelists.
     */
    List<? extends IClientScmMaterials> getClientScmMaterials();
}
