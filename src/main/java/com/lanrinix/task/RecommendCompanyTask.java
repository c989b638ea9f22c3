/*
 * Asks the service for parkings recommended near a location and takes the first id. On success it
 * stores that id as the current parking, shows a toast and draws the drive route. When none is
 * found, the error dialog shows the city and coordinates and offers a retry or ignore.
 */
package com.lanrinix.task;

import android.widget.Toast;

import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.data.DT_AppData;
import com.dorrafen.dallevio.IDallevioService;
import com.dallevio.data.ILocation;

import java.util.List;

public class RecommendCompanyTask extends BaseTask {

	long companyId = 0;
	ILocation location = new ILocation();

	public void init(Act_RouteMap actMap, ILocation loc) {
		// Sets act directly instead of calling the base init.
		this.act = actMap;
		location.copyFrom(loc);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// 0 marks "not found": companyId keeps its initial value when the list is null or empty or
		// the call throws.
		if (companyId == 0) {
			errorMessage = "没找到合适的停车场，重试？\n" +
					"city:" + location.getCityId() +
					",lat:" + location.getLatitude() +
					",lng:" + location.getLongitude() ;
			showErrorAndRetryContinue(LanrinixConstants.CMD_RECOMMEND_PARKING);
		}
		else {
			DT_AppData d = new DT_AppData(act);
			d.setCurrentParking(companyId);
			Toast.makeText(act, "根据您当前的位置，为您找到了停车场", Toast.LENGTH_SHORT).show();
			act.showDriveRoute();
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			IDallevioService service = ServiceManager.getDallevio();
			// The service takes longitude before latitude.
			List<Long> cid = service.recommendCompany(location.getCityId(),
					location.getLongitude(), location.getLatitude());
			if ((cid != null) && (cid.size() > 0)) {
				companyId = cid.get(0);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
