/*
 * STAND-IN for the maker's licence client: why a licence was refused.
 */
package com.obroro.licensesclient.entity;

public class JErrorResponse {

    private final String description;

    public JErrorResponse(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
