/*
 * Finds a parking company near the saved current location and makes it the current parking.
 * onPreExecute copies the stored location on the UI thread, and doInBackground asks the service
 * for candidate ids and the details of the first one. onPostExecute then either saves the id or
 * offers a retry dialog. companyId stays 0 when nothing is found or an exception is swallowed, and
 * that selects the retry branch.
 */
package com.lanrinix.asynctask;

import android.widget.Toast;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.location.LocationUtil;

import java.util.List;

public class RecommendCompanyTask extends LanrinixTask {
	public long companyId = 0;
	public IDPoint baiduPoint;
	public ICompanyInfo company;
	/**
	 * Copied from the stored location in onPreExecute, so the background thread works on a
	 * snapshot.
	 */
	ILocation location = new ILocation(); 	

	public RecommendCompanyTask(LanrinixBase activity) {
		super(activity);
	}
	
	public String getCommdName() {
		return "RecommendCompanyTask";
	}	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DT_AppData d = new DT_AppData(act.getActivity());
		location.copyFrom(d.getCurrentLocation());
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Zero means no result; the message adds the city id and coordinates that were searched.
		if ( companyId == 0 ) {
			errorMessage = "没找到合适的停车场，重试？" + "\ncity:"
					+ location.getCityId() + ",lat:"
					+ location.getLatitude() + ",lng:"
					+ location.getLongitude();
			showErrorAndRetryContinue(LanrinixConstants.CMD_RECOMMEND_PARKING);
		} else {
			DT_AppData d = new DT_AppData(act.getActivity());
			d.setCurrentParking(companyId);
			
			Toast.makeText(act.getActivity(),"根据您当前的位置，为您找到了停车场",Toast.LENGTH_SHORT).show();
            act.onCommandFinished(this);
        
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			IDallevioService service = ServiceManager.getDallevio();
			List<Long> cid = service.recommendCompany(location.getCityId(),location.getLongitude(),location.getLatitude());
			if ( cid != null && cid.size() > 0  ) {
				companyId = cid.get(0);
				
				// Details are fetched for the whole id list, but only the first entry is kept,
				// matching companyId.
				List<ICompanyInfo> cl = service.getCompanyInfo(cid);
				if ( cl != null && ! cl.isEmpty() ) { 
					company = cl.get(0);
					
					// Company coordinates are stored as degrees times one million; for example,
					// 39915000 becomes 39.915.
					IDPoint p = new IDPoint(company.getLatitude() / 1E6,
							company.getLongitude() / 1E6);
					baiduPoint = new IDPoint();
					// A false return leads to one more conversion attempt.
					if ( ! LocationUtil.adjustToBaidu(p, baiduPoint) ) {
						LocationUtil.adjustToBaidu(p, baiduPoint);
					}
				}
			}
		} catch ( Exception e) {
		}
		return null;
	}
}
