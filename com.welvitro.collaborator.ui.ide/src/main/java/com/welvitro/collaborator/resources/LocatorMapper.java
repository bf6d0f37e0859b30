/*
 * Moves conversation positions from the version they were made on to the current local file. For
 * each line-based conversation it fetches that version's content through the shared content
 * manager, diffs it line by line against the local file, and shifts the line by the differences
 * before it. Other locators, and any that fail to map, are returned unchanged.
 * isDifferentFromVersion compares the local file with a version by MD5.
 */
package com.welvitro.collaborator.resources;

import com.welvitro.ccollab.datamodel.client.IConversation;
import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.IVersion;
import com.welvitro.ccollab.datamodel.client.LineLocator;
import com.welvitro.ccollab.datamodel.client.impl.DMConversation;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.ui.CollaboratorUI;

import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.eclipse.compare.internal.DocLineComparator;
import org.eclipse.compare.rangedifferencer.RangeDifference;
import org.eclipse.compare.rangedifferencer.RangeDifferencer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Document;

/** Maps conversation locations of a review file onto the current lines of a local file. */
public class LocatorMapper {
    private final IFile file;
    private final int reviewFileId;

    public LocatorMapper(IFile file, int reviewFileId) {
        this.file = file;
        this.reviewFileId = reviewFileId;
    }

    private byte[] localContent() throws IOException {
        // Reads the file at its location on disk, so unsaved editor changes are not seen.
        return Files.readAllBytes(file.getLocation().toFile().toPath());
    }

    private static DocLineComparator lines(byte[] content) {
        return new DocLineComparator(new Document(new String(content)), null, false);
    }

    /** A line of the conversation's version goes to its line in the local file; a changed line to where its change starts. */
    public Map<IConversation, ILocator> promoteToFile(Collection<? extends IConversation> conversations, IProgressMonitor monitor) {
        Map<IConversation, ILocator> result = new HashMap<IConversation, ILocator>();
        DocLineComparator local = null; // read once, for all conversations
        for (IConversation conversation : conversations) {
            ILocator locator = conversation.getOriginLocator();
            IVersion version = ((DMConversation) conversation).getVersion();
            if (locator instanceof LineLocator && version != null) {
                try {
                    // Locators are 1-based and diff ranges 0-based, so the line is lowered by one
                    // here and raised again when the new locator is made.
                    int line = ((LineLocator) locator).getLine() - 1, shift = 0;
                    // If reading fails, local stays null and the next conversation tries again.
                    if (local == null)
                        local = lines(localContent());
                    for (RangeDifference diff : RangeDifferencer.findDifferences(
                            lines(Collaborator.getContentManager().getContent(version, monitor)), local)) {
                        // The loop relies on differences coming in file order: once one starts
                        // after the line, no later one can move it.
                        if (line < diff.leftStart())
                            break;
                        if (line < diff.leftEnd()) {
                            shift = diff.rightStart() - line;
                            break;
                        }
                        shift = diff.rightEnd() - diff.leftEnd();
                    }
                    locator = new LineLocator(line + shift + 1);
                } catch (Exception e) {
                    // On any failure the original locator is kept and the problem logged.
                    CollaboratorUI.log("Could not map review file " + reviewFileId + " onto " + file, e);
                }
            }
            result.put(conversation, locator);
        }
        return result;
    }

    public boolean isDifferentFromVersion(int versionId, String contentMd5, IProgressMonitor monitor) {
        try {
            // The digest is lowercase hex and is compared exactly with the given MD5; any failure,
            // such as an unreadable file, counts as different.
            return !HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(localContent())).equals(contentMd5);
        } catch (Exception e) {
            return true;
        }
    }
}
