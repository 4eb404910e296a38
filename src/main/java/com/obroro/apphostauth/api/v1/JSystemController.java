/*
 * Reports whether the IpHost install directory exists, returns the application version, and lets
 * privileged users restart the service. The directory and version endpoints carry no @Secured
 * annotation and, through @CrossOrigin, accept calls from any origin.
 */
package com.obroro.apphostauth.api.v1;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>JSystemController class.</p>
 */
@RestController
@RequestMapping("/api/v1/system")
@CrossOrigin(origins = "*")
public class JSystemController {

    private static final Logger log = LoggerFactory.getLogger(JSystemController.class);
    @Value("${project.version}")
    private String projectVersion;
    @Value("${build.number}")
    private String buildNumber;

    /**
     * <p>isIpHost.</p>
     *
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @GetMapping("/iphost")
    public ResponseEntity<Boolean> isIpHost() {
        log.info("Searching ipHost directory");
        try {
            // Only a directory at this fixed path counts; a plain file there or no path at all
            // gives false.
            if (Files.isDirectory(Paths.get("/opt/obroro/iphost"))) {
                return ResponseEntity.ok(true);
            } else {
                return ResponseEntity.ok(false);
            }
        } catch (Exception ex) {
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * <p>getVersion.</p>
     *
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @GetMapping("/version")
    public ResponseEntity<String> getVersion() {
        try {

            log.info("Authenticator version:" + projectVersion + "." + buildNumber);
            // With project.version "2.1" and build.number "45" the response is "2.1.45".
            return ResponseEntity.ok(projectVersion + "." + buildNumber);
        } catch (Exception ex) {
            return ResponseEntity.ok("Erro ao buscar versão!");
        }
    }

    @PostMapping(value = {"/restart"})
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity restartApplication() throws IOException {
        String command = String.format("systemctl restart authenticator-api.service");
        log.info(command);
        // exec launches the command without waiting for it, so 200 means only that the process
        // started, not that the restart succeeded. An IOException from exec propagates to Spring.
        Runtime.getRuntime().exec(command);
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
