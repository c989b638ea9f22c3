/*
 * A serializable record of one company, handled only through plain getters and setters with no
 * checks, defaults or derived values, so whatever a caller sets is kept exactly as given.
 */
package com.dorrafen.dallevio;

import java.io.Serializable;

/**
 * Value object exchanged through addCompany and getCompanyInfo. latitude and longitude are in
 * microdegrees (degrees * 1E6); coordinateInfo holds the map position as IDPoint text
 * "latitude,longitude" in degrees.
 */
public class ICompanyInfo implements Serializable {
	/**
	 * Java serialization compares this value with the stored one; changing a field's name or type
	 * while keeping 1 can make stored copies fail to read or lose that field.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String address;
	private int cityId;
	private int districtId;
	/**
	 * Boxed, so null can stand for a position that was not given; unboxing a null value into a
	 * long throws NullPointerException.
	 */
	private Long latitude;
	private Long longitude;
	private String coordinateInfo;
	private String logoUrl;
	private String telephone;
	private String specialty;
	/**
	 * Boxed like the coordinates and so may be null, unlike the long userId in IPostInfo.
	 */
	private Long userId;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getDistrictId() {
		return districtId;
	}
	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public Long getLatitude() {
		return latitude;
	}
	public void setLatitude(Long latitude) {
		this.latitude = latitude;
	}

	public Long getLongitude() {
		return longitude;
	}
	public void setLongitude(Long longitude) {
		this.longitude = longitude;
	}

	public String getCoordinateInfo() {
		return coordinateInfo;
	}
	public void setCoordinateInfo(String coordinateInfo) {
		this.coordinateInfo = coordinateInfo;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
