/*
 * Checks two start-up behaviours on the shared integration context: the state a first run leaves,
 * and how the start reacts to a database address that refuses connections. The second test writes
 * the address through JHttpsPropertyFileService before calling main, and its finally block
 * restores localhost:3306 and removes the error so later tests see the defaults.
 */
package com.obroro.apphostauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JHttpsPropertyFileService;
import com.obroro.apphostauth.service.JLicenseAuthService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;

class AppHostAuthApplicationTest extends JIntegrationTest {

    @Autowired
    private PasswordEncoder encoder;
    @Autowired
    private JLicenseAuthService licService;

    @Test
    void firstRunCreatesAdminAndKeepsTheLicenceRefusal() {
        JUser admin = userService.findByUsername("admin");
        // The admin's password is stored encoded, so it is checked with the same encoder bean
        // rather than compared as text.
        assertTrue(encoder.matches("master", admin.getPassword()));
        assertTrue(admin.containsRole(ERole.ROLE_ROOT));
        assertEquals(ERole.ROLE_ROOT, admin.getUserManagerRole());

        assertNull(licService.getLic());
        assertNotNull(licService.getLicError().getDescription());
        // matches() tests the whole key: exactly 36 upper-case hex digits or hyphens, the length
        // of a hyphenated UUID string (32 digits plus 4 hyphens).
        assertTrue(licService.getSerialKey().matches("[0-9A-F-]{36}"));
    }

    @Test
    void unreachableRemoteDatabaseIsRecordedAndTheStartRetriesOnLocalhost() throws Exception {
        JHttpsPropertyFileService files = new JHttpsPropertyFileService();
        // Without this, an error left by an earlier run could satisfy the assertion on db.error.
        files.deleteDatabaseError();
        // nothing listens on port 9, so the connection is refused
        files.saveDatabaseAddress("localhost", "9");
        try {
            // Port 0 asks the embedded server for any free port.
            AppHostAuthApplication.main(new String[] {"--server.port=0"});

            assertEquals("3306", System.getProperty("db.port"));
            assertTrue(files.loadPropsError().getProperty("db.error").contains("localhost:3306"));
        } finally {
            files.saveDatabaseAddress("localhost", "3306");
            files.deleteDatabaseError();
        }
    }
}
