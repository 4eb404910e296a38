package com.obroro.apphostauth.entity;

import java.util.List;

public class JCloudServiceEntity {
    private String domain;
    private String domainId;
    private List<JUserCloud> users;

    /**
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain the domain to set
     */
    public void setDomain(String domain) {
        // Setting the domain always recomputes domainId, so the two stay in step. There is no
        // public setter for domainId.
        this.domain = domain;
        setDomainId(domain);
    }
    
    /**
     * @return the domainId
     */
    public String getDomainId() {
        return domainId;
    }

    /**
     * @param completeDomain the complete domain the domainId is derived from
     */
    private void setDomainId(String completeDomain) {
        // remove initials if exists
        int index = completeDomain.indexOf("://");
        if (index != -1){
            completeDomain = completeDomain.substring(index+"://".length());
        }
        
        index = completeDomain.indexOf('.');
        if (index != -1){
            completeDomain = completeDomain.substring(0, index);
        }

        this.domainId = completeDomain;
    }

    /**
     * @return the listUserCloud
     */
    public List<JUserCloud> getListUserCloud() {
        return users;
    }

    /**
     * @param listUserCloud the listUserCloud to set
     */
    public void setListUserCloud(List<JUserCloud> listUserCloud) {
        this.users = listUserCloud;
    }

    @Override
    public String toString() {
        return "{" +
                "domain=" + domain +
                ", domainId=" + domainId +
                ", users=" + users +
                '}';
    }
    
}
