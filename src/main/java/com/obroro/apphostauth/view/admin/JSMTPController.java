/*
 * Manages the SMTP settings page. The form shows all stored properties. A test endpoint sends a
 * plain message to a given address and flashes whether it went out. A post stores each request
 * parameter whose name maps to an EPropertyName through JPropertyService.upsert. Every action ends
 * in a redirect back to /admin/smtp.
 */
package com.obroro.apphostauth.view.admin;

import com.obroro.apphostauth.entity.EPropertyName;
import com.obroro.apphostauth.entity.JProperty;
import com.obroro.apphostauth.service.JEmailService;
import com.obroro.apphostauth.service.JPropertyService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller("adminSMTPController")
@RequestMapping("/admin/smtp")
public class JSMTPController {

	private Logger log = LoggerFactory.getLogger(JSMTPController.class);
	@Autowired
	private JPropertyService propertyService;
	@Autowired
	private JEmailService emailService;

	@GetMapping
	public ModelAndView form() {
		ModelAndView mv = new ModelAndView("settings/smtp");
		mv.addAllObjects(propertyService.getAllProperties());
		return mv;
	}

	@GetMapping("/email-test")
	public ModelAndView sendTestMail(String email, RedirectAttributes attrs) {

		try {

			// The current date is appended so each test message differs.
			emailService.sendSimpleMessage(email, "Teste", "Essa é uma mensagem de teste. " + new Date());

			attrs.addFlashAttribute("sendSuccess", true);

		} catch (Exception e) {
			// Any exception, including a null or malformed address, counts as a failed send: it is
			// logged and sendSuccess is flashed as false.
			log.error("", e);
			attrs.addFlashAttribute("sendSuccess", false);
		}

		return new ModelAndView("redirect:/admin/smtp");

	}

	@PostMapping
	public ModelAndView form(HttpServletRequest request) {

		request.getParameterMap().forEach((key, value) -> {

			EPropertyName name = EPropertyName.getEnum(key);

			// Parameter names with no matching EPropertyName give null here and are skipped, so
			// only known settings are stored.
			if (name != null) {
				
				propertyService.findValueByPropertie(name);
				
				// Only the first value of a repeated parameter is kept, and a null or empty array
				// is stored as an empty string.
				String settingsValue = value != null && value.length > 0? value[0]:"";				
				
				propertyService.upsert(JProperty.of(name,settingsValue));				
			}
		});

		return new ModelAndView("redirect:/admin/smtp");
	}

}
