/*
 * Serves the database connection settings and the stored database error to root, admin and
 * advanced users. GET reports the db.addr and db.port values injected when the context started. An
 * address saved by PUT is therefore not shown there until the application starts again. PUT writes
 * the host and port through a per-call property-file service and clears the stored error. The
 * error endpoints read or delete the error that startup records when the remote database is
 * unreachable.
 */
package com.obroro.apphostauth.api.v1;

import com.google.gson.Gson;
import com.obroro.apphostauth.dto.JDatabaseAddressDTO;
import com.obroro.apphostauth.service.JHttpsPropertyFileService;

import java.util.Properties;
import java.util.logging.Level;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/database")
public class JDatabaseController {

    private static final Logger log = LoggerFactory.getLogger(JDatabaseController.class);
    /**
     * Resolved once at startup; after the fallback in the main method these hold localhost and
     * 3306.
     */
    @Value("${db.addr}")
    private String dbAddr;
    @Value("${db.port}")
    private String dbPort;

    /**
     * <p>getAddress.</p>
     *
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @GetMapping
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity<JDatabaseAddressDTO> getAddress() {
        try {
            log.info("Searching Database Address");
            JDatabaseAddressDTO dbAddress = new JDatabaseAddressDTO();
            dbAddress.setHost(dbAddr);
            dbAddress.setPort(dbPort);
            return ResponseEntity.ok(dbAddress);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDatabaseController.class.getName()).log(Level.SEVERE, null, ex);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * <p>updateAddress.</p>
     *
     * @param address a {@link com.obroro.apphostauth.dto.JDatabaseAddressDTO} object.
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @PutMapping
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity updateAddress(@Valid @RequestBody JDatabaseAddressDTO address) {
        try {
            JHttpsPropertyFileService propertyFileService = new JHttpsPropertyFileService();
            //setting the db
            boolean saveDatabaseAddress = propertyFileService.saveDatabaseAddress(address.getHost(), address.getPort());

            // A false result is reported as a port containing letters; the request gets 400 and
            // the stored error is kept.
            if (!saveDatabaseAddress) {
                log.error("Config database: Campo porta nao aceita letras!");
                // Gson parses the quoted JSON string literal into a plain Java String. The body is
                // therefore the text {"error": ...} sent as a string, not a nested object.
                return new ResponseEntity<Object>(new Gson().fromJson("\"{ \\\"error\\\": \\\"Campo porta nao aceita letras!\\\"}\"", String.class), HttpStatus.BAD_REQUEST);
            }
            // The error is cleared only after a successful save, so a rejected port leaves the
            // previous error visible.
            propertyFileService.deleteDatabaseError();

            log.info("Updating Database Address");
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDatabaseController.class.getName()).log(Level.SEVERE, null, ex);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * <p>getDatabaseError.</p>
     *
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @GetMapping("/error")
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity<Properties> getDatabaseError() {
        try {
            log.info("Searching DatabaseAddress");
            JHttpsPropertyFileService propertyFileService = new JHttpsPropertyFileService();
            // The error properties are returned as a key/value map; any failure while loading
            // gives 400.
            return ResponseEntity.ok(propertyFileService.loadPropsError());
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDatabaseController.class.getName()).log(Level.SEVERE, null, ex);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }
    
    /**
     * <p>removeDatabaseError.</p>
     *
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @DeleteMapping("/error")
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity removeDatabaseError() {
        try {
            log.info("Removing DatabaseAddress");
            JHttpsPropertyFileService propertyFileService = new JHttpsPropertyFileService();
            propertyFileService.deleteDatabaseError();
            // Success answers 204 with no body.
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDatabaseController.class.getName()).log(Level.SEVERE, null, ex);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }
}
