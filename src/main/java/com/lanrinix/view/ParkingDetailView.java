/*
 * Shows one parking site's details to the route map activity and lets the user share it, post
 * remarks, route to it or edit it. The attrs constructor inflates the layout, init then caches the
 * child views and wires the buttons, and refreshData fills every field from a DT_ParkingData.
 * Prices arrive as integer cents and are shown in yuan. Company coordinates are in micro-degrees
 * and feed a distance from the current location. Images and remarks are rebuilt on each refresh,
 * and posting goes through a PostContentTask after a login check.
 */
package com.lanrinix.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrinix.Act_Login;
import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.task.PostContentTask;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dorrafen.dallevio.IPostInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.data.IUserInfo;
import com.dallevio.utils.BT_imageLoader;

import java.util.List;

public class ParkingDetailView extends RelativeLayout{

	TextView parkingName;
	TextView parkingAddress;
	TextView price;
	TextView capacity;
	TextView busyTimeDescription;
	TextView invalidTimeDescription;
	ImageView parkingImage;
	DT_ParkingData parkingData;
	TextView parkingBriefDescription;
	TextView title;

	Act_RouteMap act;

	public ParkingDetailView(Context context) {
		super(context);
	}

	/**
	 * Ids for the image views added at run time; the counter goes up once per image and is never
	 * reset, so repeated refreshes keep issuing new ids.
	 */
	int nextImageViewId = 9900;

