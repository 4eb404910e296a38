/*
 * Lets privileged users read and change the SMTP settings and send a test mail. Every recognised
 * setting is persisted through the property service. Host, port, username and password are also
 * pushed into the live mail sender, so later mails use them without a restart. The test mail's
 * subject carries the configured host alias, or the license serial key when no alias is set.
 */
package com.obroro.apphostauth.api.v1;

import com.obroro.apphostauth.entity.EPropertyName;
import com.obroro.apphostauth.entity.JProperty;
import com.obroro.apphostauth.service.JEmailService;
import com.obroro.apphostauth.service.JLicenseAuthService;
import com.obroro.apphostauth.service.JPropertyService;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>JSMTPController class.</p>
 */
@RestController
@RequestMapping("/api/v1/smtp")
public class JSMTPController {

    private Logger log = LoggerFactory.getLogger(JSMTPController.class);
    @Autowired
    private JPropertyService propertyService;
    @Autowired
    private JEmailService emailService;

    @Autowired
    private JavaMailSender emailSender;
    
    @Autowired
    JLicenseAuthService licenseService;

    /**
     * <p>getSmtpSettings.</p>
     *
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @GetMapping
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity<Map<String, String>> getSmtpSettings() {
        return ResponseEntity.ok(propertyService.getAllProperties());
    }

    /**
     * <p>updateSmtpSettings.</p>
     *
     * @param properties a {@link java.util.Map} object.
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @PutMapping
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity<Map<String, String>> updateSmtpSettings(@RequestBody(required = true) Map<String, String> properties) {
        // The cast requires the injected sender to be a JavaMailSenderImpl, otherwise a
        // ClassCastException is thrown.
        JavaMailSenderImpl ms = (JavaMailSenderImpl) this.emailSender;
        // an empty port stands for the default one; any other value must be a number
        if (properties.entrySet().stream().anyMatch(e -> "SMTP_PORT".equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().matches("[0-9]*"))) {
            // Validation runs before any entry is stored, so a port such as "25a" rejects the
            // whole request with nothing saved, while "587" and "" pass.
            return new ResponseEntity(HttpStatus.BAD_REQUEST);
        }
        properties.forEach((k, v) -> {
            // Keys are upper-cased before lookup, so "smtp_host" matches; keys for which getEnum
            // returns null are skipped without error.
            EPropertyName name = EPropertyName.getEnum(k.toUpperCase());
            if (name != null) {
                // A null or empty value is stored as "".
                String value = v != null && !v.isEmpty() ? v : "";
                propertyService.upsert(JProperty.of(name, value));
                switch (k.toUpperCase()) {
                    case "SMTP_HOST":
                        // The sender receives the raw value, which may be null, while the stored
                        // value for null is "".
                        if ((ms.getHost() == null) || !ms.getHost().equals(v)) {
                            ms.setHost(v);
                        }
                        break;
                    case "SMTP_PORT":
                        // The port comes back from the property service after the upsert, not from
                        // the raw string, so the sender gets whatever number it derives from the
                        // stored value, including for "".
                        if (ms.getPort() != propertyService.getSMTPPort()) {
                            ms.setPort(propertyService.getSMTPPort());
                        }
                        break;
                    case "SMTP_USERNAME":
                        if ((ms.getUsername() == null) || !ms.getUsername().equals(v)) {
                            ms.setUsername(v);
                        }
                        break;
                    case "SMTP_PASSWORD":
                        if ((ms.getPassword() == null) || !ms.getPassword().equals(v)) {
                            ms.setPassword(v);
                        }
                        break;
                }
            }
        });
        // The response lists all stored properties, not only the ones sent.
        return ResponseEntity.ok(propertyService.getAllProperties());
    }

    @PostMapping("/test-email")
    @Secured({"ROLE_ROOT", "ROLE_ADMIN", "ROLE_ADVANCED"})
    public ResponseEntity sendTestMail(@RequestBody(required = true) String email) {
        try {
            // The raw request body is the recipient address. With alias "Lobby" the subject is
            // "[IpHost Lobby] Teste"; with no alias the serial key takes its place. The body text
            // ends with the current date. Any sending failure is logged and answered with 400.
            emailService.sendSimpleMessage(email, String.format("[IpHost %s] Teste",propertyService.getIpHostAlias()!=null && !propertyService.getIpHostAlias().isEmpty()? propertyService.getIpHostAlias() : licenseService.getSerialKey()),
                    "Essa é uma mensagem de teste. " + new Date());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception e) {
            log.error("", e);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }

    }

}
