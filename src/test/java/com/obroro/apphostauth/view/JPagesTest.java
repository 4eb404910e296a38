/*
 * Integration tests that drive the application's pages through MockMvc, signed in with sessions
 * from the inherited session helper, and check the outcome through userService, the property
 * service or the property file. Users come from the inherited newUser helper; the session helper
 * signs them in with "secret", and the tests assume newUser gives them that password. Mail the
 * pages send is caught by an in-process GreenMail SMTP server, so recovery and test mails can be
 * read back. Before each test an admin session is opened and the mail sender is pointed at that
 * server.
 */
package com.obroro.apphostauth.view;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.greaterThan;
import static org.hamcrest.Matchers.hasProperty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obroro.apphostauth.JIntegrationTest;
import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JHttpsPropertyFileService;
import com.obroro.apphostauth.service.JPropertyService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mock.web.MockHttpSession;

class JPagesTest extends JIntegrationTest {

    /**
     * Static, so a single GreenMail server serves the class on the ServerSetupTest SMTP port;
     * tests read what arrived with getReceivedMessages.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    private JavaMailSender mailSender;
    @Autowired
    private JPropertyService propertyService;

    private MockHttpSession adminSession;

    /**
     * The casts require the injected sender to be a JavaMailSenderImpl, or a ClassCastException
     * fails every test. Setting host and port here makes all mail sent by the pages land in
     * GreenMail instead of the configured server.
     */
    @BeforeEach
    void signInAndPointTheMailAtGreenMail() throws Exception {
        adminSession = session("admin", "master");
        ((JavaMailSenderImpl) mailSender).setHost("localhost");
        ((JavaMailSenderImpl) mailSender).setPort(ServerSetupTest.SMTP.getPort());
    }

    /**
     * Pages render through the "partials/parent" layout, and the "view" attribute names the inner
     * template. contains demands exactly one element, so searching by the unique username must
     * match that user alone.
     */
    @Test
    void userListSearchesInTheLayout() throws Exception {
        JUser user = newUser("Listed", ERole.ROLE_NORMAL);
        mvc.perform(get("/admin/users").param("q", user.getUsername()).session(adminSession))
                .andExpect(view().name("partials/parent"))
                .andExpect(model().attribute("view", "user/list"))
                .andExpect(model().attribute("content", contains(hasProperty("username", org.hamcrest.Matchers.is(user.getUsername())))))
                .andExpect(model().attributeExists("key", "appVersion"));
    }

    /**
     * "content" is iterated by contains and also read for totalPages, so it is a page of users
     * that is also iterable.
     */
    @Test
    void aUserWithoutAdminRoleSeesOnlyItself() throws Exception {
        JUser user = newUser("Plain", ERole.ROLE_NORMAL);
        mvc.perform(get("/admin/users").session(session(user.getUsername(), "secret")))
                .andExpect(model().attribute("content", contains(hasProperty("id", org.hamcrest.Matchers.is(user.getId())))));

        // Adds at least one more visible user, so with size 1 the advanced user's listing must
        // span more than one page.
        newUser("Listed", ERole.ROLE_NORMAL);
        JUser advanced = newUser("Advanced", ERole.ROLE_ADVANCED);
        mvc.perform(get("/admin/users").param("size", "1").session(session(advanced.getUsername(), "secret")))
                .andExpect(model().attribute("content", hasProperty("totalPages", greaterThan(1))));
    }

    /**
     * The GET answers with the "user/warnlic" view and a "warnlic" attribute rather than the form,
     * yet the POST still creates the user.
     */
    @Test
    void newUserFormIsBehindTheLicenceAndThePostSaves() throws Exception {
        mvc.perform(get("/admin/users/form").session(adminSession))
                .andExpect(model().attribute("view", "user/warnlic"))
                .andExpect(model().attributeExists("warnlic"));

        // nanoTime keeps the username unique when users from earlier tests or runs share the
        // database.
        String username = "form" + System.nanoTime();
        mvc.perform(post("/admin/users/form").session(adminSession).with(csrf())
                .param("name", "Form User").param("username", username).param("password", "pw1")
                .param("tag", " vip  sales vip ").param("userRole", "ROLE_NORMAL").param("generalRole", "ROLE_BASIC"))
                .andExpect(redirectedUrlPattern("/admin/users*"));
        JUser saved = userService.findByUsername(username);
        // The tag " vip  sales vip " is split on whitespace, upper-cased and stripped of the
        // repeated "vip", keeping first-seen order: VIP,SALES.
        assertEquals("VIP,SALES", saved.getTag());
        assertEquals(ERole.ROLE_BASIC, saved.getGeneralRole());
        assertNotNull(userService.login(username, "pw1"));
    }

