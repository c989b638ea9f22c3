package com.dorrafen.dallevio;

import java.io.Serializable;

/**
 * Value object for IDallevioService.setCarWash. The fixed serialVersionUID lets older serialized
 * copies read back after fields are added. Unset prices read as 0.
 */
public class ICarWashInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long companyId;
	private int priceFastWash;
	private int priceCarefullWash;
	private int priceWax;
	
	public long getCompanyId() {
		return companyId;
	}
	
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public int getPriceFastWash() {
		return priceFastWash;
	}
	
	public void setPriceFastWash(int priceFastWash) {
		this.priceFastWash = priceFastWash;
	}

	public int getPriceCarefullWash() {
		return priceCarefullWash;
	}
	
	public void setPriceCarefullWash(int priceCarefullWash) {
		this.priceCarefullWash = priceCarefullWash;
	}

	public int getPriceWax() {
		return priceWax;
	}
	
	public void setPriceWax(int priceWax) {
		this.priceWax = priceWax;
	}

}
