/*
 * STAND-IN for the maker's licence client: every check is refused, as no licence server is
 * reachable here. getSerial computes an identifier of this machine.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.entity.JLicense;
import com.obroro.licensesclient.exception.JLicenseFailureException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class JLicenseService {

    private final String application;

    JLicenseService(String application) {
        this.application = application;
    }

    /**
     * Derived from the machine id (or, without one, the host name and hardware addresses) and the
     * application name.
     */
    public String getSerial() {
        StringBuilder machine = new StringBuilder(application);
        try {
            machine.append(new String(Files.readAllBytes(Paths.get("/etc/machine-id")), StandardCharsets.UTF_8).trim());
        } catch (Exception noMachineId) {
            try {
                machine.append(InetAddress.getLocalHost().getHostName());
                for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (nic.getHardwareAddress() != null) {
                        machine.append(new String(nic.getHardwareAddress(), StandardCharsets.ISO_8859_1));
                    }
                }
            } catch (Exception ignored) {
                // what was gathered so far still names this machine
            }
        }
        return UUID.nameUUIDFromBytes(machine.toString().getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
    }

    public JLicense checkLicense(String product) throws JLicenseFailureException {
        throw new JLicenseFailureException(new JErrorResponse(
                "Licença do produto " + product + " recusada: servidor de licenças indisponível (serial " + getSerial() + ")"));
    }

    /**
     * Checks now and then every hour on a daemon thread, reporting each outcome to its callback.
     */
    public void scheduleVerification(String product, Consumer<JLicense> onSuccess, Consumer<JErrorResponse> onFailure) {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "license-verification");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleAtFixedRate(() -> {
            try {
                onSuccess.accept(checkLicense(product));
            } catch (JLicenseFailureException ex) {
                onFailure.accept(ex.getReason());
            }
        }, 0, 1, TimeUnit.HOURS);
    }
}
