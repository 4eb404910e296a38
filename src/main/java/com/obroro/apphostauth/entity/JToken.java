/*
 * Holds one token string; the no-argument constructor leaves it null and nothing sets it later.
 */
package com.obroro.apphostauth.entity;

public class JToken {
    private String secret;
    
    public JToken() {
        // default constructor
    }

    public JToken(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }
}
