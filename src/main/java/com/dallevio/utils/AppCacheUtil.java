/*
 * Stores and fetches company and parking objects in the shared BT_lruCacheMap app-config store,
 * under keys made of a type prefix and a numeric id.
 */
package com.dallevio.utils;

import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;

public class AppCacheUtil {
	static BT_lruCacheMap cache = BT_lruCacheMap.getInstance();

	public static ICompanyInfo getCompany(long id) {
		String key = "company_" + id;
		// The stored Object is cast, so a key holding another type throws ClassCastException.
		return (ICompanyInfo) cache.getAppCfg(key);
	}

	public static void putCompany(ICompanyInfo company) {
		String key = "company_" + company.getId();
		cache.putAppCfg(key, company);
	}
	public static void deleteCompany(long id) {
		String key = "company_" + id;
		cache.removeAppCfg(key);
	}
	public static IParkingInfo getParkingInfo(long id) {
		String key = "parking_" + id;
		return (IParkingInfo) cache.getAppCfg(key);
	}
	public static void putParking(IParkingInfo  parking) {
		// Parking entries are keyed by company id, so getParkingInfo and deleteParking expect that
		// id.
		String key = "parking_" + parking.getCompanyId();
		cache.putAppCfg(key, parking);
	}
	public static void deleteParking(long id) {
		String key = "parking_" + id;
		cache.removeAppCfg(key);
	}
}
