/*
 * Spring Security access-denied handler for requests that are authenticated but lack permission:
 * it answers with status 403 and the message "Permission denied" through sendError, so the servlet
 * container's error handling produces the body.
 */
package com.obroro.apphostauth.config.security.failure;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

public class JAccessDeniedException implements AccessDeniedHandler {

    @Override
    public void handle (HttpServletRequest request, HttpServletResponse response,
                        AccessDeniedException ex) throws IOException, ServletException {
        response.sendError(HttpServletResponse.SC_FORBIDDEN, "Permission denied");
    }
}
