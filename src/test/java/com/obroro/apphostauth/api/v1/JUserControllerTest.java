/*
 * Drives the user endpoints under /api/v1/users and /api/v1/tags through MockMvc, mostly as the
 * seeded admin and at times with the token of a freshly made lower-role user to check what that
 * role may see or change. Users are built with newUser and adjusted through JUserService between
 * requests. Usernames, extensions, prefixes and tags carry System.nanoTime so repeated runs
 * against the same database do not collide. Two tests capture standard output to count or rule out
 * log lines, and the CSV and licence tests depend on the licence check refusing on this setup.
 */
package com.obroro.apphostauth.api.v1;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obroro.apphostauth.JIntegrationTest;
import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JUser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class JUserControllerTest extends JIntegrationTest {

    /**
     * Ten columns; each test row below is measured against this count, so a row with eleven values
     * is one too many.
     */
    private static final String CSV_HEADER = "extension,name,description,tech,secret,languages_language,voicemail_enable,"
            + "voicemail_vmpwd,voicemail_email,voicemail_options";

    @Test
    void createNamesTheDuplicateField() throws Exception {
        String username = "created" + System.nanoTime();
        // The phone is set to the unique username so the next two posts can clash on one field at
        // a time.
        mvc.perform(json(post("/api/v1/users"), "{\"name\": \"Created\", \"username\": \"" + username + "\", \"password\": \"pw\", \"phone\": \"" + username + "\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").isNumber());
        // Same username: the answer names username as the clashing field.
        mvc.perform(json(post("/api/v1/users"), "{\"name\": \"Again\", \"username\": \"" + username + "\", \"password\": \"pw\"}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.field").value("username"));
        // New username but the same phone, and no password: the answer now names phone.
        mvc.perform(json(post("/api/v1/users"), "{\"name\": \"Again\", \"username\": \"other" + username + "\", \"phone\": \"" + username + "\"}"))
                .andExpect(jsonPath("$.field").value("phone"));
    }

    @Test
    void readByIdAndByExtension() throws Exception {
        // newUser saves with no extension, so it is set here and the user saved again.
        JUser user = newUser("Extension", ERole.ROLE_NORMAL);
        String extension = String.valueOf(System.nanoTime());
        user.setExtension(extension);
        userService.save(user, false);

        mvc.perform(get("/api/v1/users/" + user.getId()).header("Authorization", admin))
                .andExpect(jsonPath("$.username").value(user.getUsername()));
        mvc.perform(get("/api/v1/users/readByExtension").param("extension", extension).header("Authorization", admin))
                .andExpect(jsonPath("$.id").value(user.getId()));
        // An id that cannot exist gives 404.
        mvc.perform(get("/api/v1/users/-1").header("Authorization", admin)).andExpect(status().isNotFound());
    }

    @Test
    void updateKeepsTheUsernameAndTheStoredPassword() throws Exception {
        JUser user = newUser("Updatable", ERole.ROLE_NORMAL);
        // The body tries a rename and sends the tag as "a b"; the checks below show the username
        // kept and the tag stored as "A,B", upper-cased with the space made a comma.
        mvc.perform(json(put("/api/v1/users/" + user.getId()), "{\"name\": \"Updated\", \"username\": \"renamed\", \"tag\": \"a b\"}"))
                .andExpect(status().isOk());
        JUser saved = userService.findOne(user.getId()).get();
        assertEquals("Updated", saved.getName());
        assertEquals(user.getUsername(), saved.getUsername());
        assertEquals("A,B", saved.getTag());
        // No password in the body leaves the stored hash unchanged.
        assertEquals(user.getPassword(), saved.getPassword());

        // An empty password is handled like no password at all.
        mvc.perform(json(put("/api/v1/users/" + user.getId()), "{\"name\": \"Updated\", \"password\": \"\"}")).andExpect(status().isOk());
        assertEquals(user.getPassword(), userService.findOne(user.getId()).get().getPassword());
        // a user without a managing role changes no one
        String normal = bearer(newUser("Caller", ERole.ROLE_NORMAL).getUsername(), "secret");
        // The normal user sends a new name and a root role; the 403 and the unchanged name below
        // show none of it was applied.
        mvc.perform(put("/api/v1/users/" + user.getId()).header("Authorization", normal).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\": \"Taken\", \"userRole\": [\"ROLE_ROOT\"]}")).andExpect(status().isForbidden());
        assertEquals("Updated", userService.findOne(user.getId()).get().getName());
    }

    @Test
    void batchMergesTagsAndReplacesRoles() throws Exception {
        // first already has VIP, so merging "VIP,NEW" gives "VIP,NEW" with VIP only once.
        JUser first = newUser("BatchOne", ERole.ROLE_NORMAL);
        first.setTag("VIP");
        userService.save(first, false);
        JUser second = newUser("BatchTwo", ERole.ROLE_NORMAL);

        // Three ids, one of them non-existent: totalRecords counts all three, totalSuccesses only
        // the two real users.
        mvc.perform(json(patch("/api/v1/users").param("ids", first.getId().toString(), second.getId().toString(), "-1"),
                "{\"tag\": \"VIP,NEW\", \"fluxLRecRole\": \"ROLE_BASIC\"}"))
                .andExpect(jsonPath("$.totalRecords").value(3))
                .andExpect(jsonPath("$.totalSuccesses").value(2));
        assertEquals("VIP,NEW", userService.findOne(first.getId()).get().getTag());
        assertEquals("VIP,NEW", userService.findOne(second.getId()).get().getTag());
        // The batch sets second's module role to ROLE_BASIC.
        assertEquals(ERole.ROLE_BASIC, userService.findOne(second.getId()).get().getFluxLrecRole());

        // An empty body with only an unknown id is refused with 400.
        mvc.perform(json(patch("/api/v1/users").param("ids", "-1"), "{}")).andExpect(status().isBadRequest());
    }

    @Test
    void deleteManyAndDeleteOne() throws Exception {
        JUser first = newUser("GoneOne", ERole.ROLE_NORMAL);
        JUser second = newUser("GoneTwo", ERole.ROLE_NORMAL);
        JUser third = newUser("GoneThree", ERole.ROLE_NORMAL);
        // The ids go as repeated ids parameters, and a successful delete answers 204 with no body.
        mvc.perform(delete("/api/v1/users").param("ids", first.getId().toString(), second.getId().toString()).header("Authorization", admin))
                .andExpect(status().isNoContent());
        mvc.perform(delete("/api/v1/users/" + third.getId()).header("Authorization", admin)).andExpect(status().isNoContent());
        assertFalse(userService.findOne(first.getId()).isPresent());
        assertFalse(userService.findOne(second.getId()).isPresent());
        assertFalse(userService.findOne(third.getId()).isPresent());

        JUser other = newUser("Kept", ERole.ROLE_ADMIN);
        String advanced = bearer(newUser("Advanced", ERole.ROLE_ADVANCED).getUsername(), "secret");
        // An advanced user may not delete an admin: 403, and the user stays.
        mvc.perform(delete("/api/v1/users/" + other.getId()).header("Authorization", advanced)).andExpect(status().isForbidden());
        assertTrue(userService.findOne(other.getId()).isPresent());
    }

    @Test
    void searchFollowsTheCallersRole() throws Exception {
        // The prefix is unique to this run, so only the two users made below match it.
        String prefix = "seek" + System.nanoTime();
        JUser agent = newUser(prefix + "Agent", ERole.ROLE_NORMAL);
        agent.setIsAgent(true);
        agent.setUserManagerRole(ERole.ROLE_BASIC);
        userService.save(agent, false);
        newUser(prefix + "Other", ERole.ROLE_NORMAL);

        mvc.perform(get("/api/v1/users").param("query", prefix).header("Authorization", admin))
                .andExpect(jsonPath("$.totalElements").value(2));
        // The agent's only ROLE_BASIC is its user manager role, so that is what the roles filter
        // matches here, together with isAgent.
        mvc.perform(get("/api/v1/users").param("query", prefix).param("roles", "ROLE_BASIC").param("isAgent", "true")
                .header("Authorization", admin))
                .andExpect(jsonPath("$.totalElements").value(1))
                .andExpect(jsonPath("$.content[0].id").value(agent.getId()));

        JUser normal = newUser("Caller", ERole.ROLE_NORMAL);
        // The caller's own username holds no prefix, yet it is the one result: a normal user's
        // search returns only its own record.
        mvc.perform(get("/api/v1/users").param("query", prefix).header("Authorization", bearer(normal.getUsername(), "secret")))
                .andExpect(jsonPath("$.totalElements").value(1))
                .andExpect(jsonPath("$.content[0].id").value(normal.getId()));

        JUser advanced = newUser("Advanced", ERole.ROLE_ADVANCED);
        advanced.setUserManagerRole(ERole.ROLE_ADVANCED);
        userService.save(advanced, false);
        // pageSize 0 is sent as given; whatever comes back must not include the root admin.
        mvc.perform(get("/api/v1/users").param("query", "admin").param("pageSize", "0")
                .header("Authorization", bearer(advanced.getUsername(), "secret")))
                .andExpect(jsonPath("$.content[*].username", not(hasItem("admin"))));
    }

    @Test
    void userLists() throws Exception {
        // The extension and two module roles give each list below a field to find this agent by.
        JUser agent = newUser("Listed", ERole.ROLE_NORMAL);
        agent.setIsAgent(true);
        agent.setExtension(String.valueOf(System.nanoTime()));
        agent.setCallCenterAgentRole(ERole.ROLE_BASIC);
        agent.setFluxLrecRole(ERole.ROLE_ADMIN);
        userService.save(agent, false);

        mvc.perform(get("/api/v1/users/readAllUsername").header("Authorization", admin))
                .andExpect(jsonPath("$", hasItem(agent.getUsername())));
        mvc.perform(get("/api/v1/users/readAllAgents").header("Authorization", admin))
                .andExpect(jsonPath("$[*].extension", hasItem(agent.getExtension())));
        mvc.perform(get("/api/v1/users/readAllUsers").header("Authorization", admin))
                .andExpect(jsonPath("$[*].username", hasItem("admin")));
        // Filtering by the agent's username leaves one entry, carrying its call centre role.
        mvc.perform(get("/api/v1/users/readCallCenterUsers").param("username", agent.getUsername()).header("Authorization", admin))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].callCenterAgentRole").value("ROLE_BASIC"));
        // UNKNOWN beside FLUX_LREC adds nobody: the agent with ROLE_ADMIN in that module is
        // listed, the root admin is not.
        mvc.perform(get("/api/v1/users/readUsersAdminByModules").param("modules", "FLUX_LREC", "UNKNOWN").header("Authorization", admin))
                .andExpect(jsonPath("$[*].email", hasItem(agent.getEmail())))
                .andExpect(jsonPath("$[*].username", not(hasItem("admin"))));
        // UNKNOWN alone gives an empty list, not an error.
        mvc.perform(get("/api/v1/users/readUsersAdminByModules").param("modules", "UNKNOWN").header("Authorization", admin))
                .andExpect(jsonPath("$.length()").value(0));
    }

    @Test
    void licencesAreBehindTheLicenceCheck() throws Exception {
        // With no licence, the licence info is refused with 400, while the cloud service licence
        // check answers false.
        mvc.perform(get("/api/v1/users/licenses/info").header("Authorization", admin)).andExpect(status().isBadRequest());
        mvc.perform(get("/api/v1/users/licenses/cloudservice").header("Authorization", admin))
                .andExpect(status().isOk()).andExpect(jsonPath("$").value(false));
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void csvImportParsesAndTheImportIsBehindTheLicence(CapturedOutput output) throws Exception {
        String name = "Csv Importado" + System.nanoTime();
        MockMultipartFile good = new MockMultipartFile("file", "users.csv", "text/csv",
                (CSV_HEADER + "\n2001," + name + ",desc,SIP,pw,pt_BR,no,,,\n").getBytes());
        // A well-formed file still fails with 500 at the licence step, and the row's user, whose
        // expected username is the name lower-cased with spaces as dots, is not created.
        mvc.perform(multipart("/api/v1/users/import/csv").file(good).param("userRole", "ROLE_NORMAL").header("Authorization", admin))
                .andExpect(status().isInternalServerError());
        assertNull(userService.findByUsername(name.toLowerCase().replace(" ", ".")));
        // a short row and a blank line are parsed with empty columns
        MockMultipartFile gaps = new MockMultipartFile("file", "users.csv", "text/csv", (CSV_HEADER + "\n2002,Ana\n\n").getBytes());
        // Reaching the same 500 as the good file shows parsing let these rows through.
        mvc.perform(multipart("/api/v1/users/import/csv").file(gaps).param("userRole", "ROLE_NORMAL").header("Authorization", admin))
                .andExpect(status().isInternalServerError());

        // A header without the name column gets 400 instead of the licence's 500.
        MockMultipartFile noName = new MockMultipartFile("file", "users.csv", "text/csv",
                CSV_HEADER.replace(",name,", ",nome,").concat("\n2001,Ana,d,SIP,pw,pt_BR,no,,,\n").getBytes());
        mvc.perform(multipart("/api/v1/users/import/csv").file(noName).param("userRole", "ROLE_NORMAL").header("Authorization", admin))
                .andExpect(status().isBadRequest());
        // Eleven values against ten header columns is also 400.
        MockMultipartFile longRow = new MockMultipartFile("file", "users.csv", "text/csv",
                (CSV_HEADER + "\n2001,Ana,d,SIP,pw,pt_BR,no,,,,extra\n").getBytes());
        mvc.perform(multipart("/api/v1/users/import/csv").file(longRow).param("userRole", "ROLE_NORMAL").header("Authorization", admin))
                .andExpect(status().isBadRequest());
        // the refused row, with its secret, is not printed
        assertFalse(output.getOut().contains("2001,Ana,d,SIP,pw"));

        // The GET on the import path answers a bare false on this setup.
        mvc.perform(get("/api/v1/users/import/csv").header("Authorization", admin)).andExpect(jsonPath("$").value(false));
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void userChangesReachTheCloudSyncWhichTheLicenceStops(CapturedOutput output) throws Exception {
        JUser user = newUser("Synced", ERole.ROLE_NORMAL);
        mvc.perform(json(put("/api/v1/users/" + user.getId()), "{\"name\": \"Synced\"}")).andExpect(status().isOk());
        mvc.perform(json(patch("/api/v1/users").param("ids", user.getId().toString()), "{\"tag\": \"X\"}")).andExpect(status().isOk());
        // No status is asserted for this delete; only its refusal line counts.
        mvc.perform(delete("/api/v1/users").param("ids", user.getId().toString()).header("Authorization", admin));
        mvc.perform(json(put("/api/v1/cloudservice"), "{\"host\": \"https://tenant.cloud.example\"}")).andExpect(status().isOk());
        // The update, the batch patch, the delete and the cloud address save each print the
        // refusal once; split with limit -1 yields five pieces, so 5 - 1 = 4 occurrences.
        assertEquals(4, output.getOut().split("Sem licença de Cloud service", -1).length - 1);
    }

    @Test
    void tagsGroupTheirUsers() throws Exception {
        // Both users share SHARED plus this tag, and only first also holds the tag on its own.
        String tag = "T" + System.nanoTime();
        JUser first = newUser("TaggedOne", ERole.ROLE_NORMAL);
        first.setTag(tag + ",SHARED" + tag);
        userService.save(first, false);
        JUser second = newUser("TaggedTwo", ERole.ROLE_NORMAL);
        second.setTag("SHARED" + tag);
        userService.save(second, false);

        // Filters pick each tag by name: the unique tag groups one user, the shared one two.
        mvc.perform(get("/api/v1/tags").header("Authorization", admin))
                .andExpect(jsonPath("$[?(@.name == '" + tag + "')].userList.length()").value(1))
                .andExpect(jsonPath("$[?(@.name == 'SHARED" + tag + "')].userList.length()").value(2));
    }
}
