package com.obroro.apphostauth.dto;

import io.swagger.annotations.ApiModelProperty;

import org.hibernate.validator.constraints.Length;

public class JUserPreferencesDto {

    @ApiModelProperty()
    private Long id;

    @Length(max = 2048, message = "All preferences must be contain a maximum of {max} characters.")
    private String allPreferences;

    private boolean themeBlack;

    // <editor-fold defaultstate="collapsed" desc="getter and setters">
    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the allPreferences
     */
    public String getAllPreferences() {
        return allPreferences;
    }

    /**
     * @param allPreferences the allPreferences to set
     */
    public void setAllPreferences(String allPreferences) {
        this.allPreferences = allPreferences;
    }

    /**
     * @return the themeBlack
     */
    public boolean isThemeBlack() {
        return themeBlack;
    }

    /**
     * @param themeBlack the themeBlack to set
     */
    public void setThemeBlack(boolean themeBlack) {
        this.themeBlack = themeBlack;
    }
    // </editor-fold>

    @Override
    public String toString() {
        return "JUserPreferencesDto{id="+ id +", allPreferences="+allPreferences+", themeBlack="+themeBlack+"}";
    }

}
