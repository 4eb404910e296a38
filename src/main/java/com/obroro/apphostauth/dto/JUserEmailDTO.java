/*
 * An immutable holder of name, username and email, set once in the constructor. With no setters, a
 * serializer can read it but cannot fill it through accessors.
 */
package com.obroro.apphostauth.dto;

/**
 * A module admin to be mailed.
 */
public class JUserEmailDTO {

    private final String name;
    private final String username;
    private final String email;

    public JUserEmailDTO(String name, String username, String email) {
        this.name = name;
        this.username = username;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }
}
