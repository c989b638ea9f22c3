/*
 * Lets a logged-in user submit a new parking lot, or edit an existing one, through the remote
 * service reached via ServiceManager. onCreate wires the buttons. A chosen picture comes back
 * through onActivityResult and either becomes the logo bitmap or is added to the image list,
 * depending on the addToList flag set by the button that opened the picker. On submit, the form
 * fields are copied into a SubmitCompanyTask. Its action string selects, in doInBackground,
 * between a full add and one of several partial updates, and onPostExecute reports the outcome
 * from the task's id and failed fields. A positive editParking, from the intent or saved state,
 * switches the screen to edit mode through showEdit.
 */
package com.lanrinix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.view.Layout_BusyTimeItem;
import com.lanrinix.view.Layout_MonthPrice;
import com.lanrinix.view.Layout_ParkingImageList;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.utils.AppCacheUtil;
import com.dallevio.utils.BT_viewUtilities;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Act_Discovering extends BaseActivity {
	public Act_Discovering(){
		viewResourceId=R.layout.act_discovering;
	}
	
	/**
	 * True when the image picker was opened from the add-image-item button, so the returned
	 * picture goes into the image list; false means it replaces the logo. It is kept in the saved
	 * state because the result only arrives after the camera or gallery activity returns.
	 */
	boolean addToList=false;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back both in onRestoreInstanceState and in onCreate; only onCreate
		// reads edit_parking back.
		outState.putBoolean("addToList", addToList);
		EditText  txt=(EditText)findViewById(R.id.editAddress);
		if( txt!=null ){
			outState.putString("addressText", txt.getText().toString());
		}
		// photoUri must survive recreation: for a camera shot it is the only record of where the
		// picture was written.
		outState.putParcelable("imageCaptureUri", photoUri);
		outState.putLong("edit_parking", editParking);
		outState.putBoolean("saved_data", true);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		addToList=savedInstanceState.getBoolean("addToList");
		String addr=savedInstanceState.getString("addressText");
		// A missing key yields null, so the address field is cleared to an empty string instead.
		if( addr==null ) addr="";
		EditText  txt=(EditText)findViewById(R.id.editAddress);
		if( txt!=null )
			txt.setText(addr);
		photoUri=savedInstanceState.getParcelable("imageCaptureUri");		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		viewResourceId=R.layout.act_discovering;
		super.onCreate(savedInstanceState);
		
		// Restores the same values as onRestoreInstanceState, but here they are in place before
		// the edit-mode check at the end of onCreate, which needs editParking.
		if( savedInstanceState!=null ){
			addToList=savedInstanceState.getBoolean("addToList");
			String addr=savedInstanceState.getString("addressText");
			if( addr==null ) addr="";

			EditText  txt=(EditText)findViewById(R.id.editAddress);
			if( txt!=null )
				txt.setText(addr);
			photoUri=savedInstanceState.getParcelable("imageCaptureUri");
			
			editParking=savedInstanceState.getLong("edit_parking");
		}
		
		
		// One listener serves both image buttons; the id of the clicked view sets addToList before
		// the source dialog opens.
		OnClickListener acquireImage= new OnClickListener(){

			@Override
			public void onClick(View v) {
				if( v.getId()==R.id.btnAddImageItem )
					addToList=true;
				else
					addToList=false;
				// 弹出图片来源令选择框
				Context context= new ContextThemeWrapper(Act_Discovering.this, android.R.style.Theme_Light );
				String[] choices={"拍照", "相册" };
				ListAdapter adapter= new ArrayAdapter<String>( context,
						android.R.layout.simple_list_item_1,
						choices );
				AlertDialog.Builder builder = new AlertDialog.Builder(Act_Discovering.this);
				builder.setTitle("选择图片来源"); 
				builder.setCancelable(true);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// No item is preselected (-1). which is 0 for the first entry, the camera, and 1
				// for the gallery; choosing either dismisses the dialog first.
				builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch( which ){
						case 0:
							// The camera path writes into a new external MediaStore row, so it
							// only starts when external storage is mounted; otherwise a toast is
							// shown.
							if( Environment.getExternalStorageState().equals(
						                Environment.MEDIA_MOUNTED)){
								doTakePhoto();
								}else{
									showToast("没有SD卡");
								}
							break;
						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog=builder.create();
				dialog.show();
			}
		};
		
		//获取图片按钮
		Button btnAcquireImage=(Button)findViewById(R.id.btnAcquireImage);
		btnAcquireImage.setOnClickListener(acquireImage);
		
		//添加图片item按钮
		Button btnAddImageItem=(Button)findViewById(R.id.btnAddImageItem);
		btnAddImageItem.setOnClickListener(acquireImage);
		
		//提交信息按钮
		Button btnSubmit=(Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				onSubmitParking();
			}});
		//旋转图片按钮
		Button btnRotate=(Button)findViewById(R.id.btnRotateImage);
		btnRotate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				onRotateImage();
			}
		});
		//地图按钮
		Button btnMap=(Button)findViewById(R.id.btnSelectMap);
		btnMap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				// The current position is passed as lat/lng extras so the map opens there; the
				// chosen place comes back in onActivityResult under the select-position request
				// code.
				IDPoint p=new DT_AppData(Act_Discovering.this).getCurrentMarsPosition();
				i.putExtra("lat", p.getLatitude());
				i.putExtra("lng", p.getLongitude());
				i.setClass(Act_Discovering.this, Act_SelectLocation.class);
				startActivityForResult(i, LanrinixConstants.REQUESTCODE_SELECT_POSITION);
			}
		});

		//标题栏
		btnLeft.setText("返回");
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Act_Discovering.this.finish();
			}
		});
		btnRight.setText("更多");
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//添加繁忙时间按钮
		Button btnAddBusyTime=(Button)findViewById(R.id.btnAddBusyItem);
		btnAddBusyTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewBusyTime(true);
			}
		});
		
		Button btnAddInvalidTime=(Button)findViewById(R.id.btnAddInvalidItem);
		btnAddInvalidTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewBusyTime(false);
			}
		});
		
		// An extra of 0 or less leaves any editParking restored from saved state in place; a
		// positive value overrides it.
		long pid=getIntent().getLongExtra("edit_parking", 0);
		if( pid>0 ){
			editParking=pid;
		}
		if( editParking>0 ){
			showEdit();
		}
	}
	
	/**
	 * Switches the form to edit mode: the single submit button is hidden and per-field update
	 * buttons are shown. Each button builds its own SubmitCompanyTask with an action string and
	 * the edited id, so doInBackground runs only that update. The form is then filled from the
	 * parking data in the intent.
	 */
	protected void showEdit(){
		Button btnSubmit=(Button)findViewById(R.id.btnSubmit);
		btnSubmit.setVisibility(View.GONE);
		
		Button btnUpdatePosition=(Button)findViewById(R.id.updatePosition);
		btnUpdatePosition.setVisibility(View.VISIBLE);
		btnUpdatePosition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No image bytes are passed, since logo is only used by submitAll.
				SubmitCompanyTask t= new SubmitCompanyTask(null);
				// update_position sends the point DT_AppData holds as selected, not one read from
				// the form, with the address text carried in companyName.
				t.action="update_position";
				EditText txt=(EditText)findViewById(R.id.editAddress);
				t.companyName = txt.getText().toString();
				if( t.companyName==null) t.companyName="";
				t.id=editParking;
				
				t.execute();
			}
		});
		
		Button addNewImage=(Button)findViewById(R.id.addNewImage);
		addNewImage.setVisibility(View.VISIBLE);
		addNewImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitCompanyTask t= new SubmitCompanyTask(null);
				t.action="add_image";
				t.id=editParking;
				LinearLayout lv=(LinearLayout)findViewById(R.id.layout_image_list);
				// All image items currently in the list are uploaded against the edited id.
				t.imageList = Layout_ParkingImageList.getImageList(lv);
				t.execute();
			}
		});
		
		Button updatePrice=(Button)findViewById(R.id.updatePrice);
		updatePrice.setVisibility(View.VISIBLE);
		updatePrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitCompanyTask t= new SubmitCompanyTask(null);
				t.action="update_price";
				t.id=editParking;
				// Copies every price field into the task; update_price builds an IParkingInfo from
				// them.
				getPriceData(t);
				t.execute();
			}
		});
		
		Button updateName=(Button)findViewById(R.id.updateName);
		updateName.setVisibility(View.VISIBLE);
		updateName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitCompanyTask t= new SubmitCompanyTask(null);
				t.action="update_name";
				t.id=editParking;
				EditText txt=(EditText)findViewById(R.id.editName);
				t.companyName = txt.getText().toString();
				t.execute();
			}
		});
		
		Button updateBusyTime=(Button)findViewById(R.id.updateBusyInvalidTime);
		updateBusyTime.setVisibility(View.VISIBLE);
		updateBusyTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitCompanyTask t= new SubmitCompanyTask(null);
				t.action="update_time";
				t.id=editParking;
				LinearLayout lv=(LinearLayout)findViewById(R.id.layout_busy_time);
				// The busy and invalid time strings are always sent together in one update_time
				// task.
				t.busyTime = Layout_BusyTimeItem.getBusyTimeString(lv);
				lv=(LinearLayout)findViewById(R.id.layout_invalid_time);
				t.invalidTime = Layout_BusyTimeItem.getBusyTimeString(lv);
				t.execute();
			}
		});
		showParkingData();
	}
	
	private void showParkingData(){
		// The parking record arrives serialized in the parking_data extra and is rebuilt by
		// DT_ParkingData.fromByteArray.
		byte arr[]=getIntent().getByteArrayExtra("parking_data");
		DT_ParkingData pd= DT_ParkingData.fromByteArray(arr);
		title.setText( pd.getCompany().getName() );
		
		EditText txt=(EditText)findViewById(R.id.editName);
		txt.setText(pd.getCompany().getName());
		
		txt=(EditText)findViewById(R.id.editAddress);
		txt.setText( pd.getCompany().getAddress() );
		
		IDPoint p=new IDPoint();
		// Coordinates are stored as integers scaled by a million, so 39916345 becomes 39.916345.
		// Storing this as the selected point makes a later update_position resend the same place
		// unless the map changes it.
		p.setLatitude( pd.getCompany().getLatitude()/1e6);
		p.setLongitude( pd.getCompany().getLongitude()/1e6 );
		
		DT_AppData d = new DT_AppData(this);
		d.setSelectedPoint(p);
		
		txt=(EditText)findViewById(R.id.phoneNumber);
		txt.setText( pd.getCompany().getTelephone() );
		
		RadioGroup rg= (RadioGroup)findViewById(R.id.parkingTypeRadio);
		// inout values 0, 1 and 2 map to the three radio buttons, and getPriceData reverses this
		// mapping; any other value leaves the group unchanged.
		if( pd.getParking().getInout()==0){
			rg.check(R.id.radio_outter);
		}else if( pd.getParking().getInout()==1){
			rg.check(R.id.radio_inner);
		}else if( pd.getParking().getInout()==2 ){
			rg.check(R.id.radio_inner_outter);
		}
		
		txt=(EditText)findViewById(R.id.editCapacity);
		txt.setText( String.valueOf(pd.getParking().getCapacity()) );
		
		txt=(EditText)findViewById(R.id.editPrice1);
		// Prices are stored in hundredths, so 1250 is shown as 12.5; getText2FloatInt converts
		// back.
		txt.setText( String.valueOf(pd.getParking().getPrice1()/100.0) );
		
		txt=(EditText)findViewById(R.id.editPriceEveryTime);
		txt.setText( String.valueOf(pd.getParking().getPriceEveryTime()/100.0) );
		
		txt=(EditText)findViewById(R.id.editPrice2);
		txt.setText( String.valueOf(pd.getParking().getPrice2()/100.0) );
		
		txt=(EditText)findViewById(R.id.editPrice12h);
		txt.setText( String.valueOf(pd.getParking().getPrice12h()/100.0) );
		
		Layout_MonthPrice mp=(Layout_MonthPrice)findViewById(R.id.layoutMonthPrice);
		// Only one month-price tier is shown: the highest nonzero one, tested from the third down,
		// at index 2, 1 or 0. The first tier is used even when it is zero.
		if( pd.getParking().getMonthPrice3()>0 ){
			mp.setMonthPrice(2, pd.getParking().getMonthPrice3() );
		}else if( pd.getParking().getMonthPrice2()>0 ){
			mp.setMonthPrice(1, pd.getParking().getMonthPrice2() );
		}else{
			mp.setMonthPrice(0, pd.getParking().getMonthPrice1() );
		}
		
		CheckBox ck=(CheckBox)findViewById(R.id.checkNotAllowed);
		if( pd.getParking().getNotAllowed()>0 ){
			ck.setChecked(true);
		}else{
			ck.setChecked(false);
		}
		
		ck=(CheckBox)findViewById(R.id.checkRecommended);
		if( pd.getParking().getRecommend()>0 ){
			ck.setChecked(true);
		}else{
			ck.setChecked(false);
		}
		
		txt=(EditText)findViewById(R.id.editPriceDescription);
		txt.setText( pd.getParking().getPriceDescription() );
	}
	
	/**
	 * Reads a price field as hundredths, rounded, so "12.5" gives 1250 and "16.8" 1680. Empty or
	 * unparseable text gives 0.
	 */
	int getText2FloatInt(int resId){
		EditText txt=(EditText)findViewById(resId);
		int p2=0;
		try{
			p2=Math.round(Float.parseFloat(txt.getText().toString())*100);
		}catch(Exception ex){
			
		}		
		return p2;
	}
	
	/**
	 * Fills the price, capacity, type, flag and month-price fields of a task from the form; both a
	 * full submit and update_price use it.
	 */
	void getPriceData(SubmitCompanyTask t){
		int p1=getText2FloatInt(R.id.editPrice1);
		int p2=getText2FloatInt(R.id.editPrice2);
		EditText txt=(EditText)findViewById(R.id.editCapacity);
		int capacity=0;
		try{
			// Empty or non-numeric capacity leaves 0.
			capacity = Integer.parseInt(txt.getText().toString());
		}catch(Exception ex){
		}
		txt=(EditText)findViewById(R.id.editPriceDescription);
		String priceDescription=txt.getText().toString();
		
		// Both the outer button and no checked button give 0: with nothing checked,
		// getCheckedRadioButtonId returns -1, which matches neither id.
		int inout=0;
		RadioGroup rg= (RadioGroup)findViewById(R.id.parkingTypeRadio);
		if( R.id.radio_inner==rg.getCheckedRadioButtonId() ){
			inout=1;
		}else if( R.id.radio_inner_outter==rg.getCheckedRadioButtonId() ){
			inout=2;
		}
		t.price1 =p1;
		t.price2 =p2;
		t.capacity =capacity;
		t.priceDescription =priceDescription;
		t.inout =inout;

		t.price12h=getText2FloatInt(R.id.editPrice12h);
		t.priceEveryTime=getText2FloatInt(R.id.editPriceEveryTime);
		
		CheckBox ck=(CheckBox)findViewById(R.id.checkRecommended);
		t.recommend=ck.isChecked()?1:0;

		ck=(CheckBox)findViewById(R.id.checkNotAllowed);
		t.notAllowed=ck.isChecked()?1:0;
		
		Layout_MonthPrice mp=(Layout_MonthPrice)findViewById(R.id.layoutMonthPrice);
		// submitAll and update_price read indexes 0 to 2 of this array, so it must hold at least
		// three entries.
		t.monthPrice=Layout_MonthPrice.getMonthPrice(mp);
	}
	
	/**
	 * Each click appends one empty busy_time_item row to the busy or the invalid container.
	 * Layout_BusyTimeItem.getBusyTimeString later reads all rows of a container into one string.
	 */
	protected void addNewBusyTime(boolean busy){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.busy_time_item, null );
		LinearLayout ly=null;
		if( busy ){
			ly=(LinearLayout)findViewById(R.id.layout_busy_time);
			ly.addView(v);
		}else{
			ly=(LinearLayout)findViewById(R.id.layout_invalid_time);
			ly.addView(v);
		}
	}
	
	void onRotateImage(){
		// bmp is the logo picture; it stays null until an image is chosen with addToList false.
		if( bmp==null ){
			showAlert("请获取图片", "请点击获取图片按钮，获取一张停车场图片");
		}else{
			// The rotated bitmap replaces bmp, so the JPEG built in onSubmitParking is the rotated
			// logo.
			bmp=BT_viewUtilities.rotateImage(bmp, bmp.getWidth(), bmp.getHeight(), -90);
			ImageView v=(ImageView)findViewById(R.id.parkingLogo);
			v.setImageDrawable(new BitmapDrawable(bmp));
		}
		
	}
	
	/**
	 * Checks the name and position, then packs the company, the logo JPEG and all other form data
	 * into one task with no action set, so doInBackground runs submitAll.
	 */
	void onSubmitParking(){
		ICompanyInfo c= new ICompanyInfo();
		EditText txt = (EditText)findViewById(R.id.editName);
		c.setName(txt.getText().toString());
		// An empty name shows an alert and no task is started.
		if( c.getName()==null || c.getName().length()==0 ){
			showAlert("", "请填写名称");
			return;
		}
		txt = (EditText)findViewById(R.id.editAddress);
		c.setAddress(txt.getText().toString());
		
		DT_AppData d = new DT_AppData(this);
		ILocation l=d.getCurrentLocation();		
		// The city comes from the current location; a city id of 0 is replaced by a fixed default.
		c.setCityId((int)l.getCityId());
		
		if( c.getCityId()==0 ){
			c.setCityId(1197);
		}
		IDPoint p=d.getSelectedPoint();
		c.setLatitude( (long)p.getLatitudeE6() );
		c.setLongitude( (long)p.getLongitudeE6() );
		
		// Both coordinates are E6 integers, so a magnitude below 1 means a raw zero, as for a
		// point never set; the submit stops with an alert.
		if( Math.abs(c.getLatitude())<1 || Math.abs(c.getLongitude())<1 ){
			showAlert("", "位置信息不正确，请重新定位");
    		return;
		}
		c.setSpecialty("用户提交");
		// Needs a logged-in user, whose id is recorded on the company.
		c.setUserId(d.getLoginUser().getId());
		txt = (EditText)findViewById(R.id.phoneNumber);
		c.setTelephone(txt.getText().toString());
		
		ByteArrayOutputStream os=null;
		byte[] arr=null;
		try{
			 os= new ByteArrayOutputStream();
			// With no logo chosen, bmp is null and compress throws; the catch leaves arr null, and
			// the company is added without logo bytes.
			bmp.compress(Bitmap.CompressFormat.JPEG,70,os);
			os.flush();
			arr=os.toByteArray();
		}catch(Exception ex){
			arr=null;
		}

		SubmitCompanyTask t = new SubmitCompanyTask(arr);

		getPriceData(t);
		LinearLayout lv=(LinearLayout)findViewById(R.id.layout_busy_time);
		t.busyTime = Layout_BusyTimeItem.getBusyTimeString(lv);
		lv=(LinearLayout)findViewById(R.id.layout_invalid_time);
		t.invalidTime = Layout_BusyTimeItem.getBusyTimeString(lv);
		lv=(LinearLayout)findViewById(R.id.layout_image_list);
		t.imageList = Layout_ParkingImageList.getImageList(lv);
		// The company object is the only execute parameter; submitAll reads it as params[0].
		t.execute(c);
	}
	
	/**
	 * Runs one network operation off the UI thread, with a progress dialog shown around it. The
	 * creator sets the fields before execute. doInBackground selects the operation by action,
	 * ignoring case, and a null or unknown action runs submitAll. The Integer result is always
	 * null; the outcome is carried in id and failed.
	 */
	class SubmitCompanyTask extends AsyncTask<ICompanyInfo, byte[], Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("车生活","正在提交数据");
		}

		@Override
		protected void onPostExecute(Integer completed) {
			super.onPostExecute(completed);
			hideProgress();
			// Success needs id to be positive and every image sent. After submitAll id is the new
			// company id; for updates it is the edited id set before execute.
			if( id>0 && !failed ){
				showToast("提交信息成功");
			}else{
				showAlert("提交信息失败",failed?"图片提交失败":"提交信息失败，请检查网络连接");
			}
		}
		
		/**
		 * JPEG bytes of the logo, sent only by submitAll.
		 */
		byte[] logo=null;
		/**
		 * Company id: set by the caller for updates, or the value returned by addCompany in
		 * submitAll.
		 */
		long id=0;
		/**
		 * Set only when an image upload returns false.
		 */
		boolean failed=false;

		int price1;
		int price2;
		int capacity;
		String priceDescription;
		int inout;

		int monthPrice[];
		int price12h;
		int priceEveryTime;
		int recommend;
		int notAllowed;

		String busyTime;
		String invalidTime;
		List<Uri> imageList;
		
		String action;
		String companyName;
		
		SubmitCompanyTask(byte[] logo){
			this.logo=logo;
		}
		
		/**
		 * Adds the company first, because its returned id keys every later call: the parking
		 * record, the busy and invalid times and each image. If addCompany returns 0, the later
		 * calls still run with id 0, and onPostExecute then reports failure.
		 */
		void submitAll(ICompanyInfo ...params){
			ICompanyInfo c=params[0];
			id = ServiceManager.getDallevio().addCompany(c,logo);
			
			IParkingInfo p = new IParkingInfo();
			p.setCapacity(capacity);
			p.setCompanyId(id);
			p.setInout( inout );
			p.setPrice1(price1);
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
			// imageList must be non-null. A failed upload marks failed, but the loop goes on with
			// the remaining images.
			for( Uri uri : imageList ){
				if( !uploadImage( id,uri ) ) failed=true;
			}
		}
		
		@Override
		protected Integer doInBackground(ICompanyInfo... params) {
			if( "update_position".equalsIgnoreCase(action) ){
				DT_AppData d = new DT_AppData(Act_Discovering.this );
				ServiceManager.getDallevio().updatePosition(id, d.getSelectedPoint(), companyName);
				// Each update branch then drops the cached company or parking entry for this id
				// from AppCacheUtil.
				AppCacheUtil.deleteCompany(id);
			}else if( "update_time".equalsIgnoreCase(action) ){
				ServiceManager.getDallevio().setBusyTimeList(id, busyTime);
				ServiceManager.getDallevio().setInvalidTimeList(id, invalidTime);
				AppCacheUtil.deleteParking(id);
			}else if( "update_name".equalsIgnoreCase(action) ){
				ServiceManager.getDallevio().updateCompanyName(id, companyName);
				AppCacheUtil.deleteCompany(id);
			}else if( "update_price".equalsIgnoreCase(action) ){
				IParkingInfo p = new IParkingInfo();
				p.setCapacity(capacity);
				p.setCompanyId(id);
				p.setInout( inout );
				p.setPrice1(price1);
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
			}else if( "add_image".equalsIgnoreCase(action) ){
				for( Uri uri : imageList ){
					if( !uploadImage( id,uri ) ) failed=true;
				}
			}else{
				submitAll(params);
			}
			// The return value is unused; onPostExecute reads id and failed instead.
			return null;
		}
		
	}
	
	Bitmap bmp=null;
	Uri bmpUri=null;
	boolean selectPosition=false;
	
	long editParking=0;
	
	@Override
	protected void onStart() {
		super.onStart();
		// In edit mode the title keeps the company name set by showParkingData; otherwise it
		// greets the logged-in user by name.
		if( editParking<=0 ){
			DT_AppData d = new DT_AppData(this);
			title.setText("欢迎"+d.getLoginUser().getName());
		}
	}

	/**
	 * Re-encodes the picture at uri as a scaled JPEG in the private file tmp.jpg, then sends it in
	 * 5120-byte chunks. The first chunk creates the image record and later chunks are appended to
	 * it. Returns false if decoding, writing or the first chunk fails.
	 */
	public boolean uploadImage( long companyId, Uri uri ){
		ContentResolver cr= getContentResolver();
		boolean ok= false;
		//图片宽度超过500时按比例缩小
		try{
			InputStream in= cr.openInputStream(uri);
			BitmapFactory.Options o= new BitmapFactory.Options();
			// The first pass reads only the size; the stream is then reopened because the bounds
			// pass consumed it.
			o.inJustDecodeBounds=true;
			BitmapFactory.decodeStream(in, null, o);

			in.close();
			int be=1;
			// Sample size from width: up to 500 gives 1, 600 gives 2 and 1000 gives 3; from 1200
			// it is width/400, so 2000 gives 5.
			if( o.outWidth>500 ){
				if( o.outWidth<800 ) be=2;
				else if( o.outWidth<1200 ) be=3;
				else be= o.outWidth/400;
			}
			o.inJustDecodeBounds=false;
			o.inSampleSize=be;
			in= cr.openInputStream(uri);
			Bitmap bmp1 = BitmapFactory.decodeStream(in, null, o);
			in.close();
			
			// Every call reuses the same tmp.jpg, so it is overwritten for each image.
			FileOutputStream os = Act_Discovering.this.openFileOutput("tmp.jpg", Context.MODE_PRIVATE);
			bmp1.compress(Bitmap.CompressFormat.JPEG, 70, os);
			os.flush();
			os.close();
			bmp1.recycle();
			ok=true;
		}catch( Exception ex ){
		}
		
		try{
			if( ok ){
				FileInputStream fin = Act_Discovering.this.openFileInput("tmp.jpg");
				if( fin==null ) return false;
				byte [] buf= new byte[5120];
				int cnt = fin.read(buf);
				if( cnt>0 ){
					// A returned id of 0 means no image record was created; the upload stops and
					// reports failure.
					long imageId = ServiceManager.getDallevio().addCompanyImage(companyId, buf, cnt);
					if( imageId == 0 ){
						fin.close();
						return false;
					}
					cnt = fin.read(buf);
					// The remaining chunks are appended to imageId until read returns -1 at end of
					// file.
					while( cnt>0 ){
						ServiceManager.getDallevio().addImageData(imageId, buf, cnt);
						cnt = fin.read(buf);
					}
				}
				fin.close();
			}
		}catch(Exception ex){
			ok=false;
		}
		return ok;
	}

	/**
	 * ***************************用户选择图片*********************
	 */
	private Uri photoUri;
	
	/**
	 * 拍照获得图片
	 */
	private void doTakePhoto() {
		// Creates an empty MediaStore image entry titled with the current time and asks the camera
		// to write into it; onActivityResult then reads the picture from photoUri, which is
		// non-null on this path.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		
		String filename  = timeStampFormat.format(new Date());  
		
		ContentValues values = new ContentValues();  
		 values.put(MediaStore.Images.Media.TITLE, filename);  
		 
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent,LanrinixConstants.REQUESTCODE_CAMERA_WITH_DATA);
	}

	/**
	 * 获得系统相册图片
	 */
	private void doPickPhotoFromGallery() {
		// Clearing photoUri tells onActivityResult to take the picked image from the returned
		// intent's data.
		photoUri=null;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), LanrinixConstants.REQUESTCODE_PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Looks up the file path of a media URI through its DATA column, reading the first row; the
	 * cursor must hold at least one row.
	 */
	String getImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		actualimagecursor.close();
		return img_path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( resultCode== Activity.RESULT_OK ){
			// Request 4000 takes the picked place as the selected point and its address.
			if( requestCode==LanrinixConstants.REQUESTCODE_SELECT_POSITION ){
				// Missing extras give 0, which onSubmitParking later rejects as an unset position.
				new DT_AppData(this).setSelectedPoint(new IDPoint(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
				EditText e = (EditText)findViewById(R.id.editAddress);
				e.setText(data.getStringExtra("address"));
				e.requestFocus();
			}else{
				// Camera results use photoUri; gallery results, where photoUri was cleared, use
				// data.getData().
				Uri uri=photoUri;
				if( uri==null ){
					if( data==null ) return;
					uri = data.getData();
				}
				ContentResolver cr = getContentResolver();
		    	Bitmap picture=null;
				try {
					InputStream in= cr.openInputStream(uri);
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds=true;
					Bitmap bmpOrig=BitmapFactory.decodeStream(in,null,o);
					in.close();
					// Aims for a width of about 200 pixels: a 1000-wide image gives 5, and
					// anything under 400 wide gives 1.
					int be=o.outWidth/200;
					if( be<1 ) be=1;
					o.inJustDecodeBounds=false;
					o.inSampleSize=be;
					in= cr.openInputStream(uri);
					bmpOrig = BitmapFactory.decodeStream(in,null,o);
					in.close();
			    	picture=bmpOrig;
				} catch (Exception e) {
					e.printStackTrace();
				} 

		    	if( addToList ){
		    		addNewImageItem( picture, uri);
		    	}else{
			    	// The old logo bitmap is recycled before it is replaced; bmpUri keeps the
			    	// source of the current logo.
			    	if( bmp != null ) bmp.recycle();
		    		bmpUri= uri;
		    		bmp= picture;
					
					ImageView v=(ImageView)findViewById(R.id.parkingLogo);
					v.setImageDrawable(new BitmapDrawable(bmp));
		    	}
			}
		}else{
			// Any result other than OK, including a cancelled map pick, shows the retry-image
			// toast.
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * 添加一个新的图片item。
	 */
	protected void addNewImageItem(Bitmap bmp,Uri uri){
		// Each picked image becomes one Layout_ParkingImageList row holding the bitmap and its
		// uri; uploads later read the uris from these rows through getImageList.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Layout_ParkingImageList v = (Layout_ParkingImageList)inflater.inflate(R.layout.image_list_item, null );
		v.setBitmap(bmp, uri);
		LinearLayout ly=(LinearLayout)findViewById(R.id.layout_image_list);
		ly.addView(v);
	}

}
