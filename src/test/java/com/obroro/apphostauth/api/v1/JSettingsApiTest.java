/*
 * Exercises the settings endpoints as the signed-in admin: user preferences, SMTP, the database
 * address and its recorded error, the cloud service address, and the system endpoints. Requests go
 * through the shared MockMvc with the admin bearer token. Test mail is caught by a GreenMail
 * server on its test SMTP port, 3025, which the SMTP test points the application at. The database
 * test reads the property files directly through its own JHttpsPropertyFileService to see what the
 * API wrote, and restores localhost:3306 at the end.
 */
package com.obroro.apphostauth.api.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obroro.apphostauth.JIntegrationTest;
import com.obroro.apphostauth.service.JHttpsPropertyFileService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;

class JSettingsApiTest extends JIntegrationTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    private JavaMailSender mailSender;

    @Test
    void userPreferences() throws Exception {
        // Keeps at most nine digits, e.g. 123456789012345 % 1_000_000_000 = 789012345, so ids from
        // different runs are unlikely to clash.
        long id = System.nanoTime() % 1_000_000_000L;
        mvc.perform(json(post("/api/v1/user_preferences"), "{\"id\": " + id + ", \"allPreferences\": \"{}\"}"))
                .andExpect(jsonPath("$.data.allPreferences").value("{}"));
        // allPreferences is itself a JSON string, so its inner quotes are escaped once for Java
        // and once for the outer JSON, arriving as {"a": 1}.
        mvc.perform(json(put("/api/v1/user_preferences"), "{\"id\": " + id + ", \"allPreferences\": \"{\\\"a\\\": 1}\"}"))
                .andExpect(jsonPath("$.data.allPreferences").value("{\"a\": 1}"));
        // The theme is set through request parameters, not a JSON body, and the answer is a bare
        // boolean.
        mvc.perform(put("/api/v1/user_preferences/update_theme").param("id", "" + id).param("themeBlack", "true").header("Authorization", admin))
                .andExpect(jsonPath("$").value(true));
        // Reading back shows the theme change left the allPreferences value from the PUT in place.
        mvc.perform(post("/api/v1/user_preferences/read").param("id", "" + id).header("Authorization", admin))
                .andExpect(jsonPath("$.data.themeBlack").value(true))
                .andExpect(jsonPath("$.data.allPreferences").value("{\"a\": 1}"));
        mvc.perform(delete("/api/v1/user_preferences").param("id", "" + id).header("Authorization", admin)).andExpect(status().isOk());
        // Deleting the same id a second time is refused with 400, and the error names the id.
        mvc.perform(delete("/api/v1/user_preferences").param("id", "" + id).header("Authorization", admin))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errors[0]").value("Invalid user preferences id: " + id));
        // After deletion the read gives no data field.
        mvc.perform(post("/api/v1/user_preferences/read").param("id", "" + id).header("Authorization", admin))
                .andExpect(jsonPath("$.data").doesNotExist());
    }

    @Test
    void overLongPreferencesAreRefused() throws Exception {
        // 2049 characters is one past the 2048 limit named in the message.
        mvc.perform(json(post("/api/v1/user_preferences"), "{\"id\": 1, \"allPreferences\": \"" + "x".repeat(2049) + "\"}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errors[0]").value("All preferences must be contain a maximum of 2048 characters."));
    }

    @Test
    void smtpSettingsUpdateTheLiveSenderAndTheTestMailIsSent() throws Exception {
        mvc.perform(get("/api/v1/smtp").header("Authorization", admin)).andExpect(jsonPath("$.smtp_host").exists());
        // Keys go in mixed case and come back lower-case, and a key that is not a known setting is
        // absent from the answer.
        mvc.perform(json(put("/api/v1/smtp"), "{\"smtp_host\": \"localhost\", \"SMTP_PORT\": \"3025\", \"NOT_A_SETTING\": \"x\"}"))
                .andExpect(jsonPath("$.smtp_port").value("3025"))
                .andExpect(jsonPath("$.not_a_setting").doesNotExist());
        // The cast reaches the live sender bean, showing the PUT reconfigured it and did not only
        // store the values.
        assertEquals("localhost", ((JavaMailSenderImpl) mailSender).getHost());
        assertEquals(3025, ((JavaMailSenderImpl) mailSender).getPort());

        // The recipient address is the plain-text body, not JSON.
        mvc.perform(post("/api/v1/smtp/test-email").header("Authorization", admin).contentType(MediaType.TEXT_PLAIN)
                .content("dest@test.example")).andExpect(status().isOk());
        assertEquals("dest@test.example", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
        // Only the opening of the body is compared.
        assertTrue(GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]).startsWith("Essa"));
    }

    @Test
    void databaseAddress() throws Exception {
        // Reads and writes the same files in the user's home folder that the application uses.
        JHttpsPropertyFileService files = new JHttpsPropertyFileService();
        try {
            mvc.perform(get("/api/v1/database").header("Authorization", admin))
                    .andExpect(jsonPath("$.host").value("localhost")).andExpect(jsonPath("$.port").value("3306"));
            // A port containing a letter is refused.
            mvc.perform(json(put("/api/v1/database"), "{\"host\": \"db.example\", \"port\": \"33a6\"}"))
                    .andExpect(status().isBadRequest());
            files.saveDatabaseError("remote down");
            // The property name contains a dot, so the JSON path needs bracket notation.
            mvc.perform(get("/api/v1/database/error").header("Authorization", admin)).andExpect(jsonPath("$['db.error']").value("remote down"));
            mvc.perform(json(put("/api/v1/database"), "{\"host\": \"db.example\", \"port\": \"3307\"}")).andExpect(status().isOk());
            assertEquals("3307", files.loadProps().getProperty("db.port"));
            // a saved address clears the recorded error
            mvc.perform(get("/api/v1/database/error").header("Authorization", admin)).andExpect(content().string(""));

            files.saveDatabaseError("remote down");
            mvc.perform(delete("/api/v1/database/error").header("Authorization", admin)).andExpect(status().isNoContent());
            // After the delete the error file gives null, not an empty property set.
            assertEquals(null, files.loadPropsError());
        } finally {
            // Runs even when an assertion fails, since the file outlives this test.
            files.saveDatabaseAddress("localhost", "3306");
        }
    }

    @Test
    void cloudServiceAddress() throws Exception {
        // The host is stored as sent, scheme included.
        mvc.perform(json(put("/api/v1/cloudservice"), "{\"host\": \"https://tenant.cloud.example\"}")).andExpect(status().isOk());
        mvc.perform(get("/api/v1/cloudservice").header("Authorization", admin))
                .andExpect(jsonPath("$.host").value("https://tenant.cloud.example"));
    }

    @Test
    void system() throws Exception {
        // No Authorization header is sent, so these system endpoints answer without a token.
        mvc.perform(get("/api/v1/system/iphost")).andExpect(jsonPath("$").value(false));
        mvc.perform(get("/api/v1/system/version")).andExpect(content().string("1.0.0.1"));
        // The restart is the one system call here made with the admin token; the helper also
        // checks the systemctl command it ran.
        assertRestartRecorded(post("/api/v1/system/restart").header("Authorization", admin), status().isOk());
    }
}
