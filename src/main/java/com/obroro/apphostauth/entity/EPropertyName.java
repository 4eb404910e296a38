/*
 * Names the stored settings and gives each a string default, with numeric defaults such as "587"
 * kept as text.
 */
package com.obroro.apphostauth.entity;

import java.util.stream.Stream;

public enum EPropertyName {
	SMTP_HOST(""),
	SMTP_PORT("587"),
	SMTP_USERNAME(""),
	SMTP_PASSWORD(""),
	PASSWORD_RECOVERY_EMAIL(""),
	HTTPS("false"),
	JKS_PASSWORD(""),
	LICENSES("0"), 
	LICENSES_KEY(""),
	IPHOST_ALIAS("")
	;

	private final String defaultValue;

	EPropertyName(final String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	/**
	 * Exact, case-sensitive match on the constant name: "SMTP_PORT" finds SMTP_PORT, while
	 * "smtp_port" or null gives null.
	 */
	public static EPropertyName getEnum(final String valueName) {
	    return Stream.of(values()).filter(value -> value.name().equals(valueName)).findAny().orElse(null);
	}
}
