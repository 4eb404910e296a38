/*
 * Drives the admin user pages: a paged, searchable list, create and edit forms, delete, and
 * password changes. The signed-in user is read as a JUser from the Authentication details, and
 * role checks decide both what the list shows and which roles the forms offer. Creating is bounded
 * by the license quantity from JLicenseAuthService. checkAdminRights stops users who are not
 * admins from changing admin accounts. The list also shows a database error recorded by
 * JHttpsPropertyFileService, once.
 */
package com.obroro.apphostauth.view.admin;

import com.google.common.base.Strings;
import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.entity.JUserTag;
import com.obroro.apphostauth.service.JHttpsPropertyFileService;
import com.obroro.apphostauth.service.JLicenseAuthService;
import com.obroro.apphostauth.service.JUserService;
import com.obroro.apphostauth.service.specifications.JUserGenericSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.validation.Valid;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.StringTrimmerEditor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller("adminUserController")
public class JUserController {

	private final Logger log = Logger.getLogger(JUserController.class);

	@Autowired
	private JUserService userService;
	@Autowired
	private JLicenseAuthService licService;

	/**
	 * Held on the controller, so it is shared by all requests, and form overwrites it before
	 * reading it.
	 */
	private long countPermitRoom = 0;

	@GetMapping("/admin/users")
	public ModelAndView list(Pageable pageable, String q) {

		// A null sort sends the browser back with sort=name,asc added.
		if (pageable.getSort() == null) {
			return new ModelAndView("redirect:/admin/users?sort=name,asc");
		}

		// A missing q leaves the spec null instead of filtering on an empty string.
		JUserGenericSpecification spec = q == null ? null : new JUserGenericSpecification(q);

		ModelAndView mv = new ModelAndView("user/list");
		mv.addObject("q", q);
		mv.addObject("sort", "name,asc");

		// Software key of the license
		mv.addObject("key", licService.getSerialKey()); 

		Page<JUser> page = null;

		JUser userSession = (JUser) SecurityContextHolder.getContext().getAuthentication().getDetails();

		// Busca usuário diretamente no banco
		JUser userBD = userService.findOne(userSession.getId()).get();

		// Admins and root see every matching user, ROLE_ADVANCED sees the page minus admins, and
		// anyone else sees only their own record.
		if (userBD.containsRole(ERole.ROLE_ADMIN) || userBD.containsRole(ERole.ROLE_ROOT)) {
			page = userService.findAll(spec, pageable);
		} else if (userBD.containsRole(ERole.ROLE_ADVANCED)) {
			page = userService.findAll(spec, pageable);
			List<JUser> asList = new ArrayList<JUser>();
			for (JUser jUser : page.getContent()) {
				if (!jUser.isAdmin()) {
					asList.add(jUser);
				}
			}
			// Admins are removed from this page's content only, while the total passed on is the
			// unfiltered count.
			page = new PageImpl<JUser>(asList, pageable, page.getTotalElements());
		} else {
			// A single-element page built without the pageable, holding the caller's own record.
			page = new PageImpl<JUser>(Arrays.asList(userBD));
		}

		mv.addObject("content", page);
		
		JHttpsPropertyFileService service = new JHttpsPropertyFileService();
		
		try {

			Properties loadPropsError = service.loadPropsError();
			String error = loadPropsError.getProperty("db.error");

			if(!Strings.isNullOrEmpty(error)) {
				mv.addObject("errordb", error);
				// The error file is deleted once its message is in the model, so the message shows
				// on one list load only.
				service.deleteDatabaseError();
			}
			
		} catch (Exception ex) {
			// A missing or unreadable error file lands here and is logged at debug level only.
			log.debug("Não existe erro de conexão com BD remoto.", ex);
		}

		return mv;
	}

	@GetMapping("/admin/users/form")
	public ModelAndView form(JUser user) {
		JUser userSession = (JUser) SecurityContextHolder.getContext().getAuthentication().getDetails();

		// A license error blocks the create form and shows that error's description instead.
		if (licService.getLicError() != null) {

			ModelAndView mv = new ModelAndView("user/warnlic");
			mv.addObject("editFormUser", true);
			mv.addObject("warnlic", licService.getLicError().getDescription());
			return mv;
		}

		// Room is the licensed quantity minus the user count less one. For example, a quantity of
		// 5 with 4 users gives 5 - 3 = 2. With no license the quantity counts as 0.
		countPermitRoom = (licService.getLic() != null ? licService.getLic().getQuantity().intValue() : 0)
				- (userService.count() - 1);
		if (countPermitRoom <= 0) {
			ModelAndView mv = new ModelAndView("user/warnlic");
			mv.addObject("editFormUser", true);
			mv.addObject("warnlic", "Sistema não possui mais licenças para criar usuários.");
			return mv;
		}

		ModelAndView mv = new ModelAndView("user/form");
		mv.addObject("editFormUser", true);
		mv.addObject("user", user);
		mv.addObject("tags", getTags());

		// Users without ROLE_ROOT or ROLE_ADMIN are offered only the roles ERole lists for
		// advanced users, and formEdit applies the same split.
		if (!userSession.containsRole(ERole.ROLE_ROOT) && !userSession.containsRole(ERole.ROLE_ADMIN)) {
			mv.addObject("roles", ERole.getAvailableRolesForAdvanced());
		} else {
			mv.addObject("roles", ERole.getAvailableRoles());
		}

		mv.addObject("licQtd", "Pode ser criado(s) até " + countPermitRoom + " usuário(s). Sem contar com usuário Admin");

		return mv;
	}

