/*
 * A plain bean of four fields with a getter and setter each, filled and read through those
 * accessors by mappers and JSON serializers.
 */
package com.obroro.apphostauth.dto;

/**
 * An agent as the modules that list agents need it.
 */
public class JAgentUserDTO {

    /**
     * A Long rather than a long, so an unset id stays null.
     */
    private Long id;
    private String name;
    private String username;
    private String extension;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
