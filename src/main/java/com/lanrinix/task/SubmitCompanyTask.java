/*
 * Sends a parking company's details, parking prices, busy and invalid time lists and photos to the
 * remote service reached through ServiceManager.getDallevio(). The caller fills the public fields,
 * calls setId and setAction, then runs the task. doInBackground picks one partial update by the
 * action string, or falls back to submitAll, which creates the company first and uses the id it
 * returns for every later call. uploadImage shrinks each picked image into the private file
 * tmp.jpg and sends it in 5 KB pieces. onPostExecute then reports success or failure from id and
 * errorMessage.
 */
package com.lanrinix.task;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.data.DT_AppData;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.utils.AppCacheUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class SubmitCompanyTask extends BaseTask{

	public  ICompanyInfo companyInfo = 	new ICompanyInfo();
	public 	int	capacity;	
	public	int	inout;	//0是内场 1是外场
	public	int	price1;	// 机动车单位小时停车费
	public	int	price2;	// 机动车单位天停车费
	public	String	priceDescription;	//价格描述
	/**
	 * Entries 0 to 2 become the three monthly prices, so the array needs at least three elements
	 * whenever submitAll or the SubmitPrice branch builds the parking info.
	 */
	public	int[]	monthPrice;	//包月价格
	public	int	price12h;	//12小时价格
	public	int	priceEveryTime;	//每次收费
	public	int	priceMore;	//超出部分加价
	public	int	recommend;	//推荐预留车位个数
	public	int	notAllowed;	//是否有禁停时间 prohibition 0都可以 1不可以
	
	public String busyTime;
	public String invalidTime;
	public List<Uri> imageList;
	/**
	 * Compared ignoring case in doInBackground; null or any unmatched value runs the full
	 * submitAll.
	 */
	String action;
	
	
	byte[] logo=null;
	
	/**
	 * Stays 0 until setId or a successful addCompany sets it; onPostExecute treats 0 or less as
	 * failure.
	 */
	long id=0;

	
	public void setId(long id){
		this.id=id;
	}
	public void setAction(String action){
		this.action=action;
	}

	// uploads to the company set by setId; the companyId argument is not used
	public boolean uploadImage(long companyId,Uri uri) {
		ContentResolver resolver = act.getContentResolver();
		boolean ok = false;
		InputStream stream = null;
		FileOutputStream fileout = null;
		try {
			stream = resolver.openInputStream(uri);
			// The first decode reads only the image bounds, without allocating pixels, to learn
			// the width. That pass consumes the stream, so it is closed and reopened for the real
			// decode.
			Options option = new Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, option);
			stream.close();
			// Sample size from width: 500 or less keeps 1, 640 gives 2, 1000 gives 3, and 2000
			// gives 2000 / 400 = 5.
			int rate = 1;
			if (option.outWidth > 500) {
				if (option.outWidth < 800)
					rate = 2;
				else if (option.outWidth < 1200)
					rate = 3;
				else
					rate = option.outWidth / 400;
			}
			// resample the bitmap
			option.inJustDecodeBounds = false;
			option.inSampleSize = rate;
			stream = resolver.openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(stream, null, option);
			stream.close();
			// Mode 0 writes a private file, and every call overwrites the same tmp.jpg at JPEG
			// quality 70; the upload below reads it back.
			fileout = act.openFileOutput("tmp.jpg", 0);
			bmp.compress(CompressFormat.JPEG, 70, fileout);
			fileout.flush();
			fileout.close();
			bmp.recycle();
			// Set only once tmp.jpg is fully written. Any decode or write error skips the upload
			// below and makes the method return false.
			ok = true;
		} catch (Exception e) {
		} finally {
			try { if (stream != null) stream.close(); if (fileout != null) fileout.close(); } catch (Exception e) {}
		}
		FileInputStream fileIn = null;
		try {
			if (ok) {
				long itemId=0;
				fileIn = this.act.openFileInput("tmp.jpg");
				if (fileIn == null)
					return false;
				// The first chunk creates the image record and returns its id, with 0 meaning
				// refusal; later chunks are appended to that id. A 12288-byte file goes up as 5120
				// bytes to addCompanyImage, then 5120 and 2048 bytes to addImageData. An empty
				// file sends nothing and still returns true.
				byte[] buf = new byte[5 * 1024];
				int nRead = fileIn.read(buf);
				if (nRead > 0) {
					itemId = ServiceManager.getDallevio().addCompanyImage(id, buf, nRead);
					if (itemId == 0) {
						return false;
					}
					nRead = fileIn.read(buf);
					while(nRead >0) {
						// Only an exception here turns ok false; the return value of addImageData
						// is not read.
						ServiceManager.getDallevio().addImageData(itemId, buf, nRead);
						nRead = fileIn.read(buf);
					}
				}
				fileIn.close();
			}
		} catch (Exception e) {
			ok = false;
		} finally {
			try { if (fileIn != null) fileIn.close(); } catch (Exception e) {}
		}

		// False when decoding failed or an upload call threw.
		return ok;
	}

    @Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgress("车生活", "正在提交数据");
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		hideProgress();

		// Success is judged from id, set by setId or by addCompany, and from the images sent; the
		// result argument is not used.
		if (id > 0 && errorMessage == null) {
			showToast("提交信息成功");	
		} else {
			// When id is positive, the image message set during upload is kept; otherwise a
			// network message replaces it.
			if (id <= 0)
				errorMessage = "提交信息失败，请检查网络连接";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
		}

	}
	
	/**
	 * Order matters: addCompany must come first, because the parking info, time lists and images
	 * all need the id it returns, and a 0 id stops here. The logged-in user must exist, since its
	 * id is read without a null check.
	 */
	void submitAll(){
		DT_AppData d = new DT_AppData(act);
		this.companyInfo.setUserId(d.getLoginUser().getId());
		
		id = ServiceManager.getDallevio().addCompany(companyInfo,logo);
		if (id == 0)
			return;
		
		IParkingInfo p =  new IParkingInfo();
		p.setCapacity(this.capacity);
		p.setCompanyId(id);
		p.setInout(this.inout);
		p.setPrice1(price1);
		p.setPriceMore(priceMore);
		p.setPrice2(price2);
		p.setPriceDescription(this.priceDescription);
		p.setMonthPrice1(monthPrice[0]);
		p.setMonthPrice2(monthPrice[1]);
		p.setMonthPrice3(monthPrice[2]);
		p.setPrice12h(price12h);
		p.setPriceEveryTime(priceEveryTime);
		p.setRecommend(this.recommend);
		p.setNotAllowed(this.notAllowed);
		ServiceManager.getDallevio().setParking(p);
		
		ServiceManager.getDallevio().setBusyTimeList(id, busyTime);
		ServiceManager.getDallevio().setInvalidTimeList(id, invalidTime);
		
		// A failed image only sets errorMessage; the loop goes on with the remaining images.
		for (Uri bmp: this.imageList)
			if (!uploadImage(id,bmp))
				errorMessage = "图片提交失败";
		
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		
		// The address, time-list, name and price branches each clear the cached company or parking
		// entry for id after their server call; the image branch and submitAll clear none.
		if("SubmitAddress".equalsIgnoreCase(action)){
			IDPoint p= new IDPoint();
			// Division by 1000000 scales the stored value, so a stored 31230000 is sent as 31.23.
			p.setLatitude((double)this.companyInfo.getLatitude()/1000000);
			p.setLongitude((double)this.companyInfo.getLongitude()/1000000);
			new DT_AppData(act);
			ServiceManager.getDallevio().updatePosition(id, p, companyInfo.getAddress());
			AppCacheUtil.deleteCompany(id);
		}
		else if("SubmitBusyInvalidTime".equalsIgnoreCase(action)){
			ServiceManager.getDallevio().setBusyTimeList(id, busyTime);
			ServiceManager.getDallevio().setInvalidTimeList(id, invalidTime);
			AppCacheUtil.deleteParking(id);
		}
		else if("SubmitName".equalsIgnoreCase(action)){
			ServiceManager.getDallevio().updateCompanyName(id, this.companyInfo.getName());
			AppCacheUtil.deleteCompany(id);
		}
		else if("SubmitPrice".equalsIgnoreCase(action)){
			IParkingInfo p =  new IParkingInfo();
			p.setCapacity(this.capacity);
			p.setCompanyId(id);
			p.setInout(this.inout);
			p.setPrice1(price1);
			p.setPriceMore(priceMore);
			p.setPrice2(price2);
			p.setPriceDescription(this.priceDescription);
			p.setMonthPrice1(monthPrice[0]);
			p.setMonthPrice2(monthPrice[1]);
			p.setMonthPrice3(monthPrice[2]);
			p.setPrice12h(price12h);
			p.setPriceEveryTime(priceEveryTime);
			p.setRecommend(this.recommend);
			p.setNotAllowed(this.notAllowed);
			ServiceManager.getDallevio().setParking(p);
			AppCacheUtil.deleteParking(id);
		}
		else if("SubmitImageList".equalsIgnoreCase(action)){
			for (Uri bmp: this.imageList)
				if (!uploadImage(id,bmp))
					errorMessage = "图片提交失败";
		}
		else{	
			submitAll();		
		}
		
		return null;
	}

}
