/*
 * Checks how the security setup admits callers: the JSON token login, bearer tokens on API calls,
 * role checks, the token check that takes a module name, form login to the admin pages, and a
 * login page reached with a token in the path. Tokens come from the shared bearer helper, and each
 * test starts with the admin's token made just before it.
 */
package com.obroro.apphostauth.config.security;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obroro.apphostauth.JIntegrationTest;
import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JUser;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class JSecurityConfigTest extends JIntegrationTest {

    @Test
    void tokenLoginGivesTheUserAndAToken() throws Exception {
        // The admin's e-mail works as the login name, and the answer carries the stored username,
        // not the one sent.
        mvc.perform(post("/api/v1/token").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\": \"admin@vendor.example\", \"password\": \"master\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.user.username").value("admin"))
                .andExpect(jsonPath("$.user.userRole[0]").value("ROLE_ROOT"))
                .andExpect(jsonPath("$.token.secret").isNotEmpty());
    }

    @Test
    void wrongPasswordOrUnknownLoginIsRefused() throws Exception {
        mvc.perform(post("/api/v1/token").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\": \"admin\", \"password\": \"wrong\"}"))
                .andExpect(status().isUnauthorized());
        // An unknown login gets the same 401 as a wrong password.
        mvc.perform(post("/api/v1/token").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\": \"nobody\", \"password\": \"master\"}"))
                .andExpect(status().isUnauthorized());
    }

    @Test
    void securedAllowsTheRoleAndRefusesOthers() throws Exception {
        mvc.perform(get("/api/v1/smtp").header("Authorization", admin)).andExpect(status().isOk());

        JUser normal = newUser("Normal", ERole.ROLE_NORMAL);
        // A valid token for a normal user still gets 403 here: signed in, but not allowed.
        mvc.perform(get("/api/v1/smtp").header("Authorization", bearer(normal.getUsername(), "secret")))
                .andExpect(status().isForbidden());
    }

    @Test
    void apiCallWithoutAValidTokenIsUnauthorized() throws Exception {
        // Both a missing header and a malformed token give 401 on a protected path, while the
        // version endpoint answers without one.
        mvc.perform(get("/api/v1/users")).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/v1/users").header("Authorization", "Bearer not.a.token")).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/v1/system/version")).andExpect(status().isOk());
    }

    @Test
    void tokenCheckGivesTheModuleRole() throws Exception {
        JUser user = newUser("Recorder", ERole.ROLE_NORMAL);
        user.setUltraRecRole(ERole.ROLE_ADVANCED);
        userService.save(user, false);
        // The helper returns "Bearer <token>"; the check wants the bare token, so the prefix is
        // cut off.
        String token = bearer(user.getUsername(), "secret").substring("Bearer ".length());

        // For ultra_rec the answer carries a single role, the user's ROLE_ADVANCED for that
        // module, instead of its own ROLE_NORMAL.
        mvc.perform(post("/api/v1/token/valid").param("nameModule", "ultra_rec").contentType(MediaType.APPLICATION_JSON)
                .content("{\"secret\": \"" + token + "\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.username").value(user.getUsername()))
                .andExpect(jsonPath("$.userRole.length()").value(1))
                .andExpect(jsonPath("$.userRole[0]").value("ROLE_ADVANCED"));
        // an unknown module leaves the user's own roles
        mvc.perform(post("/api/v1/token/valid").param("nameModule", "NO_SUCH").contentType(MediaType.APPLICATION_JSON)
                .content("{\"secret\": \"" + token + "\"}"))
                .andExpect(jsonPath("$.userRole[0]").value("ROLE_NORMAL"));
    }

    @Test
    void formLoginLandsOnTheUserList() throws Exception {
        // Success goes to the user list and failure back to the login page with an error flag.
        mvc.perform(formLogin("/login").user("admin").password("master")).andExpect(redirectedUrl("/admin/users"));
        mvc.perform(formLogin("/login").user("admin").password("wrong")).andExpect(redirectedUrl("/login?error"));
        // An unsigned request for an admin page is redirected to the login page.
        mvc.perform(get("/admin/users")).andExpect(redirectedUrlPattern("**/login"));
    }

    @Test
    void tokenLoginToThePages() throws Exception {
        String token = admin.substring("Bearer ".length());
        // Getting /<token>/login signs in the session and redirects into the user list; the
        // session from that request then opens the page.
        MockHttpSession session = (MockHttpSession) mvc.perform(get("/" + token + "/login"))
                .andExpect(redirectedUrlPattern("/admin/users*")).andReturn().getRequest().getSession();
        mvc.perform(get("/admin/users").session(session)).andExpect(status().isOk());

        // A path segment that is not a valid token leads back to the login page.
        mvc.perform(get("/not-a-token/login")).andExpect(redirectedUrlPattern("/login*"));
    }
}
