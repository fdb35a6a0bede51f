/*
 * Gives the tests one shared server and a client per user. base lazily starts an embedded Jetty
 * that hosts the validation authoring JAX-RS application and the file servlet. Every request
 * resolves against that base. User posts JSON jobs with basic authentication and a role header,
 * and ok and refused assert the status. select and srPaths read back what a job stored, each
 * opening its own kernel context as a reader.
 */
package com.lanvebex.validation.authoring.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.platform.files.FileServers;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import matrix.db.Context;
import matrix.db.PathQuery;
import matrix.db.PathWithSelect;
import matrix.util.StringList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * The application served by an embedded Jetty on a free port, and a client that posts JSON to its
 * jobs as a signed-in user with a role.
 */
final class ServiceHarness {

    /**
     * Sent unchanged as the SecurityContext header of each request.
     */
    static final String CONTRIBUTOR = "ctx::VPLMContributor.Company.Common";
    static final String LEADER = "ctx::VPLMProjectLeader.Company.Common";
    static final String ADMINISTRATOR = "ctx::VPLMProjectAdministrator.Company.Common";

    /**
     * One client reused for every request and every user.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Set once by base() and never reset, so the server lives for the rest of the test run.
     */
    private static URI base;

    private ServiceHarness() {
    }

    /**
     * Synchronized so that concurrent first calls start only one server.
     */
    static synchronized URI base() throws Exception {
        if (base == null) {
            // Port 0 lets the system choose a free port; the real port is read back from the first
            // connector after start.
            Server server = new Server(0);
            ServletContextHandler handler = new ServletContextHandler();
            // Jersey serves DMUValidationAuthoringServiceModeler under this prefix; post appends
            // service/ and the job name to it.
            handler.addServlet(ServletContainer.class, "/resources/validationauthoring/*")
                    .setInitParameter("jakarta.ws.rs.Application", DMUValidationAuthoringServiceModeler.class.getName());
            // The file servlet sits on the same server, so send can reach /filestore URLs through
            // the same base.
            handler.addServlet(FileServers.class, "/filestore/*");
            server.setHandler(handler);
            server.start();
            base = URI.create("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
        }
        return base;
    }

    /** A signed-in user of the service. */
    record User(String name, String role) {

        HttpResponse<String> post(String job, String json) throws Exception {
            // The password is always pw; only the name and the role change between users.
            HttpRequest request = HttpRequest.newBuilder(base().resolve("/resources/validationauthoring/service/" + job))
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((name + ":pw").getBytes(StandardCharsets.UTF_8)))
                    .header("SecurityContext", role).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json)).build();
            return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        }

        /** Posts to a job that must answer 200; returns its JSON answer. */
        JsonObject ok(String job, String json) throws Exception {
            HttpResponse<String> response = post(job, json);
            // The response body is the assertion message, so a failing call shows the service's
            // error text.
            assertEquals(200, response.statusCode(), response.body());
            return Json.createReader(new StringReader(response.body())).readObject();
        }

        /** Asserts that the job refuses, as the rights check does. */
        void refused(String job, String json) throws Exception {
            HttpResponse<String> response = post(job, json);
            // The harness expects a refusal to come back as status 500.
            assertEquals(500, response.statusCode(), response.body());
        }

        String createValidation(String json) throws Exception {
            return ok("createValidation", json).getString("pId");
        }
    }

    /**
     * Without an upload body the builder sends its default GET; with one it sends a POST.
     */
    static HttpResponse<byte[]> send(String url, byte[] upload) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(base().resolve(url));
        if (upload != null) {
            request.POST(HttpRequest.BodyPublishers.ofByteArray(upload));
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** A value of an object in the kernel, as "print bus" gives it. */
    static String select(String id, String selectable) throws Exception {
        // $1 and $2 are bound from the array, so the id and the selectable are passed as arguments
        // rather than written into the command text.
        return MqlUtil.mqlCommand(new Context("reader", ""), "print bus $1 select $2 dump", new String[] { id, selectable });
    }

    /** The element paths of the owner's semantic relations with that RoleSemantics, in creation order. */
    static List<List<String>> srPaths(String ownerId, String roleSemantics) throws Exception {
        PathQuery query = new PathQuery();
        query.setPathType("SemanticRelation");
        query.setWhereExpression("owner.physicalid=='" + ownerId + "'&&attribute[RoleSemantics]=='" + roleSemantics + "'");
        StringList selects = new StringList();
        selects.add("element.physicalid");
        List<List<String>> paths = new ArrayList<>();
        // Each path gives the element physical ids along it in order, so a relation over P1 then
        // I1 comes back as [P1, I1].
        for (PathWithSelect path : query.getIterator(new Context("reader", ""), selects, (short) 10, null, false)) {
            paths.add(path.getSelectDataList("element.physicalid"));
        }
        return paths;
    }
}
