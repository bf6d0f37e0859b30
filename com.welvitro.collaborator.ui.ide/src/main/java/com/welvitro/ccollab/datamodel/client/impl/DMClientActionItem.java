/*
 * Action item read from the server: its type, display text, review id, page URL and SCM materials.
 * It has no constructor or setters, so its fields can only be filled reflectively. toString gives
 * the text, and the materials list passes through DMReviewSummary.nonNull.
 */
package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IClientActionItem;

import java.util.List;

public class DMClientActionItem implements IClientActionItem {
    private String type;
    private String text;
    private Integer reviewId;
    private String relativeUrl;
    private List<DMClientScmMaterials> scmMaterials;

    public String getType() {
        return type;
    }

    public Integer getReviewId() {
        return reviewId;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public List<DMClientScmMaterials> getClientScmMaterials() {
        return DMReviewSummary.nonNull(scmMaterials);
    }

    @Override
    public String toString() {
        return text;
    }
}
