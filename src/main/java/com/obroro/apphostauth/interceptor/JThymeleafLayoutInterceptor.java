/*
 * After a handler returns a view name, adds the version string and two feature flags to the model.
 * It then wraps the view in the shared layout partials/parent by moving the original name into the
 * view attribute. Redirects, forwards and login or password-recovery pages keep their own view and
 * get only the model values.
 */
package com.obroro.apphostauth.interceptor;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Configuration
public class JThymeleafLayoutInterceptor extends HandlerInterceptorAdapter {

	private final static String DEFAULT_LAYOUT = "partials/parent";

	private final static String DEFAULT_VIEW_ATTRIBUTE_NAME = "view";

	private final static String PROJECT_VERSION = "appVersion";

	private final static String BUILD_NUMBER = "buildNumber";

	@Value("${project.version}")
	private String projectVersion;

	@Value("${build.number}")
	private String buildNumber;

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
		ModelAndView modelAndView) throws Exception {
		// a View object instead of a view name takes no layout
		if (modelAndView == null || !modelAndView.hasView() || !modelAndView.isReference()) {
			return;
		}

		String originalViewName = modelAndView.getViewName();

		// Joins the two injected properties: for example, 2.1 and 45 give 2.1.45, which is exposed
		// as appVersion.
		String finalVersion = projectVersion + "." + buildNumber;

		modelAndView.addObject(PROJECT_VERSION, finalVersion);
		// Each flag is true when its marker path exists on the server's file system, and it is
		// checked again on every request.
		modelAndView.addObject("isIphost", Files.exists(Paths.get("/opt/obroro/iphost")));
		modelAndView.addObject("isFlux", Files.exists(Paths.get("/opt/obroro/flux")));

		// Redirect and forward prefixes must stay at the start of the view name for the dispatcher
		// to act on them, so these views are never renamed to the layout.
		if (isRedirectOrForward(originalViewName) || isPage(originalViewName)) {
			return;
		}

		modelAndView.setViewName(DEFAULT_LAYOUT);
		modelAndView.addObject(DEFAULT_VIEW_ATTRIBUTE_NAME, originalViewName);

	}

	private boolean isRedirectOrForward(String viewName) {
		return viewName.startsWith("redirect:") || viewName.startsWith("forward:");
	}

	private boolean isPage(String viewName) {
		// Matching is by substring, so any view whose name contains login, such as user/login,
		// skips the layout.
		return viewName.contains("login") || viewName.contains("forgot_password");
	}

}
