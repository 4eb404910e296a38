/*
 * A user as the cloud service receives it, with setters only. Gson reads private fields directly,
 * so the JSON keys are these field names: phoneNumber, displayName and photoUrl where JUser has
 * phone, name and image.
 */
package com.obroro.apphostauth.entity;

/**
 * A user as the cloud service receives it; Gson sends these fields.
 */
public class JUserCloud {

    private Long id;
    private String email;
    private String password;
    private String phoneNumber;
    private String displayName;
    private String photoUrl;
    private String extension;
    private String tag;
    private String username;

    public void setId(Long id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
