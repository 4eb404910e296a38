/*
 * Lets root, admin and advanced users read and change the cloud service address. Each call creates
 * its own property-file service: GET reads the cs.addr key, and PUT saves the new host and then
 * asks the user service to create the cloud service entity. Any exception is logged through
 * java.util.logging and answered with 400.
 */
package com.obroro.apphostauth.api.v1;

import com.obroro.apphostauth.dto.JCloudServiceAddressDTO;
import com.obroro.apphostauth.service.JHttpsPropertyFileService;
import com.obroro.apphostauth.service.JUserService;

import java.util.Properties;
import java.util.logging.Level;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/cloudservice")
public class JCloudServiceController {

    private static final Logger log = LoggerFactory.getLogger(JCloudServiceController.class);
    @Autowired
    private JUserService userService;


    /**
     * <p>getAddress.</p>
     *
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @GetMapping
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity<JCloudServiceAddressDTO> getAddress() {
        try {
            log.info("Searching Database Address");
            JHttpsPropertyFileService propertyFileService = new JHttpsPropertyFileService();
            Properties props = propertyFileService.loadProps();
            JCloudServiceAddressDTO csAddress = new JCloudServiceAddressDTO();
            // A missing cs.addr key gives a DTO with a null host, still returned with 200.
            csAddress.setHost(props.getProperty("cs.addr"));
            return ResponseEntity.ok(csAddress);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JCloudServiceController.class.getName()).log(Level.SEVERE, null, ex);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * <p>updateAddress.</p>
     *
     * @param address a {@link com.obroro.apphostauth.dto.JCloudServiceAddressDTO} object.
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @PutMapping
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity updateAddress(@Valid @RequestBody JCloudServiceAddressDTO address) {
        try {
            JHttpsPropertyFileService propertyFileService = new JHttpsPropertyFileService();
            // The host is saved before createCloudServiceEntity runs; if saving throws, no entity
            // is created and the caller gets 400.
            propertyFileService.saveCloudServiceAddress(address.getHost());
            userService.createCloudServiceEntity();
            log.info("Updating Cloud Service Address");
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JCloudServiceController.class.getName()).log(Level.SEVERE, null, ex);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }
}