    /**
     * Posting back the stored password value must leave it unchanged, so "secret" still logs in
     * after the edit.
     */
    @Test
    void editKeepsThePasswordItPostsBack() throws Exception {
        JUser user = newUser("Editable", ERole.ROLE_NORMAL);
        mvc.perform(get("/admin/users/" + user.getId() + "/update").session(adminSession))
                .andExpect(model().attribute("view", "user/form"))
                .andExpect(model().attribute("editFormUser", false));

        mvc.perform(post("/admin/users/" + user.getId() + "/update").session(adminSession).with(csrf())
                .param("id", user.getId().toString()).param("name", "Edited").param("username", user.getUsername())
                .param("password", user.getPassword()).param("userRole", "ROLE_ADVANCED"))
                .andExpect(redirectedUrlPattern("/admin/users*"));
        JUser saved = userService.findOne(user.getId()).get();
        assertEquals("Edited", saved.getName());
        assertTrue(saved.containsRole(ERole.ROLE_ADVANCED));
        assertNotNull(userService.login(user.getUsername(), "secret"));

        // the path names the user, and only an admin gives admin rights
        JUser other = newUser("Untouched", ERole.ROLE_NORMAL);
        // An advanced user may edit other users but may not grant the admin role.
        MockHttpSession advanced = session(newUser("Advanced", ERole.ROLE_ADVANCED).getUsername(), "secret");
        mvc.perform(post("/admin/users/" + user.getId() + "/update").session(advanced).with(csrf())
                .param("id", other.getId().toString()).param("name", "Again").param("username", user.getUsername())
                .param("password", user.getPassword()).param("userRole", "ROLE_NORMAL"))
                .andExpect(redirectedUrlPattern("/admin/users*"));
        // The posted id names "other", yet the change lands on the user in the path, and "other"
        // keeps its name.
        assertEquals("Again", userService.findOne(user.getId()).get().getName());
        assertEquals("Untouched", userService.findOne(other.getId()).get().getName());
        // Asking for ROLE_ADMIN as an advanced user yields 403 and the user stays non-admin.
        mvc.perform(post("/admin/users/" + user.getId() + "/update").session(advanced).with(csrf())
                .param("name", "Again").param("username", user.getUsername()).param("userRole", "ROLE_ADMIN"))
                .andExpect(status().isForbidden());
        assertFalse(userService.findOne(user.getId()).get().isAdmin());
    }

    /**
     * The GET flags the shared form with updatePassword true; the POST replaces the password so
     * that the new one logs in.
     */
    @Test
    void adminChangesAUsersPassword() throws Exception {
        JUser user = newUser("Forgetful", ERole.ROLE_NORMAL);
        mvc.perform(get("/admin/users/" + user.getId() + "/update-password").session(adminSession))
                .andExpect(model().attribute("updatePassword", true));
        mvc.perform(post("/admin/users/" + user.getId() + "/update-password").session(adminSession).with(csrf())
                .param("id", user.getId().toString()).param("password", "changed"))
                .andExpect(redirectedUrlPattern("/admin/users*"));
        assertNotNull(userService.login(user.getUsername(), "changed"));
    }

    /**
     * Deletion is a GET; an advanced user deleting an admin gets 403 and the admin remains.
     */
    @Test
    void deleteUser() throws Exception {
        JUser user = newUser("Leaving", ERole.ROLE_NORMAL);
        mvc.perform(get("/admin/users/" + user.getId() + "/delete").session(adminSession)).andExpect(redirectedUrlPattern("/admin/users*"));
        assertFalse(userService.findOne(user.getId()).isPresent());

        JUser admin = newUser("Staying", ERole.ROLE_ADMIN);
        MockHttpSession advanced = session(newUser("Advanced", ERole.ROLE_ADVANCED).getUsername(), "secret");
        mvc.perform(get("/admin/users/" + admin.getId() + "/delete").session(advanced)).andExpect(status().isForbidden());
        assertTrue(userService.findOne(admin.getId()).isPresent());
    }

