package com.lanvebex.authoring.impl;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.platform.files.FileServers;

import jakarta.servlet.http.HttpSession;

import java.util.List;

/**
 * Stores files in the document store, by tenant, bucket and file id: an upload ticket, the commit
 * of what was uploaded, a download URL, and the deletion.
 */
public class DMUDOSCheckinManager {

    /**
     * @return the URL to upload that file to; the upload answers a receipt
     */
    public DMUResult getDosUploadTicket(String bucketName, String fileId, String tenant) {
        DMUResult result = new DMUResult();
        result.append("uploadURL", FileServers.url(FileServers.uploadTicket(tenant, bucketName, fileId)));
        return result;
    }

    /**
     * Commits the upload of that receipt, so that it can be downloaded.
     */
    public DMUResult getDosCommit(String tenant, String receipt, HttpSession session) {
        DMUResult result = new DMUResult();
        List<String> committed = FileServers.commit(tenant, receipt);
        if (committed == null) {
            result.append("error", "No upload of tenant " + tenant + " under receipt " + receipt);
        } else {
            result.append("sBucketName", committed.get(1));
            result.append("sFileId", committed.get(2));
        }
        return result;
    }

    /**
     * @return the URL to download that committed file from
     */
    public DMUResult getDosDownloadUrl(String bucketName, String fileId, String tenant) {
        DMUResult result = new DMUResult();
        String ticket = FileServers.downloadTicket(tenant, bucketName, fileId);
        if (ticket == null) {
            result.append("error", "No file " + fileId + " in bucket " + bucketName);
        } else {
            result.append("downloadURL", FileServers.url(ticket));
        }
        return result;
    }

    public DMUResult deleteFile(String bucketName, String fileId, String tenant, HttpSession session) {
        DMUResult result = new DMUResult();
        if (FileServers.delete(tenant, bucketName, fileId)) {
            result.append("sFileId", fileId);
        } else {
            result.append("error", "No file " + fileId + " in bucket " + bucketName);
        }
        return result;
    }
}
