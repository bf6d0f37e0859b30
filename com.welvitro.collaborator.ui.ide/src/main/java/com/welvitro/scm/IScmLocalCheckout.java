package com.welvitro.scm;

import com.welvitro.collaborator.team.IResourceScmClientConfiguration;

import java.io.File;

public interface IScmLocalCheckout {
    IResourceScmClientConfiguration getClientConfiguration();

    /**
     * For a reverted checkout this file may no longer exist.
     */
    File getLocalFile();

    /** True when the file was changed before and no longer is, such as a deleted file added earlier. */
    boolean isReverted();
}
