/*
 * Carries the settings for importing users from a CSV file. These are a tag, a set of role names,
 * and one ERole value for each application module. It also holds the file name and an agent flag.
 * It is a plain mutable bean: a no-argument constructor plus a getter and setter for each field,
 * with no validation or defaults beyond Java's own.
 */
package com.obroro.apphostauth.dto;

import com.obroro.apphostauth.entity.ERole;

import java.util.Set;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;

public class JCsvImportDTO {

    /**
     * Free-text tag attached to the import.
     */
    private String tag;
    /**
     * Role names as plain strings; the getter returns this same set, not a copy, so changes made
     * by a caller are seen here.
     */
    private Set<String> userRole;
    @Enumerated(EnumType.STRING)
    private ERole generalRole;
    @Enumerated(EnumType.STRING)
    private ERole ultraRecRole;
    @Enumerated(EnumType.STRING)
    private ERole voiceMailRole;
    @Enumerated(EnumType.STRING)
    private ERole userManagerRole;
    @Enumerated(EnumType.STRING)
    private ERole phoneReportRole;
    @Enumerated(EnumType.STRING)
    private ERole phoneAnalyticsRole;
    @Enumerated(EnumType.STRING)
    private ERole guestCenterRole;
    @Enumerated(EnumType.STRING)
    private ERole phonebookRole;
    @Enumerated(EnumType.STRING)
    private ERole contactMessageRole;
    /**
     * The flux roles below follow the same pattern as the module roles above, one ERole per flux
     * area.
     */
    @Enumerated(EnumType.STRING)
    private ERole fluxManagerRole;
    @Enumerated(EnumType.STRING)
    private ERole callCenterAgentRole;
    @Enumerated(EnumType.STRING)
    private ERole callCenterSupervisorRole;
    @Enumerated(EnumType.STRING)
    private ERole fluxGeneralRole;
    @Enumerated(EnumType.STRING)
    private ERole fluxLrecRole;
    @Enumerated(EnumType.STRING)
    private ERole fluxLcdrRole;
    /**
     * Name of the imported file.
     */
    private String filename;
    /**
     * False until set, as for any boolean field.
     */
    private boolean isAgent;

    
    /**
     * Leaves every field null or false, so callers or a data binder must fill it through the
     * setters.
     */
    public JCsvImportDTO() {
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Set<String> getUserRole() {
        return userRole;
    }

    public void setUserRole(Set<String> userRole) {
        this.userRole = userRole;
    }

    public ERole getGeneralRole() {
        return generalRole;
    }

    public void setGeneralRole(ERole generalRole) {
        this.generalRole = generalRole;
    }

    public ERole getUltraRecRole() {
        return ultraRecRole;
    }

    public void setUltraRecRole(ERole ultraRecRole) {
        this.ultraRecRole = ultraRecRole;
    }

    public ERole getVoiceMailRole() {
        return voiceMailRole;
    }

    public void setVoiceMailRole(ERole voiceMailRole) {
        this.voiceMailRole = voiceMailRole;
    }

    public ERole getUserManagerRole() {
        return userManagerRole;
    }

    public void setUserManagerRole(ERole userManagerRole) {
        this.userManagerRole = userManagerRole;
    }

    public ERole getPhoneReportRole() {
        return phoneReportRole;
    }

    public void setPhoneReportRole(ERole phoneReportRole) {
        this.phoneReportRole = phoneReportRole;
    }

    public ERole getPhoneAnalyticsRole() {
        return phoneAnalyticsRole;
    }

    public void setPhoneAnalyticsRole(ERole phoneAnalyticsRole) {
        this.phoneAnalyticsRole = phoneAnalyticsRole;
    }

    public ERole getGuestCenterRole() {
        return guestCenterRole;
    }

    public void setGuestCenterRole(ERole guestCenterRole) {
        this.guestCenterRole = guestCenterRole;
    }

    public ERole getPhonebookRole() {
        return phonebookRole;
    }

    public void setPhonebookRole(ERole phonebookRole) {
        this.phonebookRole = phonebookRole;
    }

    public ERole getContactMessageRole() {
        return contactMessageRole;
    }

    public void setContactMessageRole(ERole contactMessageRole) {
        this.contactMessageRole = contactMessageRole;
    }

    public ERole getFluxManagerRole() {
        return fluxManagerRole;
    }

    public void setFluxManagerRole(ERole fluxManagerRole) {
        this.fluxManagerRole = fluxManagerRole;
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

    public ERole getFluxGeneralRole() {
        return fluxGeneralRole;
    }

    public void setFluxGeneralRole(ERole fluxGeneralRole) {
        this.fluxGeneralRole = fluxGeneralRole;
    }

    public ERole getFluxLrecRole() {
        return fluxLrecRole;
    }

    public void setFluxLrecRole(ERole fluxLrecRole) {
        this.fluxLrecRole = fluxLrecRole;
    }

    public ERole getFluxLcdrRole() {
        return fluxLcdrRole;
    }

    public void setFluxLcdrRole(ERole fluxLcdrRole) {
        this.fluxLcdrRole = fluxLcdrRole;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Named isIsAgent because the field itself starts with "is"; bean-style mappers such as
     * Jackson therefore see a property called isAgent, matching setIsAgent.
     */
    public boolean isIsAgent() {
        return isAgent;
    }

    public void setIsAgent(boolean isAgent) {
        this.isAgent = isAgent;
    }    
 
}
