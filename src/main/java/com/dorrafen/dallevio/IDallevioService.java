/*
 * Declares the operations of a remote service for companies, posts, users, cities and company
 * kinds such as parking, gas stations and car washes. Search methods such as findCompany,
 * getCompanyPost and recommendCompany return id lists, and the get*Info methods take such lists to
 * fetch full records.
 */
package com.dorrafen.dallevio;

import com.dallevio.data.IDPoint;
import com.dallevio.data.IUserInfo;

import java.util.List;

public interface IDallevioService {
	long addCompanyPost(long userId, long companyId, String content);
	long addCompanyImage(long companyId, byte[] imageData, int count);
	/**
	 * Takes longitude before latitude, the reverse of IDPoint's constructor order.
	 */
	List<Long> findCompany(long cityId, double longitude, double latitude, String filter, int start, int count);
	List<ICompanyInfo> getCompanyInfo(List<Long> idList);
	List<Long> getCompanyImage(long companyId);
	String getInvalidTimeList(long companyId);
	String getBusyTimeList(long companyId);
	List<Long> getCompanyPost(long companyId, int start, int count);
	List<IPostInfo> getPostInfo(List<Long> idList);
	String loginUser(String account, String password);
	List<IUserInfo> getUserInfo(List<Long> idList);
	boolean setInvalidTimeList(long companyId, String invalidList);
	boolean setBusyTimeList(long companyId, String busyList);
	void updateCompanyName(long companyId, String name);
	boolean updatePosition(long companyId, IDPoint position, String address);

	/**
	 * mars2gps and gps2mars each map one IDPoint to another of the same type.
	 */
	IDPoint mars2gps(IDPoint user);
	long getCityId(String city);
	List<String> getCityArea(long cityId);
	List<IParkingInfo> getParkingInfo(List<Long> idList);
	boolean setParking(IParkingInfo parkingInfo);
	String getMobileCheck(String mobile);
	String registerUser(String mobile, String password);
	boolean setGasStation(IGasStationInfo gasStation);
	boolean setCarWash(ICarWashInfo carwash);

	long addCompany(ICompanyInfo companyInfo, byte[] data);

	List<Long> recommendCompany(long cityId, double longitude, double latitude);

	boolean addImageData(long imageId, byte[] imageData, int count);
	
	IDPoint gps2mars(IDPoint point);
}
