/*
 * Lists application modules, each tied to a fixed string ending in "Role" that callers read
 * through getName.
 */
package com.obroro.apphostauth.entity;

public enum EModule {
	GENERAL("generalRole"),
	FLUX_GENERAL("fluxGeneralRole"),
	ULTRA_REC("ultraRecRole"),
	VOICE_MAIL("voiceMailRole"),
	USER_MANAGER("userManagerRole"),
	PHONE_REPORT("phoneReportRole"),
	PHONE_ANALYTICS("phoneAnalyticsRole"),
	GUEST_CENTER("guestCenterRole"),
	PHONE_BOOK("phonebookRole"),
	CONTACT_MESSAGE("contactMessageRole"),
	FLUX_MANAGER("fluxManagerRole"),
	FLUX_LREC("fluxLrecRole"),
	FLUX_LCDR("fluxLcdrRole"),
	FLUX_ALARM("fluxAlarmRole"),
	FLUX_ANALYZER("fluxAnalyzerRole"),
	FLUX_DASHBOARD("fluxDashboardRole"),
	FLUX_FIREWALL("fluxFirewallRole"),
	FLUX_LICENSE("fluxLicenseRole"),
	FLUX_UPDATE("fluxUpdateRole"),
	FLUX_SETTINGS("fluxSettingsRole"),
	CALL_CENTER_AGENT("callCenterAgentRole"),
	CALL_CENTER_SUPERVISOR("callCenterSupervisorRole"),
	CONTACT_BOARD("contactBoardRole")
	;

	/**
	 * Held apart from the constant's own name(), e.g. PHONE_BOOK maps to "phonebookRole", not
	 * "phoneBookRole", so never derive one from the other.
	 */
	private final String name;

	private EModule(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
