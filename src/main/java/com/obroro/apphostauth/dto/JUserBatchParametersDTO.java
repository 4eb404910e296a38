/*
 * A request body for a bulk user change: an optional tag, an optional role set and one optional
 * ERole per module. Every field is a reference type, so a field left out of the JSON arrives as
 * null, which the class contract reads as "keep". The bean has no behaviour of its own; whatever
 * applies it reads each getter and skips the nulls.
 */
package com.obroro.apphostauth.dto;

import com.obroro.apphostauth.entity.ERole;
import java.util.Set;

/**
 * What PATCH /api/v1/users applies to many users; a null field leaves that value as it is.
 */
public class JUserBatchParametersDTO {

    /**
     * Same shape as JUser.tag, one comma-separated string of tag names; for example "sales,night"
     * is what JUser.getTagAsList splits into two names.
     */
    private String tag;
    /**
     * A Set, so a role listed twice in the JSON array is kept once.
     */
    private Set<ERole> userRole;
    /**
     * From here on there is one ERole per module. ROLE_NO_ACCESS is a real value distinct from
     * null, so sending it withdraws access, while leaving the field out keeps the current role.
     */
    private ERole generalRole;
    private ERole ultraRecRole;
    private ERole voiceMailRole;
    private ERole userManagerRole;
    private ERole phoneReportRole;
    private ERole phoneAnalyticsRole;
    private ERole guestCenterRole;
    private ERole phonebookRole;
    private ERole contactMessageRole;
    private ERole fluxManagerRole;
    /**
     * The two call-center roles here match the pair carried by JCallCenterUserDTO.
     */
    private ERole callCenterAgentRole;
    private ERole callCenterSupervisorRole;
    private ERole fluxLRecRole;
    private ERole fluxLcdrRole;
    private ERole fluxSettingsRole;
    private ERole fluxGeneralRole;
    private ERole contactBoardRole;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Set<ERole> getUserRole() {
        return userRole;
    }

    public void setUserRole(Set<ERole> userRole) {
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

    public ERole getFluxLRecRole() {
        return fluxLRecRole;
    }

    public void setFluxLRecRole(ERole fluxLRecRole) {
        this.fluxLRecRole = fluxLRecRole;
    }

    public ERole getFluxLcdrRole() {
        return fluxLcdrRole;
    }

    public void setFluxLcdrRole(ERole fluxLcdrRole) {
        this.fluxLcdrRole = fluxLcdrRole;
    }

    public ERole getFluxSettingsRole() {
        return fluxSettingsRole;
    }

    public void setFluxSettingsRole(ERole fluxSettingsRole) {
        this.fluxSettingsRole = fluxSettingsRole;
    }

    public ERole getFluxGeneralRole() {
        return fluxGeneralRole;
    }

    public void setFluxGeneralRole(ERole fluxGeneralRole) {
        this.fluxGeneralRole = fluxGeneralRole;
    }

    public ERole getContactBoardRole() {
        return contactBoardRole;
    }

    public void setContactBoardRole(ERole contactBoardRole) {
        this.contactBoardRole = contactBoardRole;
    }
}
