/*
 * Adds a per-id cache in front of another IDallevioService held in srv. getCompanyInfo and
 * getParkingInfo first look each requested id up in AppCacheUtil. They send only the misses to srv
 * in one batch call, store what comes back in the cache, and then rebuild the list in the caller's
 * order. All other methods forward their arguments unchanged to srv and return its result. In this
 * class srv is set only by the constructor.
 */
package com.lanrinix;

import com.dorrafen.dallevio.ICarWashInfo;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IGasStationInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dorrafen.dallevio.IPostInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dallevio.data.IDPoint;
import com.dallevio.data.IUserInfo;
import com.dallevio.utils.AppCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps another IDallevioService. Only getCompanyInfo and getParkingInfo use AppCacheUtil; every
 * other method passes straight through to srv.
 */
public class DallevioServiceCacheImpl implements IDallevioService {

	/**
	 * Receives every forwarded call and every batch of cache misses; if it is null, any call that
	 * reaches srv throws.
	 */
	IDallevioService srv = null;
	
	DallevioServiceCacheImpl(IDallevioService srv){
		this.srv = srv;
	}
	
	@Override
	public List<Long> findCompany(long cityId, double longitude, double latitude, String filter, int startIndex,
			int count) {
		return srv.findCompany(cityId, longitude, latitude, filter, startIndex, count);
	}

