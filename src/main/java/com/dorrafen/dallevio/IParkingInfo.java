/*
 * Carries one company's parking data: per-use, tiered and monthly prices, capacity and slot
 * counts, further int fields and a free-text price description. Every member is a plain getter or
 * setter, so any int left unset reads as 0 and priceDescription reads as null.
 */
package com.dorrafen.dallevio;

import java.io.Serializable;

public class IParkingInfo implements Serializable {
	/**
	 * Changing this value makes streams written with the old one fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private long companyId;
	/**
	 * Prices are plain ints, and the setters apply no unit, scale or range check.
	 */
	private int priceEveryTime;
	private int price1;
	private int price2;
	private int price12h;
	private int priceMore;
	private int monthPrice1;
	private int monthPrice2;
	private int monthPrice3;
	private int recommend;
	private int notAllowed;
	private int capacity;
	private int slots;
	private int inout;
	/**
	 * The only reference field, so this is the only getter that can return null.
	 */
	private String priceDescription;
	
	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public int getPrice1() {
		return price1;
	}
	public void setPrice1(int price1) {
		this.price1 = price1;
	}

	public int getPrice2() {
		return price2;
	}
	public void setPrice2(int price2) {
		this.price2 = price2;
	}
	
	public int getCapacity() {
		return capacity;
	}
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
	
	public void setInout(int inout) {
		this.inout = inout;
	}
	public int getInout() {
		return inout;
	}
	
	public void setPriceDescription(String priceDescription) {
		this.priceDescription = priceDescription;
	}
	public String getPriceDescription() {
		return priceDescription;
	}
	
	/**
	 * Accessors do not follow field order: getMonthPrice3 sits below the price12h and recommend
	 * pairs.
	 */
	public void setMonthPrice1(int monthPrice1) {
		this.monthPrice1 = monthPrice1;
	}
	public int getMonthPrice1() {
		return monthPrice1;
	}
	
	public void setMonthPrice2(int monthPrice2) {
		this.monthPrice2 = monthPrice2;
	}
	public int getMonthPrice2() {
		return monthPrice2;
	}
	
	public void setMonthPrice3(int monthPrice3) {
		this.monthPrice3 = monthPrice3;
	}
	public int getPrice12h() {
		return price12h;
	}
	public void setPrice12h(int price12h) {
		this.price12h = price12h;
	}
	public int getPriceEveryTime() {
		return priceEveryTime;
	}
	public void setPriceEveryTime(int priceEveryTime) {
		this.priceEveryTime = priceEveryTime;
	}
	public int getRecommend() {
		return recommend;
	}
	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
	public int getNotAllowed() {
		return notAllowed;
	}
	public void setNotAllowed(int notAllowed) {
		this.notAllowed = notAllowed;
	}
	public int getMonthPrice3() {
		return monthPrice3;
	}
	public int getPriceMore() {
		return priceMore;
	}
	public void setPriceMore(int priceMore) {
		this.priceMore = priceMore;
	}
	public int getSlots() {
		return slots;
	}
	public void setSlots(int slots) {
		this.slots = slots;
	}
	

}
