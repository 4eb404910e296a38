/*
 * Sends every user who logs in successfully to /admin/users through Spring's
 * DefaultRedirectStrategy, whatever their roles or the page they first asked for.
 */
package com.obroro.apphostauth.config.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class JSimpleAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

	private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

	private Logger log = Logger.getLogger(JSimpleAuthenticationSuccessHandler.class);
	
	@Override
	public void onAuthenticationSuccess(HttpServletRequest req, HttpServletResponse res, Authentication authentication)
			throws IOException, ServletException {

		// The target is fixed, and the Authentication argument is not read.
		sendRedirect(req, res, "/admin/users");
		
	}
	
	private void sendRedirect(HttpServletRequest req, HttpServletResponse res, String url) {
		try {
			this.redirectStrategy.sendRedirect(req, res, url);
		} catch (IOException ex) {
			// An IOException while writing the redirect is logged and not rethrown, so the login
			// request finishes without passing the error on to the filter chain.
			log.error(ex.getMessage(), ex);
		}
	}
	
}
