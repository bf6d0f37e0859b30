package com.welvitro.ccollab.datamodel.client;

import java.util.List;

/** Files that were uploaded together. */
public interface IClientAtomicChangelist {
    List<? extends IClientFile> getClientFiles();

    IClientScmMaterials getScmMaterials();
}