	@GetMapping("/admin/users/formEdit")
	public ModelAndView formEdit(JUser user) {
		JUser userSession = (JUser) SecurityContextHolder.getContext().getAuthentication().getDetails();

		// Unlike form, no license check runs before this form is built.
		ModelAndView mv = new ModelAndView("user/form");
		mv.addObject("editFormUser", false);
		mv.addObject("user", user);
		mv.addObject("tags", getTags());

		if (!userSession.containsRole(ERole.ROLE_ROOT) && !userSession.containsRole(ERole.ROLE_ADMIN)) {
			mv.addObject("roles", ERole.getAvailableRolesForAdvanced());
		} else {
			mv.addObject("roles", ERole.getAvailableRoles());
		}

		return mv;
	}

	public List<JUserTag> getTags() {
		// Retorna uma lista com todos os tags de todos os usuários e seus respectivos
		// usuários, específicos de cada tag.
		List<JUserTag> list = new ArrayList<>();
		// Builds one JUserTag per distinct tag name, holding every user who carries it, and users
		// with no tag are skipped.
		userService.findAll().stream().filter(user -> user.getTag() != null).forEach(user -> {
			for (String tag : user.getTagAsList()) {
				// indexOf depends on JUserTag.equals matching this probe built from the name
				// alone. For example, u1 tagged a,b and u2 tagged b give a with [u1] and b with
				// [u1, u2].
				int i = list.indexOf(new JUserTag(tag));
				if (i > -1) {
					JUserTag userTag = list.get(i);
					userTag.getUserList().add(user);
				} else {
					JUserTag userTag = new JUserTag();
					userTag.setName(tag);

					// A growable ArrayList is needed because later users are appended to it, and
					// Arrays.asList alone is fixed-size.
					userTag.setUserList(new ArrayList<>(Arrays.asList(user)));

					list.add(userTag);
				}
			}
		});

		return list;
	}

	@PostMapping("/admin/users/form")
	public ModelAndView post(@Valid @ModelAttribute("user") JUser user, BindingResult result) {

		if (result.hasErrors()) {
			// On validation errors the create form is rebuilt with the submitted user, so the
			// license checks run again.
			return form(user);
		}

		userService.save(user, true);

		return new ModelAndView("redirect:/admin/users");
	}

	@GetMapping("/admin/users/{id}/delete")
	public ModelAndView delete(@PathVariable Long id) {
		// The stored user's admin status is checked before anything is deleted, and a refusal
		// throws AccessDeniedException.
		checkAdminRights(id, null);
		userService.delete(id);
		return new ModelAndView("redirect:/admin/users");
	}

	@GetMapping("/admin/users/{id}/update")
	public ModelAndView update(@PathVariable Long id) {
		// Optional.get throws NoSuchElementException for an unknown id.
		return formEdit(userService.findOne(id).get());
	}

	@PostMapping("/admin/users/{id}/update")
	public ModelAndView update(@PathVariable Long id, JUser user) {
		// The id is set first so that the check and the save both target the user in the path.
		user.setId(id);
		// Passing the submitted user also refuses making a user admin, not only editing an
		// existing admin.
		checkAdminRights(id, user);
		userService.save(user, false);
		return new ModelAndView("redirect:/admin/users");
	}

	@GetMapping("/admin/users/{id}/update-password")
	public ModelAndView updatePassword(@PathVariable Long id) {
		ModelAndView mv = formEdit(userService.findOne(id).get());
		mv.addObject("updatePassword", true);
		return mv;
	}

	@PostMapping("/admin/users/{id}/update-password")
	public ModelAndView updatePassword(@PathVariable Long id, @ModelAttribute("user") JUser user) {

		user.setId(id);
		// Passing null checks only the stored account's admin status.
		checkAdminRights(id, null);
		userService.updatePassword(user.getPassword(), user);

		return new ModelAndView("redirect:/admin/users");
	}

	@GetMapping({ "/admin/update-password","/settings/update-password"})
	public ModelAndView updateAdminPassword() {
		JUser user = (JUser) SecurityContextHolder.getContext().getAuthentication().getDetails();
		// Reuses the edit form for the session user, then turns editFormUser back on and adds the
		// updatePassword flag.
		ModelAndView mv = formEdit(user);
		mv.addObject("editFormUser", true);
		mv.addObject("updatePassword", true);
		return mv;
	}

	@PostMapping({ "/admin/update-password","/settings/update-password"})
	public ModelAndView updateAdminPassword(JUser user, RedirectAttributes attrs) {

		// only the signed-in user's own password changes
		JUser userSession = (JUser) SecurityContextHolder.getContext().getAuthentication().getDetails();
		JUser userBD = userService.findOne(userSession.getId()).get();
		userBD.setPassword(user.getPassword());
		userService.save(userBD, true);

		attrs.addFlashAttribute("updatePasswordSucess", true);

		// Admins go back to the admin path and others to the settings path, where the success flag
		// is shown.
		return new ModelAndView("redirect:" + (userBD.isAdmin() ? "/admin/update-password" : "/settings/update-password"));
	}

	/**
	 * A user without ROLE_ROOT or ROLE_ADMIN, whom the list does not show the admins, may neither
	 * change an admin nor make a user one.
	 */
	private void checkAdminRights(Long id, JUser user) {
		JUser userSession = (JUser) SecurityContextHolder.getContext().getAuthentication().getDetails();
		// For example, a user who is not an admin is refused when deleting an admin or posting a
		// user marked admin, and an unknown id counts as not admin.
		if (!userSession.isAdmin() && (userService.findOne(id).map(JUser::isAdmin).orElse(false) || (user != null && user.isAdmin()))) {
			throw new AccessDeniedException("Somente um administrador altera outro administrador");
		}
	}

	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// Trims every bound String and turns blank ones into null before @Valid checks them.
		binder.registerCustomEditor(String.class, new StringTrimmerEditor(true));
	}

}
