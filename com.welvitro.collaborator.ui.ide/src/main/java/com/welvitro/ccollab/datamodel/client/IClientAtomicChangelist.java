/*
 * Atomic changelist: its client files and the SCM materials holding it.
 */
package com.welvitro.ccollab.datamodel.client;

import java.util.List;

public interface IClientAtomicChangelist {
    List<? extends IClientFile> getClientFiles();

    IClientScmMaterials getScmMaterials();
}
