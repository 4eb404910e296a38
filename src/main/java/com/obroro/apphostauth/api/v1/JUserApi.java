/*
 * Serves user records under the /api/v1/users base path by handing each operation to JUserService.
 * Create encodes the submitted password with the injected PasswordEncoder before saving. Delete is
 * limited by @Secured to ROLE_ROOT or ROLE_ADMIN and answers 204 with no body.
 */
package com.obroro.apphostauth.api.v1;

import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JUserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping(value="/api/v1/users")
public class JUserApi {

	@Autowired
	private PasswordEncoder encoder;
	@Autowired
	private JUserService userService;
	
	public List<JUser> list(){
		return userService.findAll();
	}
	
	public ResponseEntity create(@RequestBody JUser user) {
		// The raw password is replaced by its encoded form before the save, so the user returned
		// in the response carries the encoded value, not the one submitted.
		user.setPassword(encoder.encode(user.getPassword()));
		userService.save(user, true);
		return ResponseEntity.ok(user);
	}
	
	public JUser readById(@PathVariable Long id) {
		// An absent user becomes a 404 through ResponseStatusException instead of an empty body.
		return userService.findOne(id).orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND));
	}
	
	@DeleteMapping("/{id}")
	@Secured( { "ROLE_ROOT","ROLE_ADMIN" })
	public ResponseEntity delete(@PathVariable Long id) {
		userService.delete(id);
		return new ResponseEntity(HttpStatus.NO_CONTENT);
	}
	
	public ResponseEntity update(@PathVariable Long id, @RequestBody JUser user) {
		// The path id overrides any id in the body, so the save targets the record named in the
		// path.
		user.setId(id);
		userService.save(user, true);
		return new ResponseEntity(HttpStatus.NO_CONTENT);
	}
	
}
