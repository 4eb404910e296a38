/*
 * A plain bean for listing call-center users: identity fields plus the two call-center ERole
 * values, each with a getter and setter for mappers and JSON.
 */
package com.obroro.apphostauth.dto;

import com.obroro.apphostauth.entity.ERole;

/**
 * A call-center user with its two call-center roles.
 */
public class JCallCenterUserDTO {

    private Long id;
    private String name;
    private String username;
    private String extension;
    /**
     * Both role fields use the same type and names as JUser's callCenterAgentRole and
     * callCenterSupervisorRole, so a copy by field name lines up. Null means unset here, unlike
     * JUser, which defaults to ROLE_NO_ACCESS.
     */
    private ERole callCenterAgentRole;
    private ERole callCenterSupervisorRole;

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

    public ERole getCallCenterAgentRole() {
        return callCenterAgentRole;
    }

    public void setCallCenterAgentRole(ERole callCenterAgentRole) {
        this.callCenterAgentRole = callCenterAgentRole;
    }

    public ERole getCallCenterSupervisorRole() {
        return callCenterSupervisorRole;
    }

    public void setCallCenterSupervisorRole(ERole callCenterSupervisorRole) {
        this.callCenterSupervisorRole = callCenterSupervisorRole;
    }
}
