/*
 * STAND-IN for the maker's licence client (com.obroro.licensesclient), which no registry serves.
 * It stands for a licence server and therefore always refuses; it grants nothing.
 */
package com.obroro.licensesclient;

public class JLicenseAPI {

    public JLicenseService getLicenseService(String application) {
        return new JLicenseService(application);
    }
}
