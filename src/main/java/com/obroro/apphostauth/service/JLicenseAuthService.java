/*
 * Spring bean holding license state in memory: a license and an error response for each of two
 * sources, plus a serial key. Nothing here loads, validates or persists them. The fields start
 * null and each setter changes only its own field, so setting a license does not clear a stored
 * error.
 */
package com.obroro.apphostauth.service;

import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.entity.JLicense;

import org.springframework.stereotype.Service;

@Service
public class JLicenseAuthService {
  private JLicense lic;
  private JLicense licClooudService;
  private JErrorResponse licError;
  private JErrorResponse licErrorCloudService;
  private String serialKey;

  public JLicense getLic() {
    return lic;
  }

  public void setLic(JLicense lic) {
    this.lic = lic;
  }

	public JLicense getLicClooudService() {
		return licClooudService;
	}

	public void setLicClooudService(JLicense licClooudService) {
		this.licClooudService = licClooudService;
	}

  public JErrorResponse getLicError() {
    return licError;
  }

  public void setLicError(JErrorResponse licError) {
    this.licError = licError;
  }

	public JErrorResponse getLicErrorCloudService() {
		return licErrorCloudService;
	}

	public void setLicErrorCloudService(JErrorResponse licErrorCloudService) {
		this.licErrorCloudService = licErrorCloudService;
	}

	public String getSerialKey() {
		return serialKey;
	}

	public void setSerialKey(String serialKey) {
		this.serialKey = serialKey;
	}
}
