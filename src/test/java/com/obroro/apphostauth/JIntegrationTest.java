package com.obroro.apphostauth;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JUserService;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The whole application on the tests' MariaDB database, as the start joins it.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class JIntegrationTest {

    static {
        // JHttpsPropertyFileService writes its files here but does not create the folder
        new File(System.getProperty("user.home"), ".obroro/authenticator-api").mkdirs();
    }

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JUserService userService;

    /** A saved user with a unique username, password "secret" and the given role. */
    protected JUser newUser(String name, ERole role) {
        String username = name.toLowerCase() + System.nanoTime();
        JUser user = new JUser();
        user.setName(name);
        user.setUsername(username);
        user.setEmail(username + "@test.example");
        user.setPassword("secret");
        user.getUserRole().add(role);
        return userService.save(user, true);
    }

    protected String bearer(String username, String password) throws Exception {
        String body = mvc.perform(post("/api/v1/token").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\": \"" + username + "\", \"password\": \"" + password + "\"}"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return "Bearer " + JsonPath.read(body, "$.token.secret");
    }

    protected String adminBearer() throws Exception {
        return bearer("admin", "master");
    }

    /** The session of a form login. */
    protected MockHttpSession session(String username, String password) throws Exception {
        return (MockHttpSession) mvc.perform(formLogin("/login").user(username).password(password))
                .andReturn().getRequest().getSession();
    }
}
