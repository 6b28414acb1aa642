package com.elnefen.android.alarm.bo;

/**
 * One weather alert: the kind of warning, the county it covers, its message and when it was
 * issued and expires.
 */
public class HB_Weather_Alert_Element {
	
	private String warningType;
	private String countyName;
	private String warningMessage;
	/**
	 * Issue and expiry times stay strings as received, so comparing or sorting them needs parsing
	 * first.
	 */
	private String issuedDate;
	private String expiryDate;
	
	public void setWarningType(String warningType) {
		this.warningType = warningType;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}

	public void setIssuedDate(String issuedDate) {
		this.issuedDate = issuedDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
}
