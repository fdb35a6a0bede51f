/*
 * Stand-in for the PLM platform's file servers (the checkin file server and the document store),
 * which can't be had here. It keeps the files in memory and serves them over HTTP inside the same
 * web application, under /filestore/<ticket>: a POST of a file's bytes to an upload ticket answers
 * a receipt, a GET of a download ticket answers the stored bytes. Not the real servers.
 */
package com.lanvebex.platform.files;

import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@WebServlet("/filestore/*")
public class FileServers extends HttpServlet {

    private static final String CHECKIN = "checkin";
    private static final String UPLOAD = "upload";
    private static final String DOWNLOAD = "download";

    /** What a ticket allows, on what: the object type for a checkin, else tenant, bucket and file id. */
    private record Ticket(String kind, List<String> key) {
    }

    private record Received(Ticket ticket, byte[] content) {
    }

    private static final Map<String, Ticket> TICKETS = new HashMap<>();
    private static final Map<String, Received> RECEIVED = new HashMap<>();
    private static final Map<List<String>, byte[]> DOCUMENTS = new HashMap<>();

    /**
     * The URL of a ticket, relative to the server the service runs on.
     */
    public static String url(String ticket) {
        return "/filestore/" + ticket;
    }

    public static synchronized String checkinTicket(String objectType) {
        return issue(new Ticket(CHECKIN, Arrays.asList(objectType)));
    }

    public static synchronized String uploadTicket(String tenant, String bucket, String fileId) {
        return issue(new Ticket(UPLOAD, Arrays.asList(tenant, bucket, fileId)));
    }

    /**
     * A ticket to read a committed document, or null when there is none.
     */
    public static synchronized String downloadTicket(String tenant, String bucket, String fileId) {
        List<String> key = Arrays.asList(tenant, bucket, fileId);
        return DOCUMENTS.containsKey(key) ? issue(new Ticket(DOWNLOAD, key)) : null;
    }

    /**
     * The bytes received for a checkin, handed over once, or null for an unknown receipt.
     */
    public static synchronized byte[] takeCheckin(String receipt) {
        Received received = RECEIVED.get(receipt);
        if (received == null || !received.ticket().kind().equals(CHECKIN)) {
            return null;
        }
        RECEIVED.remove(receipt);
        return received.content();
    }

    /**
     * Stores the upload of that receipt as the tenant's document; answers its tenant, bucket and
     * file id, or null when the receipt is unknown or belongs to another tenant.
     */
    public static synchronized List<String> commit(String tenant, String receipt) {
        Received received = RECEIVED.get(receipt);
        if (received == null || !received.ticket().kind().equals(UPLOAD) || !received.ticket().key().get(0).equals(tenant)) {
            return null;
        }
        RECEIVED.remove(receipt);
        DOCUMENTS.put(received.ticket().key(), received.content());
        return received.ticket().key();
    }

    public static synchronized boolean delete(String tenant, String bucket, String fileId) {
        return DOCUMENTS.remove(Arrays.asList(tenant, bucket, fileId)) != null;
    }

    private static String issue(Ticket ticket) {
        String id = UUID.randomUUID().toString();
        TICKETS.put(id, ticket);
        return id;
    }

    /**
     * The ticket named by the request's path, if it is of one of those kinds.
     */
    private static Ticket ticket(String path, List<String> kinds) {
        Ticket ticket = (path == null) ? null : TICKETS.get(path.substring(1));
        return (ticket != null && kinds.contains(ticket.kind())) ? ticket : null;
    }

    /**
     * Uses up the upload ticket of that path for the content; answers the receipt, or null.
     */
    private static synchronized String receive(String path, byte[] content) {
        Ticket ticket = ticket(path, List.of(CHECKIN, UPLOAD));
        if (ticket == null) {
            return null;
        }
        TICKETS.remove(path.substring(1));
        String receipt = UUID.randomUUID().toString();
        RECEIVED.put(receipt, new Received(ticket, content));
        return receipt;
    }

    private static synchronized byte[] download(String path) {
        Ticket ticket = ticket(path, List.of(DOWNLOAD));
        return (ticket == null) ? null : DOCUMENTS.get(ticket.key());
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String receipt = receive(request.getPathInfo(), request.getInputStream().readAllBytes());
        if (receipt == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown upload ticket");
            return;
        }
        response.setContentType("text/plain");
        response.getOutputStream().write(receipt.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        byte[] content = download(request.getPathInfo());
        if (content == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such document");
            return;
        }
        response.setContentType("application/octet-stream");
        response.getOutputStream().write(content);
    }
}
