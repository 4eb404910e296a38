/*
 * Restarts the authenticator-api systemd unit with systemctl on a GET, then redirects to
 * /admin/login.
 */
package com.obroro.apphostauth.view.admin;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/admin/restart")
public class JRestartController {

	private Logger log = Logger.getLogger(JRestartController.class);
	
	@GetMapping
	public ModelAndView reload() throws IOException {
		String command = String.format("systemctl restart authenticator-api.service");
		log.info(command);
		// exec starts the process without waiting for it, so the redirect is returned while the
		// restart is still running.
		Runtime.getRuntime().exec(command);
		return new ModelAndView("redirect:/admin/login");
	}
	
}
