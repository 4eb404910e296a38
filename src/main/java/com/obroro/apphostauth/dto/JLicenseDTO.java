/*
 * Holds license counts for reporting: total, used and available.
 */
package com.obroro.apphostauth.dto;

public class JLicenseDTO {

    /**
     * All three counts start at zero rather than null. Available is set on its own and is never
     * worked out from total and used.
     */
    private Long totalLicenses = 0L;
    private Long usedLicenses = 0L;
    private Long availableLicenses = 0L;

    public Long getTotalLicenses() {
        return totalLicenses;
    }

    public void setTotalLicenses(Long totalLicenses) {
        this.totalLicenses = totalLicenses;
    }

    public Long getUsedLicenses() {
        return usedLicenses;
    }

    public void setUsedLicenses(Long usedLicenses) {
        this.usedLicenses = usedLicenses;
    }

    public Long getAvailableLicenses() {
        return availableLicenses;
    }

    public void setAvailableLicenses(Long availableLicenses) {
        this.availableLicenses = availableLicenses;
    }

}