	@Override
	public List<ICompanyInfo> getCompanyInfo(List<Long> cid) {
		// Null or empty input returns a new empty list without touching the cache or srv.
		if (cid == null || cid.size() == 0)
			return new ArrayList<ICompanyInfo>();

		int cnt = cid.size();
		ArrayList<ICompanyInfo> tmpList = new ArrayList<ICompanyInfo>(cnt);
		ArrayList<Long> idList = new ArrayList<Long>(cnt);
		int i;

		// Splits the ids: cache hits go straight into tmpList, and misses are queued in idList for
		// one batched call. Example: cid [5, 3, 9] with only 3 cached gives tmpList [3] and idList
		// [5, 9].
		for (i = 0; i < cid.size(); i++) {
			Long id = cid.get(i);

			ICompanyInfo ci = AppCacheUtil.getCompany(id);
			if (ci != null) {
				tmpList.add(ci);
			} else
				idList.add(id);
		}

		if (!idList.isEmpty()) {
			// If srv throws, the exception is printed and swallowed. The result then holds only
			// the cached entries, and the missed ids do not appear in it.
			try {
				List<ICompanyInfo> cl = srv.getCompanyInfo(idList);
				// Each fetched company is cached, so a later call for the same id is answered
				// without srv.
				for (ICompanyInfo c : cl)
					AppCacheUtil.putCompany(c);
				tmpList.addAll(cl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// change the order to what we want
		ArrayList<ICompanyInfo> resList = new ArrayList<ICompanyInfo>(cnt);
		// Rebuilds the result in cid order by searching tmpList once for each id, so the cost
		// grows with the product of both sizes. Ids with no match are dropped, and a repeated id
		// yields the same entry again. Continuing the example, srv returning [9, 5] makes tmpList
		// [3, 9, 5] and the result [5, 3, 9].
		for (i = 0; i < cid.size(); i++) {
			int j;
			ICompanyInfo ci = null;
			for (j = 0; j < tmpList.size(); j++)
				if (tmpList.get(j) != null && tmpList.get(j).getId() == cid.get(i).longValue()) {
					ci = tmpList.get(j);
					break;
				}
			if (ci != null)
				resList.add(ci);
		}

		return resList;
	}

	@Override
	public long getCityId(String cityName) {
		return srv.getCityId(cityName);
	}

	@Override
	public long addCompany(ICompanyInfo c, byte[] arr) {
		return srv.addCompany(c, arr);
	}

	@Override
	public boolean setParking(IParkingInfo p) {
		return srv.setParking(p);
	}

	@Override
	public long addCompanyPost(long userId, long companyId, String postContent) {
		return srv.addCompanyPost(userId, companyId, postContent);
	}

	@Override
	public List<Long> getCompanyPost(long companyId, int start, int count) {
		return srv.getCompanyPost(companyId, start, count);
	}

	@Override
	public List<IPostInfo> getPostInfo(List<Long> postId) {
		return srv.getPostInfo(postId);
	}

	@Override
	public List<IParkingInfo> getParkingInfo(List<Long> cid) {
		// Follows the same cache-then-batch steps as getCompanyInfo, using the parking cache and
		// putParking.
		if (cid == null || cid.size() == 0)
			return new ArrayList<IParkingInfo>();

		int cnt = cid.size();
		ArrayList<IParkingInfo> tmpList = new ArrayList<IParkingInfo>(cnt);
		ArrayList<Long> idList = new ArrayList<Long>(cnt);
		int i;

		for (i = 0; i < cid.size(); i++) {
			Long id = cid.get(i);

			IParkingInfo ci = AppCacheUtil.getParkingInfo(id);
			if (ci != null) {
				tmpList.add(ci);
			} else
				idList.add(id);
		}

		if (!idList.isEmpty()) {
			try {
				List<IParkingInfo> cl = srv.getParkingInfo(idList);
				for (IParkingInfo c : cl)
					AppCacheUtil.putParking(c);
				tmpList.addAll(cl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// change the order to what we want
		ArrayList<IParkingInfo> resList = new ArrayList<IParkingInfo>(cnt);
		for (i = 0; i < cid.size(); i++) {
			int j;
			IParkingInfo ci = null;
			for (j = 0; j < tmpList.size(); j++)
				if (tmpList.get(j) != null && tmpList.get(j).getCompanyId() == cid.get(i).longValue()) {
					ci = tmpList.get(j);
					break;
				}
			if (ci != null)
				resList.add(ci);
		}

		return resList;
	}

	@Override
	public String getInvalidTimeList(long companyId) {
		return srv.getInvalidTimeList(companyId);
	}

	@Override
	public boolean setInvalidTimeList(long id, String invalidTime) {
		return	srv.setInvalidTimeList(id, invalidTime);
	}

	@Override
	public String getBusyTimeList(long companyId) {
		return srv.getBusyTimeList(companyId);
	}

	@Override
	public boolean setBusyTimeList(long companyId, String busyTime) {
		return srv.setBusyTimeList(companyId, busyTime);
	}

	@Override
	public String loginUser(String userName, String password) {
		return srv.loginUser(userName, password);
	}

	@Override
	public String registerUser(String userName, String password) {
		return srv.registerUser(userName, password);
	}

	@Override
	public long addCompanyImage(long id, byte[] arr, int cnt) {
		return srv.addCompanyImage(id, arr, cnt);
	}

	@Override
	public boolean addImageData(long imageId, byte[] arr, int cnt) {
		return srv.addImageData(imageId, arr, cnt);
	}

	@Override
	public List<Long> getCompanyImage(long parkingId) {
		return srv.getCompanyImage(parkingId);
	}

	@Override
	public boolean updatePosition(long id, IDPoint selectedLocation, String address) {
		return srv.updatePosition(id, selectedLocation, address);
	}

	@Override
	public void updateCompanyName(long id, String companyName) {
		srv.updateCompanyName(id, companyName);
	}

	@Override
	public IDPoint mars2gps(IDPoint mars) {
		return srv.mars2gps(mars);
	}

	@Override
	public IDPoint gps2mars(IDPoint gps) {
		return srv.gps2mars(gps);
	}

	@Override
	public List<Long> recommendCompany(long cityId, double longitude, double latitude) {
		return srv.recommendCompany(cityId, longitude, latitude);
	}

	@Override
	public List<String> getCityArea(long cityId) {
		return srv.getCityArea(cityId);
	}
	
	@Override	
	public List<IUserInfo> getUserInfo(List<Long> userId){
		return srv.getUserInfo(userId);
	}

	@Override
	public String getMobileCheck(String mobile) {
		return srv.getMobileCheck(mobile);
	}

	@Override
	public boolean setCarWash(ICarWashInfo p) {
		return srv.setCarWash(p);
	}

	@Override
	public boolean setGasStation(IGasStationInfo p) {
		return srv.setGasStation(p);
	}
}
