/*
 * Shows and updates the database address setting. The form shows the db.addr property injected at
 * startup. A post writes the new address through JHttpsPropertyFileService together with the
 * stored db.port, or 3306 when none is set.
 */
package com.obroro.apphostauth.view.admin;

import com.obroro.apphostauth.service.JHttpsPropertyFileService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller("adminDatabaseController")
@RequestMapping("/admin/db")
public class JDatabaseController {
	
	@Value("${db.addr}")
	private String dbAddr;
	
	@GetMapping
	public ModelAndView form() throws IOException {
		ModelAndView mv = new ModelAndView("settings/database");
		// The value comes from injection when the bean is created, so a newly saved address
		// appears here only after the application reloads its properties.
		mv.addObject("dbAddr",dbAddr);
		return mv;
	}
	
	@PostMapping
	public ModelAndView form(String dbAddr) throws Exception {
		
		JHttpsPropertyFileService service = new JHttpsPropertyFileService();
		service.saveDatabaseAddress(dbAddr, service.loadProps().getProperty("db.port", "3306"));
		
		return new ModelAndView("redirect:/admin/db");
	
	}
}
