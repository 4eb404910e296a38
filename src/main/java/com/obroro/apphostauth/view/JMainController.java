/*
 * Serves the public pages: login, the 403 page, password recovery and a token login. Password
 * recovery looks the user up by username, sets a random password and mails it with JEmailService.
 * It saves the user only after the mail goes out and reports the result through flash attributes
 * on a redirect back to the form. Token login asks JwtService for the user behind a token and, on
 * success, places an authentication built from that user's roles into the security context.
 */
package com.obroro.apphostauth.view;

import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JEmailService;
import com.obroro.apphostauth.service.JPasswordService;
import com.obroro.apphostauth.service.JUserService;
import com.obroro.apphostauth.service.JwtService;

import io.jsonwebtoken.JwtException;

import java.util.List;
import java.util.stream.Collectors;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class JMainController {

	private Logger log = LoggerFactory.getLogger(JMainController.class);

	@Autowired
	private JUserService userService;
	@Autowired
	private JPasswordService passwordService;
	@Autowired
	private JEmailService emailService;
	@Autowired
	private JwtService jwtService;

	@GetMapping("/login")
	public String login() {
		return "user/login";
	}

	@GetMapping("/")
	public String redirectToLogin() {
		return "redirect:/login";
	}

	// a refused post is forwarded here too
	@RequestMapping("/403")
	public String _403() {
		return "403";
	}

	@GetMapping("/password-recovery")
	public String recoveryPassword(String email) {
		return "user/forgot_password";
	}

	@PostMapping(value = "/password-recovery")
	public ModelAndView recoveryPassword(String username, RedirectAttributes attrs) {

		JUser user = userService.findByUsername(username);
		if (user == null) {
			attrs.addFlashAttribute("userNotFound", true);
			// An unknown username redirects back with a flag and changes nothing.
			return new ModelAndView("redirect:/password-recovery");
		}

		String pass = passwordService.generateRandomPassword();
		// The plain generated string set here is the same one passed to the mail below.
		user.setPassword(pass);

		try {

			// the new password is kept only once it has been mailed
			emailService.sendHtmlMessage(user.getEmail(), "Nova senha", user, pass);
			userService.save(user, true);
			attrs.addFlashAttribute("successMail", user.getEmail());

		} catch (MessagingException | MailException ex) {

			log.error(ex.getMessage(), ex.getCause());
			// The username is flashed back so the form can be refilled after a mail failure, and
			// the user is not saved in this branch.
			attrs.addFlashAttribute("username", username);
			attrs.addFlashAttribute("mailFailure", true);
		}

		return new ModelAndView("redirect:/password-recovery");

	}

	@GetMapping("/{token}/login")
	public ModelAndView tokenLogin(@PathVariable String token) {

		try {

			JUser user = jwtService.checkToken(token);

			if (user != null) {
				// Each ERole name becomes an authority: for example, ROLE_ADMIN matches the names
				// that @Secured checks.
				List<SimpleGrantedAuthority> authorities = user.getUserRole().stream()
						.map(role -> new SimpleGrantedAuthority(role.name())).collect(Collectors.toList());
				// The principal is the user's name with an empty credential, and the JUser itself
				// goes into details, which the admin controllers cast back as the session user.
				UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(user.getName(), "", authorities);
				auth.setDetails(user);
				SecurityContextHolder.getContext().setAuthentication(auth);
				return new ModelAndView("redirect:/admin/users");
			}

		} catch (JwtException ex) {
			log.error("", ex);
		}

		// Reached when checkToken returns null or throws a JwtException, which is logged.
		return new ModelAndView("redirect:/login");
	}

}
