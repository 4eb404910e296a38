/*
 * A JPA entity for one user in table users. Its global role set lives in side table users_role,
 * joined by user_id and loaded with the user, and each module has its own ERole column that starts
 * at ROLE_NO_ACCESS. The no-argument constructor keeps those defaults, while the four-argument one
 * raises the set and every module column to ROLE_ROOT. containsRole and isAdmin read only the
 * global set, and JTokenAuthenticationFilter turns its names into authorities. getTagAsList splits
 * the single tag string on commas.
 */
package com.obroro.apphostauth.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * A user of every module. The unique constraints are named after their columns, so a duplicate
 * key message tells which field clashed. Module roles are stored as ERole names.
 */
@Entity
@Table(name = "users", uniqueConstraints = {
    @UniqueConstraint(name = "uk_users_username", columnNames = "username"),
    @UniqueConstraint(name = "uk_users_email", columnNames = "email"),
    @UniqueConstraint(name = "uk_users_phone", columnNames = "phone")})
public class JUser {

    // IDENTITY lets the database assign the key on insert, so a new JUser has a null id until
    // saved; JTokenAuthenticationFilter treats a null id as no sign-in.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    // Only username is declared not-null; email and phone may stay null though they are also
    // unique.
    @Column(nullable = false)
    private String username;
    private String email;
    // JSimpleUserDTO has no field with this name, so the token login answer built from a JUser
    // leaves it out.
    private String password;
    private String phone;
    private String image;
    private String extension;
    // Several tag names in one column, separated by commas, for example "sales,night".
    private String tag;
    // Boxed, so it can hold null if set that way, though every new object starts at false.
    private Boolean isAgent = false;

    // EAGER loads the roles together with the user, so reading them later needs no open
    // persistence session.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "users_role", joinColumns = @JoinColumn(name = "user_id"))
    @Enumerated(EnumType.STRING)
    @Column(name = "role")
    private Set<ERole> userRole = new HashSet<>();

    // Each module role is stored as the constant's name, and every one starts at ROLE_NO_ACCESS; a
    // row loaded from the database overwrites these starting values.
    @Enumerated(EnumType.STRING)
    private ERole generalRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole ultraRecRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole voiceMailRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole userManagerRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole phoneReportRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole phoneAnalyticsRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole guestCenterRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole phonebookRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole contactMessageRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole fluxManagerRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole callCenterAgentRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole callCenterSupervisorRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole fluxGeneralRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole fluxLrecRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole fluxLcdrRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole fluxSettingsRole = ERole.ROLE_NO_ACCESS;
    @Enumerated(EnumType.STRING)
    private ERole contactBoardRole = ERole.ROLE_NO_ACCESS;

    // Needed by JPA and by Jackson, which create the object and then fill it. userRole starts as
    // an empty set and every module role as ROLE_NO_ACCESS.
    public JUser() {
    }

    /**
     * Gives ROLE_ROOT in userRole and in every module role, as the built-in admin needs.
     */
    public JUser(String name, String username, String email, String password) {
        this.name = name;
        this.username = username;
        this.email = email;
        this.password = password;
        // The set starts empty, so after this line userRole is exactly {ROLE_ROOT}.
        this.userRole.add(ERole.ROLE_ROOT);
        this.generalRole = ERole.ROLE_ROOT;
        this.ultraRecRole = ERole.ROLE_ROOT;
        this.voiceMailRole = ERole.ROLE_ROOT;
        this.userManagerRole = ERole.ROLE_ROOT;
        this.phoneReportRole = ERole.ROLE_ROOT;
        this.phoneAnalyticsRole = ERole.ROLE_ROOT;
        this.guestCenterRole = ERole.ROLE_ROOT;
        this.phonebookRole = ERole.ROLE_ROOT;
        this.contactMessageRole = ERole.ROLE_ROOT;
        this.fluxManagerRole = ERole.ROLE_ROOT;
        this.callCenterAgentRole = ERole.ROLE_ROOT;
        this.callCenterSupervisorRole = ERole.ROLE_ROOT;
        this.fluxGeneralRole = ERole.ROLE_ROOT;
        this.fluxLrecRole = ERole.ROLE_ROOT;
        this.fluxLcdrRole = ERole.ROLE_ROOT;
        this.fluxSettingsRole = ERole.ROLE_ROOT;
        this.contactBoardRole = ERole.ROLE_ROOT;
    }

    /**
     * The comma-separated tag as a list; empty when there is no tag.
     */
    public List<String> getTagAsList() {
        // String.split keeps empty parts between commas and drops trailing ones: "a,,b" gives
        // ["a", "", "b"] and "a,b," gives ["a", "b"]. Spaces are not trimmed. Copying into a new
        // ArrayList makes the result growable, unlike the fixed-size Arrays.asList.
        return tag == null || tag.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(tag.split(",")));
    }

    // A null set, which setUserRole(null) can leave, reads as having no roles instead of throwing.
    public boolean containsRole(ERole role) {
        return userRole != null && userRole.contains(role);
    }

    // Only the global set counts, so ROLE_ROOT held in a module column alone does not make an
    // admin here.
    public boolean isAdmin() {
        return containsRole(ERole.ROLE_ROOT) || containsRole(ERole.ROLE_ADMIN);
    }

    // <editor-fold defaultstate="collapsed" desc="getter and setters">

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Boolean getIsAgent() {
        return isAgent;
    }

    public void setIsAgent(Boolean isAgent) {
        this.isAgent = isAgent;
    }

    // Returns the live set, so a caller that adds to it changes this user's roles.
    public Set<ERole> getUserRole() {
        return userRole;
    }

    // Replaces the set reference itself; after null, containsRole and isAdmin both answer false.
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

    public ERole getFluxSettingsRole() {
        return fluxSettingsRole;
    }

    public void setFluxSettingsRole(ERole fluxSettingsRole) {
        this.fluxSettingsRole = fluxSettingsRole;
    }

    public ERole getContactBoardRole() {
        return contactBoardRole;
    }

    public void setContactBoardRole(ERole contactBoardRole) {
        this.contactBoardRole = contactBoardRole;
    }
    // </editor-fold>

    @Override
    public String toString() {
        // Leaves out password, email, phone, tag and roles, so a logged JUser shows only these
        // identity fields.
        return "JUser{id=" + id + ", username=" + username + ", name=" + name + ", extension=" + extension + "}";
    }
}
