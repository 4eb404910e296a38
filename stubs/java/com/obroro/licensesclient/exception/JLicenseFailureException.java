/*
 * STAND-IN for the maker's licence client: thrown when a licence is refused.
 */
package com.obroro.licensesclient.exception;

import com.obroro.licensesclient.entity.JErrorResponse;

public class JLicenseFailureException extends Exception {

    private final JErrorResponse reason;

    public JLicenseFailureException(JErrorResponse reason) {
        super(reason.getDescription());
        this.reason = reason;
    }

    public JErrorResponse getReason() {
        return reason;
    }
}
