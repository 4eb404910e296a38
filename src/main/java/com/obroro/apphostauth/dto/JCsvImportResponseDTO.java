/*
 * Result of a CSV user import, holding the users that were processed successfully and those that
 * failed.
 */
package com.obroro.apphostauth.dto;

import com.obroro.apphostauth.entity.JUser;

import java.util.List;

public class JCsvImportResponseDTO {

    /**
     * Package-private fields; the list-taking constructor and the setters store the given lists as
     * they are, and the no-argument constructor leaves both lists null.
     */
    List<JUser> successList;
    List<JUser> failList;

    public JCsvImportResponseDTO() {

    }

    public JCsvImportResponseDTO(List<JUser> successList, List<JUser> failList) {
        this.successList = successList;
        this.failList = failList;
    }

    // <editor-fold defaultstate="collapsed" desc="getter and setters">
    public List<JUser> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<JUser> successList) {
        this.successList = successList;
    }

    public List<JUser> getFailList() {
        return failList;
    }

    public void setFailList(List<JUser> failList) {
        this.failList = failList;
    }

    // </editor-fold>
    
}
