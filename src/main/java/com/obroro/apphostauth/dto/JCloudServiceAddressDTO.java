/*
 * A one-field bean holding the cloud-service host as plain text.
 */
package com.obroro.apphostauth.dto;

/**
 * The cloud-service address.
 */
public class JCloudServiceAddressDTO {

    private String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
