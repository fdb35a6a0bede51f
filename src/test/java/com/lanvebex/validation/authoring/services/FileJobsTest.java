/*
 * Tests the file jobs end to end: each job answers a URL, the test sends bytes to it over HTTP,
 * and the receipts from the uploads go back into the checkin and commit jobs. The helpers chain
 * these steps: checkinReceipt gets a ticket and uploads to it, store uploads and commits, and
 * download fetches a committed file. The checks cover receipts that are used up, scoping by tenant
 * and bucket, and deletion.
 */
package com.lanvebex.validation.authoring.services;

import static com.lanvebex.validation.authoring.services.ServiceHarness.CONTRIBUTOR;
import static com.lanvebex.validation.authoring.services.ServiceHarness.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.validation.authoring.services.ServiceHarness.User;

import jakarta.json.JsonObject;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The file jobs: checkin on an object through a ticket, and the document store's upload, commit,
 * download and deletion, with the files going over HTTP to the file servers.
 */
class FileJobsTest {

    private static final User ALICE = new User("alice", CONTRIBUTOR);
    /**
     * Filled in the order bucket, file id, tenant; the helpers reorder their own arguments to
     * match.
     */
    private static final String DOCUMENT = "{\"sBucketName\":\"%s\",\"sFileId\":\"%s\",\"sTenant\":\"%s\"}";

    /** Posts the content to an upload URL; answers the receipt. */
    private static String upload(String url, String content) throws Exception {
        // The receipt is the response body read as UTF-8 text; any status other than 200 fails the
        // test.
        HttpResponse<byte[]> response = send(url, content.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, response.statusCode());
        return new String(response.body(), StandardCharsets.UTF_8);
    }

    private static String checkinReceipt(String validation, User user) throws Exception {
        JsonObject ticket = user.ok("getCheckinTicket", """
                {"sObjectType":"DMUValidationValidation","sObjectId":"%1$s","sValidationId":"%1$s"}""".formatted(validation));
        // Every checkin here uploads the same 16-byte text, which the size check of the checkin
        // test relies on.
        return upload(ticket.getString("actionURL"), "checked in bytes");
    }

    /** Uploads and commits a document of the tenant; answers the commit. */
    private static JsonObject store(String tenant, String bucket, String fileId, String content) throws Exception {
        String receipt = upload(ALICE.ok("getDosUploadTicket", DOCUMENT.formatted(bucket, fileId, tenant)).getString("uploadURL"), content);
        return ALICE.ok("getDosCommit", "{\"sTenant\":\"%s\",\"sReceipt\":\"%s\"}".formatted(tenant, receipt));
    }

    private static byte[] download(String tenant, String bucket, String fileId) throws Exception {
        // send is given a null body; only the returned bytes matter here, and the status is not
        // checked.
        return send(ALICE.ok("getDosDownloadUrl", DOCUMENT.formatted(bucket, fileId, tenant)).getString("downloadURL"), null).body();
    }

    @Test
    void getCheckinTicketGivesAnUploadUrlThatAnswersAReceipt() throws Exception {
        String validation = ALICE.createValidation("{\"sRestrictedEdition\":\"Activated\"}");
        assertFalse(checkinReceipt(validation, ALICE).isBlank());
        // A second contributor is refused a ticket for this validation, which was created with
        // restricted edition activated.
        new User("bob", CONTRIBUTOR).refused("getCheckinTicket", """
                {"sObjectType":"DMUValidationValidation","sObjectId":"%1$s","sValidationId":"%1$s"}""".formatted(validation));
    }

