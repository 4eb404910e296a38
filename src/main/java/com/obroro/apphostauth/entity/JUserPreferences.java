/*
 * JPA entity storing one row per id in user_preferences: a dark-theme flag plus a free-form
 * preferences string.
 */
package com.obroro.apphostauth.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "user_preferences")
public class JUserPreferences implements Serializable {
	
	/**
	 * No generation strategy is declared, so the caller must set the id before saving.
	 */
	@Id
	private Long id;
	
    /**
     * Primitive, so a new instance starts as false.
     */
    @Column(name = "theme_black")
    private boolean themeBlack;
    
    /**
     * Column length is 2048; this class does not check the string's length, so longer values are
     * not caught here.
     */
    @Column(name = "all_preferences", length = 2048) 
    private String allPreferences;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

    public boolean isThemeBlack() {
        return themeBlack;
    }

    public void setThemeBlack(boolean themeBlack) {
        this.themeBlack = themeBlack;
    }

    public String getAllPreferences() {
		return allPreferences;
	}

	public void setAllPreferences(String allPreferences) {
		this.allPreferences = allPreferences;
	}

	@Override
    public String toString() {
	    final StringBuilder sb = new StringBuilder("JContactGroup{");
	    sb.append("id=").append(id);
	    sb.append(", allPreferences=").append(allPreferences);
	    sb.append(", themeBlack=").append(themeBlack);
	    sb.append('}');
	    return sb.toString();
    }
	
}
