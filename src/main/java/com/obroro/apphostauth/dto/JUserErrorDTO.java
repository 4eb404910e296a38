package com.obroro.apphostauth.dto;

/**
 * Why a user was refused, and the field that clashed.
 */
public class JUserErrorDTO {

    private String message;
    private String field;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
