/*
 * Gives the bytes of a version's content. It looks first in a directory under the bundle's state
 * location, where each file is named by the content MD5, and on a miss downloads the content
 * through JsonAPIHandler and stores it there. Versions with equal MD5 therefore share one cache
 * entry. The cache can also be measured and emptied. Rendered document pages are never served, and
 * asking for one always ends in an exception.
 */
package com.welvitro.collaborator;

import com.welvitro.ccollab.binary.ZoomScale;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.datamodel.ILargeObjectStore;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.ccollab.datamodel.client.IVersion;
import com.welvitro.ccollab.datamodel.client.NoLicenseAvailableException;
import com.welvitro.collaborator.client.exceptions.CollabClientException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.FrameworkUtil;

/** Downloads version content from the server and keeps it in a cache on disk, one file a content MD5. */
public class ClientContentManager {

    private File getCacheDir() throws IOException {
        // Resolved on each call, and forceMkdir creates the directory if needed, so every method
        // still works after the directory was deleted.
        File dir = Platform.getStateLocation(FrameworkUtil.getBundle(ClientContentManager.class)).append("contentCache").toFile();
        FileUtils.forceMkdir(dir);
        return dir;
    }

    /** The content of a version: from the cache, or downloaded and cached. */
    public byte[] getContent(IVersion version, IProgressMonitor monitor)
            throws CollabClientServerConnectivityException, IOException, NotAllowedToAccessVersionContentException {
        File cached = new File(getCacheDir(), version.getContentMd5());
        // A hit is returned without contacting the server or touching the monitor.
        if (cached.isFile())
            return FileUtils.readFileToByteArray(cached);
        SubMonitor.convert(monitor, "Downloading " + version.getTitle(), 1);
        byte[] content;
        try {
            content = JsonAPIHandler.getVersionContent(version.getId());
        } catch (CollabClientException | NoLicenseAvailableException e) {
            throw new NotAllowedToAccessVersionContentException(e.getMessage());
        }
        // Written only after a successful download, so a failed request leaves no cache file
        // behind.
        FileUtils.writeByteArrayToFile(cached, content);
        return content;
    }

    /** A rendered page of a document version; documents need the licence's document review. */
    public byte[] getPageContent(IVersion version, int pageNumber, ZoomScale zoom, IProgressMonitor monitor)
            throws CollabClientServerConnectivityException, IOException, NotAllowedToAccessVersionContentException {
        // Always throws: with document review licensed, the message names the page and version
        // that could not be rendered; otherwise it says document review is not licensed.
        throw new NotAllowedToAccessVersionContentException(Product.getFeatures().supportsDocumentReview()
                ? "The server renders no page " + pageNumber + " of " + version.getTitle() : "Document review is not licensed");
    }

    public ILargeObjectStore.IObjectSummary getCacheSummaryEstimate() throws IOException {
        final File[] files = getCacheDir().listFiles();
        long bytes = 0;
        // Sums the lengths of the entries directly in the directory; the object count is the
        // number of those entries.
        for (File file : files)
            bytes += file.length();
        final long totalBytes = bytes;
        return new ILargeObjectStore.IObjectSummary() {
            public boolean isEstimate() {
                return false;
            }

            public long getNumObjects() {
                return files.length;
            }

            public long getTotalBytes() {
                return totalBytes;
            }
        };
    }

    public void clearCache(IProgressMonitor monitor) throws IOException {
        File[] files = getCacheDir().listFiles();
        SubMonitor progress = SubMonitor.convert(monitor, "Clearing file content cache", files.length);
        for (File file : files) {
            // forceDelete also removes a directory with its content; each entry counts one unit of
            // progress.
            FileUtils.forceDelete(file);
            progress.worked(1);
        }
    }
}
