/*
 * Exposes REST endpoints under /api/v1/user_preferences to create, update, read and delete a
 * preferences record, and to set only its dark-theme flag. Request bodies arrive as
 * JUserPreferencesDto and pass bean validation. Each field is then copied into a JUserPreferences
 * entity and handed to IUserPreferencesService, and the stored entity is copied back into a DTO
 * inside a JResponse envelope. Create and update share one save path that differs only in which
 * service call it makes.
 */
package com.obroro.apphostauth.api.v1;

import com.obroro.apphostauth.dto.JUserPreferencesDto;
import com.obroro.apphostauth.entity.JUserPreferences;
import com.obroro.apphostauth.response.JResponse;
import com.obroro.apphostauth.service.IUserPreferencesService;

import java.util.Optional;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/user_preferences")
@CrossOrigin(origins = "*")
public class JUserPreferencesController {

    @Autowired
    private IUserPreferencesService userPreferencesService;

    private static final Logger log = LoggerFactory.getLogger(JUserPreferencesController.class);

    @PostMapping
    public ResponseEntity<JResponse<JUserPreferencesDto>> create(@Valid @RequestBody JUserPreferencesDto userPreferencesDto, BindingResult result) {
        log.info("Creating user preferences: {}, theme black: {}", userPreferencesDto.getAllPreferences(), userPreferencesDto.isThemeBlack());
        return save(userPreferencesDto, result, true);
    }

    @PutMapping
    public ResponseEntity<JResponse<JUserPreferencesDto>> update(@Valid @RequestBody JUserPreferencesDto userPreferencesDto, BindingResult result) {
        log.info("Updating user preferences: {}, theme black: {}", userPreferencesDto.getAllPreferences(), userPreferencesDto.isThemeBlack());
        return save(userPreferencesDto, result, false);
    }

    /**
     * Shared by create and update. If the body failed its checks, it returns 400 with every
     * validation message. Otherwise it converts the DTO, calls the service's create or update
     * according to the flag, and returns 200 with the converted result.
     */
    public ResponseEntity<JResponse<JUserPreferencesDto>> save(@Valid @RequestBody JUserPreferencesDto userPreferencesDto, BindingResult result, boolean create) {
        JResponse<JUserPreferencesDto> response = new JResponse<JUserPreferencesDto>();

        if (result.hasErrors()) {
            log.info("Validation errors: {}", result.getAllErrors());
            // For example, an allPreferences string of 2049 characters breaks the DTO's
            // 2048-character limit, so its message is added here and nothing reaches the service.
            result.getAllErrors().forEach(error -> response.getErrors().add(error.getDefaultMessage()));
            return ResponseEntity.badRequest().body(response);
        }

        JUserPreferences userPreferences = dtoToUserPreferences(userPreferencesDto);
        if (create) {
            userPreferences = userPreferencesService.create(userPreferences);
        } else {
            userPreferences = userPreferencesService.update(userPreferences);
        }

        // The DTO is rebuilt from what the service returned, not from the request body.
        response.setData(userPreferencesToDto(userPreferences));
        return ResponseEntity.ok(response);
    }

    /**
     * Returns the service's boolean as a bare body, not wrapped in JResponse, with status 200
     * whether it is true or false.
     */
    @PutMapping("/update_theme")
    public ResponseEntity<Boolean> updateTheme(@RequestParam("id") Long id, @RequestParam("themeBlack") boolean themeBlack) {
        log.info("Updating user preferences theme black: {}", themeBlack);
        boolean updateOk = userPreferencesService.updateTheme(id, themeBlack);
        return ResponseEntity.ok(updateOk);
    }

    /**
     * An unknown id still yields 200, with null data and no error message.
     */
    @PostMapping(value = "/read")
    public ResponseEntity<JResponse<JUserPreferencesDto>> readById (@RequestParam(value = "id") Long id) {
        log.info("Searching user preferences by id.");
        JResponse<JUserPreferencesDto> response = new JResponse<JUserPreferencesDto>();
        Optional<JUserPreferences> userPreferences = userPreferencesService.readById(id);
        if (userPreferences.isPresent()) {
            JUserPreferencesDto userPreferencesDto = userPreferencesToDto(userPreferences.get());
            response.setData(userPreferencesDto);
        } else {
            response.setData(null);
        }
        return ResponseEntity.ok(response);
    }

    /**
     * Checks that the id exists before deleting and answers 400 with an error message when it does
     * not; on success it returns an empty envelope.
     */
    @DeleteMapping(value = "")
    public ResponseEntity<JResponse<String>> delete(@RequestParam(value = "id") Long id) {
        log.info("Removing user preferences by id: {}", id);
        JResponse<String> response = new JResponse<String>();
        Optional<JUserPreferences> userPreferences = userPreferencesService.readById(id);
        if (!userPreferences.isPresent()) {
            log.info("Invalid user preferences id: {}", id);
            response.getErrors().add("Invalid user preferences id: " + id);
            return ResponseEntity.badRequest().body(response);
        }
        userPreferencesService.delete(id);
        return ResponseEntity.ok(new JResponse<String>());
    }

    /**
     * Copies id, preferences text and theme flag one to one, so this and userPreferencesToDto must
     * be changed together when a field is added.
     */
    private JUserPreferences dtoToUserPreferences(JUserPreferencesDto userPreferencesDto) {
        JUserPreferences userPreferences = new JUserPreferences();
        userPreferences.setId(userPreferencesDto.getId());
        userPreferences.setAllPreferences(userPreferencesDto.getAllPreferences());
        userPreferences.setThemeBlack(userPreferencesDto.isThemeBlack());
        return userPreferences;
    }

    private JUserPreferencesDto userPreferencesToDto(JUserPreferences userPreferences) {
        JUserPreferencesDto userPreferencesDto = new JUserPreferencesDto();
        userPreferencesDto.setId(userPreferences.getId());
        userPreferencesDto.setAllPreferences(userPreferences.getAllPreferences());
        userPreferencesDto.setThemeBlack(userPreferences.isThemeBlack());
        return userPreferencesDto;
    }
}
