package com.obroro.apphostauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JUserService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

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

    /** The built-in admin's "Bearer <token>". */
    protected String admin;

    @BeforeEach
    void signInAdmin() throws Exception {
        admin = bearer("admin", "master");
    }

    protected MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.header("Authorization", admin).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    /** Performs the request, checks its answer and that it ran the restart through systemctl. */
    protected void assertRestartRecorded(RequestBuilder restart, ResultMatcher answer) throws Exception {
        Path log = Paths.get(System.getenv("SYSTEMCTL_LOG"));
        Files.deleteIfExists(log);
        mvc.perform(restart).andExpect(answer);
        // The command runs in its own process: wait until its line is written, not only the file made.
        for (int i = 0; i < 50 && (!Files.exists(log) || Files.size(log) == 0); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("systemctl restart authenticator-api.service"), Files.readAllLines(log));
    }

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

    /** The session of a form login. */
    protected MockHttpSession session(String username, String password) throws Exception {
        return (MockHttpSession) mvc.perform(formLogin("/login").user(username).password(password))
                .andReturn().getRequest().getSession();
    }
}
