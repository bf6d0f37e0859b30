/*
 * Changelist of a review, holding a fixed list of files and the SCM materials that own it. Only
 * code in this package can build one; DMClientScmMaterials makes one that holds itself and its
 * files. The stored list is returned directly, not copied.
 */
package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IClientAtomicChangelist;
import com.welvitro.ccollab.datamodel.client.IClientScmMaterials;

import java.util.List;

public class DMClientAtomicChangelist implements IClientAtomicChangelist {
    private final IClientScmMaterials materials;
    private final List<DMReviewFile> files;

    DMClientAtomicChangelist(IClientScmMaterials materials, List<DMReviewFile> files) {
        this.materials = materials;
        this.files = files;
    }

    public List<DMReviewFile> getClientFiles() {
        return files;
    }

    public IClientScmMaterials getScmMaterials() {
        return materials;
    }
}
