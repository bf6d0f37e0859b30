/*
 * Finds files that were added earlier but have since been reverted: a previously modified file
 * counts when it lies under rootDir and is absent from the current checkouts. Paths are compared
 * as absolute files. Each reverted file appears once, in first-seen order.
 */
package com.welvitro.ccollab.client.commands;

import com.welvitro.scm.IScmLocalCheckout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandAddChanges {
    /** The files previously added from under rootDir that are no longer among the changed files. */
    public static List<File> getRevertedFiles(File rootDir, Collection<IScmLocalCheckout> modifiedFiles, List<File> previouslyModifiedFiles) {
        Set<File> modified = new HashSet<File>();
        for (IScmLocalCheckout checkout : modifiedFiles)
            modified.add(checkout.getLocalFile().getAbsoluteFile());
        // The trailing separator keeps a sibling such as /w/src2/f out of root /w/src.
        String root = rootDir.getAbsolutePath() + File.separator;
        List<File> reverted = new ArrayList<File>();
        for (File file : previouslyModifiedFiles) {
            File absolute = file.getAbsoluteFile();
            if (absolute.getPath().startsWith(root) && !modified.contains(absolute) && !reverted.contains(absolute))
                reverted.add(absolute);
        }
        return reverted;
    }
}
