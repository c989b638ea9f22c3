/*
 * Fetches everything the parking detail screen shows for the current parking id into one
 * DT_ParkingData, behind a progress dialog. That covers company and parking info, up to 100 posts
 * with their authors, busy and invalid times, and images. Any exception leaves succeeded false,
 * and onPostExecute then offers a retry of CMD_SHOW_PARKINGDATA instead of refreshing the view.
 */
package com.lanrinix.task;

import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.view.Layout_BusyTimeItem;
import com.lanrinix.view.ParkingDetailView;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dorrafen.dallevio.IPostInfo;
import com.dallevio.data.IUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadParkingContentTask extends BaseTask {

	ParkingDetailView	view;
	DT_ParkingData	pd	= null;
	boolean							succeeded = false;

	/**
	 * Use this overload rather than the base init, because onPostExecute needs the detail view.
	 */
	public void init(Act_RouteMap actMap, ParkingDetailView v) {
		init(actMap);
		this.view = v;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgress("获取数据", "正在获取停车场信息");
	}

	@Override
	protected void onPostExecute(Integer result) {
		hideProgress();
		if (succeeded) {
			view.refreshData(pd);
		}
		else {
			showErrorAndRetry(LanrinixConstants.CMD_SHOW_PARKINGDATA);
		}
	}

	/**
	 * Turns a comma-separated list of "week|startMinute|endMinute" entries into one line per
	 * entry. For "2|480|600" it appends weekArray[1], then timeArray[8] and timeArray[10], because
	 * minutes are divided by 60 into hour indexes. Null or empty input returns a fixed
	 * placeholder, and a malformed entry throws, which fails the whole load.
	 */
	private static String formatTime(String busyTime) {

		if ((busyTime == null) || (busyTime.length() == 0)) {
			return "无";
		}
		StringBuilder sb = new StringBuilder();
		String[] bs = busyTime.split(",");
		for (String s : bs) {
			// Each entry is "week|startMinute|endMinute"
			String[] sa = s.split("\\|");
			int week = Integer.parseInt(sa[0]) - 1;
			int startTime = Integer.parseInt(sa[1]);
			int endTime = Integer.parseInt(sa[2]);
			sb.append(Layout_BusyTimeItem.weekArray[week]).append("  ");
			sb.append(Layout_BusyTimeItem.timeArray[startTime / 60]).append("-");
			sb.append(Layout_BusyTimeItem.timeArray[endTime / 60]).append("\n");
		}
		return sb.toString();
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			DT_AppData d = new DT_AppData(act);
			long parkingId = d.getCurrentParking();
			ICompanyInfo company = ServiceManager.getCompanyInfoById(parkingId);
			IParkingInfo parking = ServiceManager.getParkingInfoById(parkingId);
			// Posts are requested from offset 0 with a limit of 100.
			List<Long> pid = ServiceManager.getDallevio().getCompanyPost(parkingId, 0, 100);
			List<IPostInfo> remarkList =
					ServiceManager.getDallevio().getPostInfo(pid);
			String busyTime = ServiceManager.getDallevio().getBusyTimeList(parkingId);
			busyTime = formatTime(busyTime);
			String invalidTime = ServiceManager.getDallevio().getInvalidTimeList(parkingId);
			invalidTime = formatTime(invalidTime);
			List<Long> imageList = ServiceManager.getDallevio().getCompanyImage(parkingId);

			pd = new DT_ParkingData();
			pd.setBusyTime(busyTime);
			pd.setCompany(company);
			pd.setImageList(imageList);
			pd.setInvalidTime(invalidTime);
			pd.setParking(parking);
			pd.setRemarkList(remarkList);

			// Author ids come from the non-null posts, so user info can be fetched in one call and
			// looked up by id.
			if ((remarkList != null) && !remarkList.isEmpty()) {
				ArrayList<Long> uid = new ArrayList<Long>();
				for (IPostInfo pi : remarkList) {
					if (pi != null) {
						uid.add(pi.getUserId());
					}
				}
				if (!uid.isEmpty()) {
					List<IUserInfo> ul = ServiceManager.getDallevio().getUserInfo(uid);
					HashMap<Long, IUserInfo> map = new HashMap<Long, IUserInfo>();
					for (IUserInfo u : ul) {
						// A repeated author id just overwrites the same map entry.
						map.put(u.getId(), u);
					}
					pd.setUserInfoMap(map);
				}
			}
			// Set last, so a failure at any step above leaves the task reported as failed.
			succeeded = true;
		} catch (Exception e) {
		}
		return null;
	}
}
