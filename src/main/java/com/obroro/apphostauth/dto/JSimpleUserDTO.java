/*
 * Filled by ModelMapper from a JUser in JTokenAuthenticationFilter.login, matching fields by name.
 */
package com.obroro.apphostauth.dto;

import com.obroro.apphostauth.entity.ERole;
import java.util.Set;

/**
 * What a token login and a token check tell of a user.
 */
public class JSimpleUserDTO {

    private Long id;
    private String name;
    private String username;
    private String email;
    /**
     * Only the global role set is carried; the per-module role columns of JUser have no field
     * here.
     */
    private Set<ERole> userRole;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Set<ERole> getUserRole() {
        return userRole;
    }

    public void setUserRole(Set<ERole> userRole) {
        this.userRole = userRole;
    }
}
