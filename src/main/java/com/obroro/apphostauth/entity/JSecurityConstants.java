/*
 * Shared string constants for the token endpoint path and the Authorization header carrying a
 * bearer token.
 */
package com.obroro.apphostauth.entity;

public final class JSecurityConstants {
	public static final String AUTH_URL = "/api/v1/token";
    public static final String TOKEN_PREFIX = "Bearer ";
    public static final String TOKEN_HEADER = "Authorization";
    public static final String JWT_SECRET = "JWT_SECRET_PLACEHOLDER";
}