    /**
     * The posted id, name, email and ROLE_ROOT are not applied: only the signed-in user's password
     * changes, the user gains no admin rights and the other user's password still works.
     */
    @Test
    void ownPasswordFormChangesOnlyTheOwnPassword() throws Exception {
        JUser user = newUser("Self", ERole.ROLE_NORMAL);
        JUser other = newUser("Other", ERole.ROLE_NORMAL);
        MockHttpSession own = session(user.getUsername(), "secret");
        mvc.perform(get("/settings/update-password").session(own)).andExpect(model().attribute("view", "user/form"));

        mvc.perform(post("/settings/update-password").session(own).with(csrf())
                .param("id", other.getId().toString()).param("name", user.getName()).param("email", user.getEmail())
                .param("userRole", "ROLE_ROOT").param("password", "mine"))
                .andExpect(redirectedUrlPattern("/settings/update-password*"))
                .andExpect(flash().attribute("updatePasswordSucess", true));
        assertNotNull(userService.login(user.getUsername(), "mine"));
        assertFalse(userService.findOne(user.getId()).get().isAdmin());
        assertNotNull(userService.login(other.getUsername(), "secret"));
    }

    /**
     * The property file service is built directly and reads and writes the same property file the
     * page uses. Port 3307 is stored first so the test can tell that posting only an address
     * leaves the stored port alone.
     */
    @Test
    void databaseAddressKeepsTheStoredPort() throws Exception {
        JHttpsPropertyFileService files = new JHttpsPropertyFileService();
        files.saveDatabaseAddress("localhost", "3307");
        try {
            mvc.perform(get("/admin/db").session(adminSession)).andExpect(model().attribute("dbAddr", "localhost"));
            mvc.perform(post("/admin/db").session(adminSession).with(csrf()).param("dbAddr", "db.example"))
                    .andExpect(redirectedUrlPattern("/admin/db*"));
            assertEquals("db.example", files.loadProps().getProperty("db.addr"));
            assertEquals("3307", files.loadProps().getProperty("db.port"));
        } finally {
            // Restores localhost and 3306 even when an assertion fails, so later tests see that
            // address and port.
            files.saveDatabaseAddress("localhost", "3306");
        }
    }

    @Test
    void smtpSettingsAreSavedAndTheTestMailIsSent() throws Exception {
        // 3025 is the port of ServerSetupTest.SMTP, so the saved settings still reach GreenMail.
        // The lowercase smtp_username is not a setting name and is dropped.
        mvc.perform(post("/admin/smtp").session(adminSession).with(csrf())
                .param("SMTP_HOST", "localhost").param("SMTP_PORT", "3025").param("smtp_username", "ignored"))
                .andExpect(redirectedUrlPattern("/admin/smtp*"));
        assertEquals("localhost", propertyService.getSMTPHost());
        // only the exact EPropertyName names are settings
        assertEquals("", propertyService.getSMTPUsername());
        // The GET exposes the stored port under the lowercase model attribute "smtp_port".
        mvc.perform(get("/admin/smtp").session(adminSession)).andExpect(model().attribute("smtp_port", "3025"));

        mvc.perform(get("/admin/smtp/email-test").param("email", "someone@test.example").session(adminSession))
                .andExpect(flash().attribute("sendSuccess", true));
        // Exactly one message is expected, so no other mail may reach GreenMail during this test.
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Teste", received[0].getSubject());
    }

    /**
     * Recovery needs no session: the form posts a username, a new password is mailed to the user's
     * address, and the old one stops working.
     */
    @Test
    void passwordRecoveryMailsANewPassword() throws Exception {
        JUser user = newUser("Recovering", ERole.ROLE_NORMAL);
        mvc.perform(get("/password-recovery")).andExpect(view().name("user/forgot_password"));
        mvc.perform(post("/password-recovery").with(csrf()).param("username", user.getUsername()))
                .andExpect(flash().attribute("successMail", user.getEmail()));

        String body = GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]);
        // The new password is taken from the first bold element in the mail body; the lazy pattern
        // stops at the first closing tag.
        Matcher password = Pattern.compile("<b>(.+?)</b>").matcher(body);
        assertTrue(password.find());
        assertNotNull(userService.login(user.getUsername(), password.group(1)));
        // login returns null for a wrong password, so "secret" no longer signs in.
        assertNull(userService.login(user.getUsername(), "secret"));

        // An unknown username sends no mail and sets the userNotFound flash attribute.
        mvc.perform(post("/password-recovery").with(csrf()).param("username", "nobody" + System.nanoTime()))
                .andExpect(flash().attribute("userNotFound", true));
    }

    /**
     * assertRestartRecorded comes from the base class; it performs the request, checks the
     * redirect to the login page and that a restart was recorded.
     */
    @Test
    void restartCallsTheServiceManager() throws Exception {
        assertRestartRecorded(get("/admin/restart").session(adminSession), redirectedUrlPattern("/admin/login*"));
    }
}