	public ParkingDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.parking_detail, this);
	}

	public ParkingDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Set by ParkingDetailFrame; refreshData writes the heading here, so this must be set first.
	 */
	public void setTitle(TextView t) {
		title = t;
	}
	
	/**
	 * Must run before refreshData, which uses the views looked up here; only the attrs constructor
	 * has inflated those views.
	 */
	public void init(Act_RouteMap activity) {

		act = activity;
		parkingImage = (ImageView) findViewById(R.id.parkingLogo);
		parkingName = (TextView) findViewById(R.id.parkingName);
		parkingAddress = (TextView) findViewById(R.id.parkingAddress);
		price = (TextView) findViewById(R.id.price);
		capacity = (TextView) findViewById(R.id.capacity);

		busyTimeDescription = (TextView) findViewById(R.id.busyTimeDescription);
		invalidTimeDescription = (TextView) findViewById(R.id.invalidTimeDescription);
		parkingBriefDescription = (TextView) findViewById(R.id.parkingBriefDescription);

		Button btnForward = (Button) this.findViewById(R.id.btnTellFriend);
		btnForward.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:"));
				// The SMS text reuses whatever name and address refreshData last displayed.
				String msg = parkingName.getText().toString() + ","
						+ parkingAddress.getText().toString()
						+ ",http://service.example/iphone/rukou.jsp?cid=3";
				smsIntent.putExtra("sms_body", msg);
				act.startActivity(smsIntent);
			}
		});

		Button btnPost = (Button) this.findViewById(R.id.btnPost);
		btnPost.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ParkingDetailView.this.postContent();
			}
		});
		
		Button btnMap = (Button)this.findViewById(R.id.btnSelectMap);
		btnMap.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				act.showDriveRoute();
			}
		});

		Button btnEditParking = (Button) this.findViewById(R.id.btnEditParking);
		// Hidden until refreshData confirms that the viewer owns the parking.
		btnEditParking.setVisibility(View.GONE);
		btnEditParking.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						act.doCommand(
								LanrinixConstants.CMD_EDIT_PARKINGINFO,
								parkingData);
					}
				});

	}

	/**
	 * A user id of 0 means nobody is logged in, so the login screen opens instead of a post being
	 * sent; text that is blank or only whitespace just shows an alert.
	 */
	void postContent() {
		DT_AppData d = new DT_AppData(getContext());

		IUserInfo u = d.getLoginUser();
		if (u.getId() == 0) {
			Intent itent = new Intent();
			itent.setClass(act, Act_Login.class);
			act.startActivity(itent);
		} else {
			EditText t = ((EditText) this
					.findViewById(R.id.txtPostContent));
			String postContent = t.getText().toString();
			postContent = postContent.trim();
			if (postContent.length() == 0)
				act.showAlert("请输入内容", "您没输入任何内容！");
			else {
				PostContentTask e = new PostContentTask();
				e.init(act, postContent);
				// The task receives the activity and the trimmed text through init before execute
				// is called.
				e.execute(new Integer[] { 0, 0, 0 });
			}
		}
	}
	
	public void refreshData(DT_ParkingData pd) {
		this.parkingData = pd;
		// Without data or a company nothing changes, and the previous contents stay on screen.
		if (parkingData == null || parkingData.getCompany() == null)
			return;
		ICompanyInfo c = parkingData.getCompany();

		// only the owner of the parking may edit it
		Button btnEditParking = (Button) findViewById(R.id.btnEditParking);
		btnEditParking.setVisibility(View.GONE);
		DT_AppData d = new DT_AppData(getContext());
		// The edit button is shown only when the company has a non-zero owner id equal to the
		// logged-in user's id.
		if (c.getUserId() != null
				&& c.getUserId() != 0
				&& d.getLoginUser().getId() == c.getUserId())
			btnEditParking.setVisibility(View.VISIBLE);

		title.setText("详细信息");
		parkingName.setText(c.getName());
		parkingAddress.setText("地址：" + c.getAddress());
		IParkingInfo p = parkingData.getParking();
		if (p != null) {
			// prices are stored in cents
			StringBuilder sb = new StringBuilder();
			if (p.getRecommend() > 0)
				sb.append("重点推荐\n");
			if (p.getNotAllowed() > 0)
				sb.append("临停不对外\n");
			// Cents become yuan, so a price1 of 1250 shows as 12.5; the extra per-hour amount is
			// added only when it is positive.
			sb.append("停车费：").append(((double) p.getPrice1()) / 100.0);
			if (p.getPriceMore() > 0) {
				sb.append("+").append(((double) p.getPriceMore()) / 100.0);
			}
			sb.append("元/小时\n ")
					.append(((double) p.getPriceEveryTime()) / 100.0)
					.append("元/次\n");
			sb
					.append("全天封顶")
					.append(
							((double) p.getPrice2()) / 100.0 + "元")
					.append("\n");
			sb
					.append("12小时封顶"
							+ (((double) p.getPrice12h()) / 100.0)
							+ "元\n");
			sb.append("月保价格：");
			// Only the first non-zero monthly price is shown, checked in full-day, daytime, then
			// night order.
			if (p.getMonthPrice1() != 0) {
				sb.append("全天").append(((double) p.getMonthPrice1()) / 100.0)
						.append("/月");
			} else if (p.getMonthPrice2() != 0) {
				sb.append("日间").append(((double) p.getMonthPrice2()) / 100.0)
						.append("/月");
			} else if (p.getMonthPrice3() != 0) {
				sb.append("夜间").append(((double) p.getMonthPrice3()) / 100.0)
						.append("/月");
			}
			sb.append("\n");
			// A null price description appends nothing.
			sb.append(p.getPriceDescription() == null ? "" : p
					.getPriceDescription());
			price.setText(sb.toString());

			StringBuilder sb1 = new StringBuilder();

			// Any inout value other than 1 or 2 falls back to the outdoor label.
			String inout = "室外";
			if (p.getInout() == 1)
				inout = "室内";
			else if (p.getInout() == 2)
				inout = "室内+室外";
			sb1.append("车位数：").append(p.getCapacity()).append("个，类型：")
					.append(inout);
			capacity.setText(sb1.toString());
		} else {
			price.setText("停车费：未知");
			capacity.setText("车位数：未知");
		}

		busyTimeDescription.setText(parkingData.getBusyTime());
		invalidTimeDescription.setText(parkingData.getInvalidTime());

		// The one-line summary repeats the hourly rate, the cap and the monthly price; when no
		// monthly price is set, it ends with a fixed label instead.
		StringBuffer briefDesc = new StringBuffer();
		if (p != null) {
			briefDesc.append(((double) p.getPrice1()) / 100.0)
					.append("元/小时，").append("封顶")
					.append(
							((double) p.getPrice2()) / 100.0 + "元"
					).append(",").append("月保");
			if (p.getMonthPrice1() != 0) {
				briefDesc.append("全天").append(((double) p.getMonthPrice1()) / 100.0)
						.append("/月");
			} else if (p.getMonthPrice2() != 0) {
				briefDesc.append("日间").append(((double) p.getMonthPrice2()) / 100.0)
						.append("/月");
			} else if (p.getMonthPrice3() != 0) {
				briefDesc.append("夜间").append(((double) p.getMonthPrice3()) / 100.0)
						.append("/月");
			} else
				briefDesc.append("不对外");
			briefDesc.append(",");
		}

		// company coordinates are stored in micro-degrees
		ILocation l = d.getCurrentLocation();
		// Coordinates are scaled back to degrees, so 31230000 becomes 31.23, and gps2m gives the
		// distance in metres.
		double dist = IDPoint.gps2m(l.getLatitude(), l.getLongitude(), c
				.getLatitude().longValue() / 1E6, c.getLongitude()
				.longValue()
				/ 1E6);
		// %.0f rounds to whole metres, so 1234.6 gives 1235.
		briefDesc.append("距离").append(String.format("%.0f", dist)).append("米");

		parkingBriefDescription.setText(briefDesc.toString());

		String imageurl = "http://service.example/downloadFile.jsp?fid="
				+ c.getLogoUrl();
		// The logo URL is built from the company's logo id and loaded into parkingImage by
		// BT_imageLoader.
		BT_imageLoader.loadImage(act, parkingImage, imageurl);
		
		LinearLayout il = (LinearLayout) this
				.findViewById(R.id.layout_image_list);
		// Cleared first so that a repeated refresh does not stack the old images next to the new
		// ones.
		il.removeAllViews();
		if (parkingData.getImageList() != null) {
			for (Long imageId : parkingData.getImageList()) {
				String imageurl1 = "http://service.example/downloadFile.jsp?fid="
						+ imageId + "&resizetoround=false";

				ImageView v = new ImageView(this.getContext());
				v.setId(nextImageViewId++);
				// The 200 by 200 size is in pixels and is not scaled by density.
				v.setLayoutParams(new RelativeLayout.LayoutParams(200, 200));
				v.setScaleType(ImageView.ScaleType.FIT_CENTER);
				v.setBackgroundResource(R.drawable.round_border);
				BT_imageLoader.loadImage(act, v, imageurl1);

				il.addView(v);

			}

		}

		LayoutInflater vi = (LayoutInflater) act
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout rv = (LinearLayout) findViewById(R.id.layoutRemark);
		// Old remark rows are removed before the list is rebuilt.
		rv.removeAllViews();
		List<IPostInfo> pl = parkingData.getRemarkList();

		if (pl != null) {
			for (IPostInfo pi : pl) {
				LinearLayout ll = (LinearLayout) vi.inflate(
						R.layout.layout_remark, null);

				TextView tv = (TextView) ll.findViewById(R.id.userName);

				// Each remark's author is looked up by user id in the parking data; an unknown id
				// shows the anonymous label.
				IUserInfo ui = parkingData.getUserInfo(pi.getUserId());
				if (ui != null) {
					tv.setText("用户：" + ui.getName());
				} else {
					tv.setText("匿名用户");
				}
				tv = (TextView) ll.findViewById(R.id.postContent);

				tv.setText(pi.getContent());

				rv.addView(ll);
			}
		}

		EditText t = ((EditText) this
				.findViewById(R.id.txtPostContent));
		// Clearing focus, scrolling to the top and focusing layout_01 make the refreshed view open
		// at its top with the post field unfocused.
		t.clearFocus();

		ScrollView s = (ScrollView) this
				.findViewById(R.id.scrollView);
		s.scrollTo(0, 0);
		findViewById(R.id.layout_01).requestFocus();

		
	}
}
