/*
 * Defines the user access levels, each with a display label, and two filtered subsets of them.
 */
package com.obroro.apphostauth.entity;

import java.util.stream.Stream;

public enum ERole {
	ROLE_ROOT("Root"),
	ROLE_ADMIN("Administrador"),
	ROLE_ADVANCED("Avançado"),
	ROLE_NORMAL("Normal"),
	ROLE_BASIC("Básico"),
	ROLE_NO_ACCESS("Sem acesso");

	private String name;

	private ERole(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Every constant but ROLE_ROOT, in declaration order: ADMIN, ADVANCED, NORMAL, BASIC,
	 * NO_ACCESS.
	 */
	public static ERole[] getAvailableRoles() {
	    return Stream
	    	.of(values())
	    	.filter(role -> role != ROLE_ROOT)
	    	.toArray(ERole[]::new);
	}
	
	/**
	 * Yields ADVANCED, NORMAL, BASIC and NO_ACCESS; a new constant is included unless it is
	 * filtered here too.
	 */
	public static ERole[] getAvailableRolesForAdvanced() {
	    return Stream
	    	.of(values())
	    	.filter(role -> role != ROLE_ROOT) // not include root
	    	.filter(role -> role != ROLE_ADMIN) // not include admin
	    	.toArray(ERole[]::new);
	}
}
