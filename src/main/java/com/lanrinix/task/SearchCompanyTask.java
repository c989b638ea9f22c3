/*
 * Loads the next page of parkings matching a filter into the parking list view. canExecute refuses
 * while another search is running, when the location has no city, or when the list already holds
 * more than 900 items. onPreExecute sets the activity's busy flag and derives the page offset from
 * the item count. doInBackground fetches up to 15 ids with their parking and company info and
 * converts each company's coordinates for display; onPostExecute passes the lists to the view and
 * clears the flag.
 */
package com.lanrinix.task;

import android.annotation.SuppressLint;

import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.ListView_ParkingLot;
import com.lanrinix.ServiceManager;
import com.lanrinix.data.DT_AppData;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.location.LocationUtil;

import java.util.List;

@SuppressLint({ "ParserError", "ParserError", "ParserError" })
public class SearchCompanyTask extends BaseTask {

	ListView_ParkingLot listView;
	String filter;
	int startIndex;

	List<ICompanyInfo> companyList = null;
	List<IParkingInfo> parkingList = null;
	boolean ended = false;
	boolean downloadOK = false;
	ILocation loc = new ILocation();

	public void init(Act_RouteMap actMap, String filter, ListView_ParkingLot listView, ILocation l) {
		init(actMap);
		this.listView = listView;
		loc.copyFrom(l);
		this.filter = filter;
	}

	@Override
	public boolean canExecute() {
		// The activity's doing flag is set in onPreExecute and cleared in onPostExecute, which
		// keeps two searches from overlapping.
		if (act.getDoing()) {
			errorMessage = "系统正在获取数据";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
			return false;
		}
		else if (loc.getCityId() == 0) {
			errorMessage = "没有位置信息，请重新定位";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
			return false;
		}
		else if (listView.getItemCount() > 900) {
			errorMessage = "已经达到最大数量";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
			return false;
		}
		return true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The view first receives null lists; the real results arrive in onPostExecute.
		listView.showResult(null, null, false);
		act.setDoing(true);
		// The offset is the item count minus one, floored at 0: with 16 items the next request
		// starts at 15, and with 0 or 1 items it starts at 0.
		startIndex = listView.getItemCount()-1 > 0 ? listView.getItemCount()-1 : 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// After a failure the lists may still be null and ended false; the view receives them as
		// they are.
		listView.showResult(companyList, parkingList, ended);
		act.setDoing(false);
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			IDallevioService service = ServiceManager.getDallevio();
			DT_AppData d = new DT_AppData(act);
			// The search uses the stored current location; the loc field set in init is only
			// checked in canExecute.
			ILocation l = d.getCurrentLocation();

			int cnt = 15;
			List<Long> cid = service.findCompany(l.getCityId(), l.getLongitude(), l.getLatitude(),
					filter, startIndex, cnt);

			if ((cid == null) || cid.isEmpty()) {
				ended = true;
			}
			// A trailing 0 id marks the end of the result list
			else if (cid.get(cid.size()-1) == 0) {
				// For example, ids [7, 9, 0] become [7, 9] and ended is set; a non-empty list
				// without the marker leaves ended false, so more pages may follow.
				cid.remove(cid.size()-1);
				ended = true;
			}

			parkingList = service.getParkingInfo(cid);
			companyList = service.getCompanyInfo(cid);

			if ((companyList != null) && (companyList.size()>0) ) {
				for (ICompanyInfo ci : companyList) {
					IDPoint baidu = new IDPoint();
					IDPoint gps = new IDPoint();
					// Coordinates are stored as integer microdegrees, so 39916000 becomes 39.916.
					gps.setLatitude(ci.getLatitude().longValue() / 1000000.0);
					gps.setLongitude(ci.getLongitude().longValue() / 1000000.0);
					// If the first conversion reports failure it is tried once more, and the baidu
					// point is formatted whatever the result.
					if (!LocationUtil.adjustToBaidu(gps, baidu)) {
						LocationUtil.adjustToBaidu(gps, baidu);
					}
					ci.setCoordinateInfo(baidu.format());
				}
			}
			downloadOK = true;
		} catch (Exception e) {
		}
		return null;
	}

}
