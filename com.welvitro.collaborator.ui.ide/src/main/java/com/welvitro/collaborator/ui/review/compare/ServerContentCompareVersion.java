/*
 * Adds a version's bytes to the compare element; each getContents call returns a new stream over
 * the same array, so the content can be read more than once.
 */
package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.IVersion;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.compare.IStreamContentAccessor;

public class ServerContentCompareVersion extends ServerCompareVersion implements IStreamContentAccessor {
    private final byte[] content;

    public ServerContentCompareVersion(IVersion version, byte[] content) {
        super(version);
        this.content = content;
    }

    public InputStream getContents() {
        return new ByteArrayInputStream(content);
    }
}
