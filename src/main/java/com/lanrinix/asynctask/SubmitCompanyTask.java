/*
 * Submits company data to the service under a progress dialog, choosing by action among
 * whole-record creation, single-field updates and image uploads. The caller sets the fields and
 * the action before execute. id is either set with setId for updates or filled by addCompany for
 * creations. doInBackground leaves id and failed behind for onPostExecute to choose between
 * success and failure. Update branches also delete the matching cached company or parking entry
 * through AppCacheUtil. Images are shrunk, written to a private temp file and sent in chunks.
 */
package com.lanrinix.asynctask;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;
import com.dorrafen.dallevio.ICarWashInfo;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IGasStationInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.utils.AppCacheUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class SubmitCompanyTask extends LanrinixTask {
	String action;

	/**
	 * Filled by the caller; addCompany sends it for creations, and updates read the name, address
	 * and position from it.
	 */
	public ICompanyInfo companyInfo = new ICompanyInfo();
	public IGasStationInfo gasStation = new IGasStationInfo();
	public ICarWashInfo carWash = new ICarWashInfo();
	
	public byte[] logo = null;
	long id = 0;

	public List<Uri> imageList;
	public int price1;
	public int price2;
	public int priceMore;
	public int inout;
	public int capacity;
	public String priceDescription;
	public String busyTime;
	public String invalidTime;
	/**
	 * Read at indexes 0, 1 and 2, so it needs at least three entries whenever parking prices are
	 * sent.
	 */
	public int[] monthPrice;
	public int price12h;
	public int priceEveryTime;
	public int notAllowed;
	public int recommend;
	
	public SubmitCompanyTask(LanrinixBase activity) {
		super(activity);
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * Returns true only when the picture was decoded, recompressed and then either sent in full or
	 * found empty; any exception gives false. The image is registered under the task's id field.
	 */
	public boolean uploadImage(long companyId, Uri uri) {
		ContentResolver cr = act.getActivity().getContentResolver();
		boolean ok = false;
		InputStream in = null;
		FileOutputStream os = null;
		try {
			// 直接采用缩小的方法来取，实际上也就是在减少像素，所以，略。
			in = cr.openInputStream(uri);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the sample rate can be chosen without
			// decoding any pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			
			// 生成小图片
			int rate = 1;
			// Width decides the sample rate: up to 500 keeps 1, 600 gives 2, 1000 gives 3, and
			// from 1200 on it is width/400, so 2000 gives 5.
			if ( o.outWidth > 500 ) {
				if ( o.outWidth < 800 )
					rate = 2;
				else if ( o.outWidth < 1200)
					rate = 3;
				else
					rate = o.outWidth / 400;
			}
			
			o.inJustDecodeBounds = false;
			o.inSampleSize = rate;
			in = cr.openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, o);
			in.close();
			
			// Every image uses the same private file name and each call overwrites it, so calls
			// cannot overlap.
			os = act.getActivity().openFileOutput("tmp.jpg", Context.MODE_PRIVATE);
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);
			os.flush();
			os.close();
			
			bmp.recycle();
			
			ok = true;
		} catch(Exception e) {
		} finally {
			try { if ( in != null ) in.close(); if ( os != null ) os.close(); } catch(Exception e) {}
		}

		FileInputStream fin = null;
		try {
			if ( ok ) {
				fin = act.getActivity().openFileInput("tmp.jpg");
				if ( fin == null )
					return false;
				
				// The file is read in 5 KB chunks. The first chunk creates the image record and
				// returns its id, and later chunks are appended to it, so a 12 KB file goes as 5,
				// 5 and 2 KB.
				byte[] buf = new byte[1024 * 5];
				int cnt = fin.read(buf);
				if ( cnt > 0 ) {
					long imageId = ServiceManager.getDallevio().addCompanyImage(id, buf, cnt);
					// A zero id means no image record was created, so the rest of the file is not
					// sent.
					if ( imageId == 0 ) {
						return false;
					}
					
					cnt = fin.read(buf);
					while( cnt > 0 ) {
						ServiceManager.getDallevio().addImageData(imageId, buf, cnt);
						cnt = fin.read(buf);
					}
				}
				
				fin.close();
			}
		} catch(Exception e) {
			ok = false;
		} finally {
			try { if ( fin != null ) fin.close(); } catch(Exception e) {}
		}
		
		
		return ok;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgress("车生活","正在提交数据");
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		hideProgress();
		
		// Success needs a positive id and no failed image. id stays 0 when addCompany returned 0
		// or, for updates, when setId was never called.
		if ( id > 0L && !failed ) {
			showToast("提交信息成功" );
		} else {
			// Only image uploads set failed, so it separates picture errors from a missing id.
			errorMessage = failed ? "图片提交失败" : "提交信息失败，请检查网络连接";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
		}
	}

	/**
	 * Full parking creation: the company is added first, then parking prices, busy and invalid
	 * times and images, all keyed by the new id. A zero id stops the method before anything else
	 * is sent.
	 */
	void submitAll() {
		DT_AppData d = new DT_AppData(act.getActivity());
		// Needs a logged-in user; the stored user's id becomes the owner of the new company.
		companyInfo.setUserId(d.getLoginUser().getId());
		id = ServiceManager.getDallevio().addCompany(companyInfo, logo);
		if ( id == 0L )
			return;
		
		IParkingInfo p = new IParkingInfo();
		p.setCapacity(capacity);
		p.setCompanyId(id);
		p.setInout(inout);
		p.setPrice1(price1);
		p.setPriceMore(priceMore);
		p.setPrice2(price2);
		p.setPriceDescription(priceDescription);
		p.setMonthPrice1(monthPrice[0]);
		p.setMonthPrice2(monthPrice[1]);
		p.setMonthPrice3(monthPrice[2]);
		p.setPrice12h(price12h);
		p.setPriceEveryTime(priceEveryTime);
		p.setRecommend(recommend);
		p.setNotAllowed(notAllowed);
		
		ServiceManager.getDallevio().setParking(p);
		ServiceManager.getDallevio().setBusyTimeList(id, busyTime);
		ServiceManager.getDallevio().setInvalidTimeList(id, invalidTime);

		// imageList must not be null. One failed image marks the task failed, but the remaining
		// images are still tried.
		for(Uri bmp : imageList) {
			if ( !uploadImage(id, bmp) )
				failed = true;
		}
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		// Actions are compared ignoring case; any other value, including null, falls through to
		// submitAll.
		if ( "SubmitAddress".equalsIgnoreCase(action) ) {
			IDPoint p1 = new IDPoint();
			// Stored coordinates are degrees times one million and are converted back to degrees
			// here.
			p1.setLatitude(companyInfo.getLatitude() / 1E6);
			p1.setLongitude(companyInfo.getLongitude() / 1E6);
			new DT_AppData(act.getActivity());
			ServiceManager.getDallevio().updatePosition(id, p1, companyInfo.getAddress());
			AppCacheUtil.deleteCompany(id);
		} else if ( "SubmitBusyInvalidTime".equalsIgnoreCase(action)) {
			ServiceManager.getDallevio().setBusyTimeList(id, busyTime);
			ServiceManager.getDallevio().setInvalidTimeList(id, invalidTime);
			AppCacheUtil.deleteParking(id);
		} else if ( "SubmitName".equalsIgnoreCase(action)) {
			ServiceManager.getDallevio().updateCompanyName(id, companyInfo.getName());
			AppCacheUtil.deleteCompany(id);
		} else if ( "SubmitCarWash".equalsIgnoreCase(action)) {
			// Same creation steps as submitAll, but it sends car wash details instead of parking
			// data.
			DT_AppData d = new DT_AppData(act.getActivity());
			companyInfo.setUserId(d.getLoginUser().getId());
			id = ServiceManager.getDallevio().addCompany(companyInfo, logo);
			if ( id == 0L )
				return null;

			carWash.setCompanyId(id);	
			ServiceManager.getDallevio().setCarWash(carWash);
			for(Uri bmp : imageList) {
				if ( !uploadImage(id, bmp) )
					failed = true;
			}
			AppCacheUtil.deleteCompany(id);
			
		} else if ( "SubmitGasStation".equalsIgnoreCase(action)) {
			DT_AppData d = new DT_AppData(act.getActivity());
			companyInfo.setUserId(d.getLoginUser().getId());
			id = ServiceManager.getDallevio().addCompany(companyInfo, logo);
			if ( id == 0L )
				return null;
			
			gasStation.setCompanyId(id);	
			ServiceManager.getDallevio().setGasStation(gasStation);
			for(Uri bmp : imageList) {
				if ( !uploadImage(id, bmp) )
					failed = true;
			}
			AppCacheUtil.deleteCompany(id);
			
		} else if ( "SubmitPrice".equalsIgnoreCase(action)) {
			IParkingInfo p = new IParkingInfo();
			p.setCapacity(capacity);
			p.setCompanyId(id);
			p.setInout(inout);
			p.setPrice1(price1);
			p.setPriceMore(priceMore);
			p.setPrice2(price2);
			p.setPriceDescription(priceDescription);
			p.setMonthPrice1(monthPrice[0]);
			p.setMonthPrice2(monthPrice[1]);
			p.setMonthPrice3(monthPrice[2]);
			p.setPrice12h(price12h);
			p.setPriceEveryTime(priceEveryTime);
			p.setRecommend(recommend);
			p.setNotAllowed(notAllowed);
			
			ServiceManager.getDallevio().setParking(p);
			AppCacheUtil.deleteParking(id);
			
		} else if ( "SubmitImageList".equalsIgnoreCase(action)) {
			for(Uri bmp : imageList) {
				if ( !uploadImage(id, bmp) )
					failed = true;
			}
		} else
			submitAll();

		return null;
	}
}
