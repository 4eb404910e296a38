package com.obroro.apphostauth.dto;

public class JBatchCallResponseDTO {
            
    private final int totalRecords;
    private int totalSuccesses = 0;

    public JBatchCallResponseDTO(int totalRecords) {
        this.totalRecords = totalRecords;
    }
    
    // <editor-fold defaultstate="collapsed" desc="getter and setters">
    /**
     * @return the totalRecords
     */
    public int getTotalRecords() {
        return totalRecords;
    }

    /**
     * @return the totalSuccesses
     */
    public int getTotalSuccesses() {
        return totalSuccesses;
    }

    /**
     * @param totalSuccesses the totalSuccesses to set
     */
    public void setTotalSuccesses(int totalSuccesses) {
        this.totalSuccesses = totalSuccesses;
    }
    
    // </editor-fold>
    
}
