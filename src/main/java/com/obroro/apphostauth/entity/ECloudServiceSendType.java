/*
 * Selects the HTTP method the cloud-service controller uses: POST, PUT or DELETE.
 */
package com.obroro.apphostauth.entity;

public enum ECloudServiceSendType {
    CREATE,
    UPDATE,
    DELETE;
}
