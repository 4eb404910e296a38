/*
 * A bean of host and port, both strings, so the port is kept as sent and no numeric check happens
 * here.
 */
package com.obroro.apphostauth.dto;

/**
 * The database address.
 */
public class JDatabaseAddressDTO {

    private String host;
    private String port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
