/*
 * Carries a company id and an integer oilQuality through plain getters and setters, with a fixed
 * serialVersionUID for Java serialization.
 */
package com.dorrafen.dallevio;

import java.io.Serializable;

/**
 * Value object for IDallevioService.setGasStation. An unset oilQuality stays 0.
 */
public class IGasStationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long companyId;
	private int oilQuality;
	
	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	public int getOilQuality() {
		return oilQuality;
	}
	public void setOilQuality(int oilQuality) {
		this.oilQuality = oilQuality;
	}

}
