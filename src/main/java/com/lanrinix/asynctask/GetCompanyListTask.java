/*
 * Loads one page of up to five nearby parking companies for a list view and stores where the next
 * page starts. init must run before execution, because canExecute and onPreExecute both use the
 * list view and status it supplies. The status object's doing flag is set during loading and
 * cleared in onPostExecute, which makes canExecute refuse overlapping requests. The background
 * step fetches ids, then parking and company records, and adds map-converted coordinates to each
 * company.
 */
package com.lanrinix.asynctask;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.activity.LanrinixStatus;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.lanrinix.view.CompanyListView;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.location.LocationUtil;

import java.util.List;

@SuppressLint({ "ParserError", "ParserError", "ParserError" })
public class GetCompanyListTask extends LanrinixTask {
	public TextView status = null;
	public List<ICompanyInfo> companyList=null;
	List<IParkingInfo> parkingList=null;
	CompanyListView listView;
	public int startIndex;
	boolean ended=false;
	boolean downloadOK=false;
	ILocation loc = new ILocation();	
	LanrinixStatus parkingStatus;
	String filter;
	LanrinixStatus ps;
	public boolean showProgressBox = false;
	
	public GetCompanyListTask(LanrinixBase act){
		super(act);
		try{
			ps = (LanrinixStatus)act;
		}catch(Exception ex){}
	}
	
	// The user location is copied into this task's own ILocation, so later changes to the caller's
	// object do not affect the city check in canExecute.
	public void init(String filterText,CompanyListView listView,ILocation userLocation,LanrinixStatus parkingStatus){		
		this.listView = listView;
		loc.copyFrom(userLocation);
		filter = filterText;
		this.parkingStatus = parkingStatus;
	}
	
	@Override
	public String getCommdName(){
		return "GetCompanyListTask";
	}	
	
	// Refuses to run, with a message, while another load is in progress, when no city id is known,
	// or once the list holds more than 900 items.
	@Override
	public boolean canExecute(){
		boolean executable=false;
		if (parkingStatus.getDoing())
		{
			errorMessage = "系统正在获取数据";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
		}else if (loc.getCityId() == 0)
		{
			errorMessage = "没有位置信息，请重新定位";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
		}	
		else if (listView.getItemCount()>900){
			errorMessage = "已经达到最大数量";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
		}else
			executable = true;
		return executable;		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (status!=null)status.setText("正在获取停车场数据...");
		if (showProgressBox)ps.showProgress(null, "正在加载数据...");
		// Calling showResult with empty data and ended false prepares the view before loading
		// starts.
		listView.showResult(null,null,false);
		parkingStatus.setDoing(true);
	    DT_ParkingListDataUtil d = new DT_ParkingListDataUtil(act.getActivity());
	    ICompanyInfo ic = new ICompanyInfo();
	    IParkingInfo ip = new IParkingInfo();
	    d.getLastCompanyInfo(ic, ip);
	 	// The next page starts at the stored list count, or one earlier when the last stored
	 	// company has id 0. For example, a count of 5 with such an entry gives 4, and an empty
	 	// list gives -1, which is clamped to 0.
	 	if (ic.getId()==0 ) startIndex = d.getCompanyListCount()-1;
	 	else startIndex = d.getCompanyListCount();
	 	if (startIndex<0)startIndex=0;
	}
			
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listView.showResult(companyList, parkingList, ended);
		DT_AppData d = new DT_AppData(act.getActivity());  
		d.setLong("company_list_loaded", 1);
		parkingStatus.setDoing(false);
		if (status!=null)status.setText(downloadOK?"成功获取数据":"获取数据失败");
		if (showProgressBox)ps.hideProgress();
		if (!downloadOK)
		{
			errorMessage = "获取数据失败，请检查网络连接";
			failed = true;
		}
		else if (this.startIndex == 0 && (companyList==null || companyList.size()==0))
		{
			errorMessage = "抱歉，非市中心区暂无数据。";
			d.setCurrentIndex(-1);
			d.setCurrentParking(0);
			failed = true;
		}
		act.onCommandFinished(this);
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try{
			IDallevioService service = ServiceManager.getDallevio();		
			DT_AppData d = new DT_AppData(act.getActivity());  
			ILocation l = d.getCurrentLocation();	
			int cnt = 5;		
			// The search uses the location stored in DT_AppData, not the copy kept in loc.
			List<Long> cid = service.findCompany(l.getCityId(), l.getLongitude(), l.getLatitude(), filter,startIndex, cnt);
			if (cid==null || cid.isEmpty())
			{
				ended=true;
			}
			// a trailing 0 id marks the end of the list
			else if (cid.get(cid.size()-1)==0){
			  cid.remove(cid.size()-1);
			  ended=true;
			}		
		    parkingList=service.getParkingInfo(cid);
		    companyList = service.getCompanyInfo(cid);
		    if (companyList!=null && companyList.size()>0){	    	
		    	for(ICompanyInfo ci : companyList){
		    		IDPoint baidu = new IDPoint();
		    		IDPoint gps = new IDPoint();
					// Stored coordinates are micro-degrees, so 39904200 becomes 39.9042 before
					// conversion.
					gps.setLatitude((double)ci.getLatitude().longValue()/1E6);
					gps.setLongitude((double)ci.getLongitude().longValue()/1E6);
	    			// If the first conversion reports failure, it is tried once more, and the
	    			// result is used either way.
	    			if (!LocationUtil.adjustToBaidu(gps, baidu))
	    			{
	    				LocationUtil.adjustToBaidu(gps, baidu);
	    			}
	    			ci.setCoordinateInfo(baidu.format());
		    	}
		    }
		    // Reached only when every call above finished without throwing; any exception leaves
		    // downloadOK false and is reported in onPostExecute.
		    downloadOK = true;
		}
		catch(Exception ex){
		}
		return null;
	}
}
