/*
 * Stand-in for the PLM platform's REST service base and its sign-in, which are not rebuilt here.
 * The user is the name in the request's HTTP Basic header (the password is not checked) and the
 * role is the "SecurityContext" header; a request with no user is answered 401.
 */
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.NotAuthorizedException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class RestService {

    /**
     * The kernel context of the signed-in user, on the one in-memory store of the process.
     */
    protected matrix.db.Context getAuthenticatedContext(HttpServletRequest request, boolean startTransaction) {
        String authorization = request.getHeader("Authorization");
        String user = "";
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            user = (colon < 0) ? credentials : credentials.substring(0, colon);
        }
        if (user.isEmpty()) {
            throw new NotAuthorizedException("Basic realm=\"validation authoring\"");
        }
        String role = request.getHeader("SecurityContext");
        return new matrix.db.Context(user, (role == null) ? "" : role);
    }
}
