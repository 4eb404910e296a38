/*
 * Starts the Spring Boot service after pointing the database at the host and port read from a
 * properties file, passed in as system properties. If startup fails because the remote database
 * cannot be reached, it records an error and retries once against localhost:3306. Once the context
 * is up, run creates the admin account if it is missing and then checks the license. It stores the
 * serial key, the license and any failure reason in the shared license-auth service, which a
 * scheduled verification keeps updating.
 */
package com.obroro.apphostauth;

import com.google.common.base.Throwables;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JHttpsPropertyFileService;
import com.obroro.apphostauth.service.JLicenseAuthService;
import com.obroro.apphostauth.service.JUserService;
import com.obroro.licensesclient.JLicenseAPI;
import com.obroro.licensesclient.JLicenseService;
import com.obroro.licensesclient.entity.JLicense;
import com.obroro.licensesclient.exception.JLicenseFailureException;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class AppHostAuthApplication implements CommandLineRunner {

    private static Logger log = Logger.getLogger(AppHostAuthApplication.class);
    @Autowired
    private JUserService userService;
    @Autowired
    private JLicenseAuthService licService;
    @Value("${admin.password}")
    private String adminPassword;

    /**
     * <p>main.</p>
     *
     * @param args an array of {@link java.lang.String} objects.
     */
    public static void main(String[] args) {

        // Declared outside the try so the catch block below can still use it to record the
        // database error.
        JHttpsPropertyFileService service = new JHttpsPropertyFileService();
        try {
            //setting the db
            Properties props = service.loadProps();
            // These are set before SpringApplication.run so the ${db.addr} and ${db.port}
            // placeholders resolve to the file's values. A missing key gives a null value, which
            // System.setProperty rejects with NullPointerException. The catch then leaves the
            // configured defaults in place.
            System.setProperty("db.addr", props.getProperty("db.addr"));
            System.setProperty("db.port", props.getProperty("db.port"));
        } catch (Exception ex) {
            log.info("Falha ao abrir arquivo. Usando configurações default", ex);
        }
        try {
            SpringApplication.run(AppHostAuthApplication.class, args);
        } catch (Exception e) {
            if (e instanceof BeanCreationException) {
                // Only a BeanCreationException whose message or stack trace mentions a failed JDBC
                // connection or a refused connection leads to a second run. Other bean failures
                // only switch the properties to localhost:3306 without restarting.
                if (!e.getLocalizedMessage().contains("Unable to obtain Jdbc connection from DataSource") && !Throwables.getStackTraceAsString(e).contains("Connection refused")) {
                    log.error(e);
                    System.setProperty("db.addr", "localhost");
                    System.setProperty("db.port", "3306");
                } else {
                    // remote database unreachable: record the error and retry on the local database
                    service.saveDatabaseError("Não foi possível acessar o banco de dados remoto, sendo assim, o acesso esta em localhost:3306.\nVerifique a conexão com o \"Banco de dados\" remoto e reinicie o serviço do autenticador de usuários");
                    log.error(e);
                    System.setProperty("db.addr", "localhost");
                    System.setProperty("db.port", "3306");
                    // The retry has no try of its own, so a failure here propagates out of main.
                    SpringApplication.run(AppHostAuthApplication.class, args);
                }
            }
            // Reached for every caught exception, including after a successful retry.
            log.error(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run(String... args) throws Exception {
        // The lookup by username keeps restarts from creating a second admin; the password comes
        // from admin.password.
        JUser u = userService.findByUsername("admin");
        if (u == null) {
            userService.save(new JUser("Administrador", "admin", "admin@vendor.example", adminPassword), true);
            log.info("Usuário admin criado");
        }

        // The serial key is stored before the check, so it is available even when checkLicense
        // throws.
        JLicenseAPI licenceApi = new JLicenseAPI();
        JLicenseService licenseService = licenceApi.getLicenseService("com.obroro.apphostauth");
        String serialKey = licenceApi.getLicenseService("com.obroro.apphostauth").getSerial();
        licService.setSerialKey(serialKey);
        log.warn(serialKey);
        try {
            JLicense checkLicense = licenseService.checkLicense("00009");
            licService.setLic(checkLicense);
        } catch (JLicenseFailureException ex) {
            // On failure the previously stored license is left as it was; only the reason is set.
            licService.setLicError(ex.getReason());
            log.error(ex);
        }
        // The success callback clears the error before storing the license, and the failure
        // callback clears the license before storing the reason. A later result therefore replaces
        // whatever the previous check left.
        licenseService.scheduleVerification("00009",
                (JLicense lic) -> {
                    licService.setLicError(null);
                    licService.setLic(lic);
                    log.debug(lic);
                },
                (r) -> {
                    licService.setLic(null);
                    licService.setLicError(r);
                    log.error(r);
                }
        );
    }

}
