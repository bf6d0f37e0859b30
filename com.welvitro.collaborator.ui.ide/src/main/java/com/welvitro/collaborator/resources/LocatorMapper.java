package com.welvitro.collaborator.resources;

import com.welvitro.ccollab.datamodel.client.IConversation;
import com.welvitro.ccollab.datamodel.client.ILocator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/** Maps conversation locations of a review file onto the current lines of a local file. */
public class LocatorMapper {
    private final IFile file;
    private final int reviewFileId;

    public LocatorMapper(IFile file, int reviewFileId) {
        this.file = file;
        this.reviewFileId = reviewFileId;
    }

    public Map<IConversation, ILocator> promoteToFile(Collection<? extends IConversation> conversations, IProgressMonitor monitor) {
        Map<IConversation, ILocator> result = new HashMap<IConversation, ILocator>();
        for (IConversation conversation : conversations)
            result.put(conversation, conversation.getOriginLocator());
        return result;
    }

    public boolean isDifferentFromVersion(int versionId, String contentMd5, IProgressMonitor monitor) {
        return false;
    }
}
