/*
 * Presents a review version as a compare element: the version title is the name, and there is no
 * image. The type is the path's file extension, which the compare framework can use to pick a
 * viewer.
 */
package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.IVersion;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.compare.ITypedElement;
import org.eclipse.swt.graphics.Image;

public class ServerCompareVersion implements ITypedElement {
    private final IVersion version;

    public ServerCompareVersion(IVersion version) {
        this.version = version;
    }

    public IVersion getVersion() {
        return version;
    }

    public Image getImage() {
        return null;
    }

    public String getName() {
        return version.getTitle();
    }

    public String getType() {
        String extension = FilenameUtils.getExtension(version.getPath());
        // A path with no extension, such as Makefile, is treated as text.
        return extension.isEmpty() ? ITypedElement.TEXT_TYPE : extension;
    }
}
