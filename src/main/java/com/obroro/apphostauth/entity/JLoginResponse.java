/*
 * Pairs a user DTO with a token; the constructor wraps the raw token string in a new JToken, while
 * setToken replaces the wrapper itself.
 */
package com.obroro.apphostauth.entity;

import com.obroro.apphostauth.dto.JSimpleUserDTO;

public class JLoginResponse {
	private JSimpleUserDTO user;
	private JToken token;
	
	public JLoginResponse(JSimpleUserDTO user, String token) {
		this.user = user;
		this.token = new JToken(token);
	}

	public JSimpleUserDTO getUser() {
		return user;
	}

	public void setUser(JSimpleUserDTO user) {
		this.user = user;
	}

	public void setToken(JToken token) {
		this.token = token;
	}

	public JToken getToken() {
		return token;
	}
}
