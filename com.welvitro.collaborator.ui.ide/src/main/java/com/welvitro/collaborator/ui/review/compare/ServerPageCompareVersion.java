/*
 * A compare element for one page of a version that holds only that page's bytes; each getContents
 * call returns a new stream over them.
 */
package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.IVersion;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.compare.IStreamContentAccessor;

public class ServerPageCompareVersion extends ServerCompareVersion implements IStreamContentAccessor {
    private final int page;
    private final byte[] pageContent;

    public ServerPageCompareVersion(IVersion version, int page, byte[] pageContent) {
        super(version);
        this.page = page;
        this.pageContent = pageContent;
    }

    @Override
    public String getName() {
        // The page index counts from zero and is shown counting from one: page 0 of a version
        // titled T reads as "T page 1".
        return super.getName() + " page " + (page + 1);
    }

    public InputStream getContents() {
        return new ByteArrayInputStream(pageContent);
    }
}