    @Test
    void checkinStreamInfoChecksTheReceivedFileInOnce() throws Exception {
        String validation = ALICE.createValidation("{}");
        String checkin = """
                {"sObjectId":"%s","sReceipt":"%s","sJsonStream":"{}","sCorrelationId":"C1","sFileName":"view.png",
                 "sPersistencyType":"Authoring","sPersistencyName":"Preview"}""".formatted(validation, checkinReceipt(validation, ALICE));
        JsonObject checkedIn = ALICE.ok("checkinStreamInfo", checkin);
        assertEquals(validation, checkedIn.getString("pId"));
        assertEquals("view.png", checkedIn.getString("sFileName"));
        // 16 is the length in bytes of the text that checkinReceipt uploads.
        assertEquals("16", checkedIn.getString("size"));
        // the receipt is used up, and a file for an unknown object is not checked in
        assertTrue(ALICE.ok("checkinStreamInfo", checkin).containsKey("error"));
        // A fresh receipt is used so that the failure can only come from the unknown object, not
        // from a receipt already used up.
        String unknownObject = "{\"sObjectId\":\"NO-SUCH-ID\",\"sReceipt\":\"%s\",\"sFileName\":\"a.png\"}";
        assertTrue(ALICE.ok("checkinStreamInfo", unknownObject.formatted(checkinReceipt(validation, ALICE))).containsKey("error"));
    }

    @Test
    void getDosUploadTicketGivesAnUrlThatAnswersAReceipt() throws Exception {
        String url = ALICE.ok("getDosUploadTicket", DOCUMENT.formatted("images", "f1", "tenantA")).getString("uploadURL");
        assertFalse(upload(url, "bytes").isBlank());
    }

    @Test
    void getDosCommitCommitsOnlyTheTenantsOwnUpload() throws Exception {
        String receipt = upload(ALICE.ok("getDosUploadTicket", DOCUMENT.formatted("images", "f2", "tenantA")).getString("uploadURL"), "x");
        // A commit under another tenant fails, and the next commit shows that it did not use up
        // the receipt for the right tenant.
        assertTrue(ALICE.ok("getDosCommit", "{\"sTenant\":\"tenantB\",\"sReceipt\":\"%s\"}".formatted(receipt)).containsKey("error"));
        JsonObject committed = ALICE.ok("getDosCommit", "{\"sTenant\":\"tenantA\",\"sReceipt\":\"%s\"}".formatted(receipt));
        assertEquals("f2", committed.getString("sFileId"));
    }

    @Test
    void getDosDownloadUrlGivesBackEachFilesOwnBytes() throws Exception {
        // A random bucket keeps these files apart from the files of the other tests.
        String bucket = UUID.randomUUID().toString();
        store("tenantA", bucket, "door.png", "first file");
        store("tenantA", bucket, "hinge.png", "second, other file");
        assertArrayEquals("first file".getBytes(StandardCharsets.UTF_8), download("tenantA", bucket, "door.png"));
        assertArrayEquals("second, other file".getBytes(StandardCharsets.UTF_8), download("tenantA", bucket, "hinge.png"));
        // The same file id is not found under another tenant or in another bucket, and both cases
        // answer an "error".
        assertTrue(ALICE.ok("getDosDownloadUrl", DOCUMENT.formatted(bucket, "door.png", "tenantB")).containsKey("error"));
        assertTrue(ALICE.ok("getDosDownloadUrl", DOCUMENT.formatted("other", "door.png", "tenantA")).containsKey("error"));
    }

    @Test
    void deleteFileMakesTheDownloadUrlRefused() throws Exception {
        store("tenantA", "images", "f3", "doomed");
        // The URL is taken before the deletion, so the test shows that a URL already handed out
        // stops working.
        String url = ALICE.ok("getDosDownloadUrl", DOCUMENT.formatted("images", "f3", "tenantA")).getString("downloadURL");
        ALICE.ok("deleteFile", DOCUMENT.formatted("images", "f3", "tenantA"));
        assertEquals(404, send(url, null).statusCode());
        // A second deletion of the same file fails, since the file is gone.
        assertTrue(ALICE.ok("deleteFile", DOCUMENT.formatted("images", "f3", "tenantA")).containsKey("error"));
    }
}
