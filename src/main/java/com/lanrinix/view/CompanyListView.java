/*
 * Shows a scrolling list of parking companies read from a database cursor, with an on-screen row
 * for each company. showResult stores newly fetched company and parking lists through
 * DT_ParkingListDataUtil. It then either builds the cursor and adapter or requeries the existing
 * cursor. ParkingCursorAdapter turns each row into name, distance, availability and price text,
 * with the active sort field in blue. A row with id 0 stands for "more to load": when it scrolls
 * into view, the activity is asked for the next page, and taps on it are ignored. initialize must
 * run before any other method, because it creates the location, the image loader and both
 * listeners.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.utils.ImageLoader;
import com.dallevio.utils.StringTrimer;

import java.util.List;

public class CompanyListView extends ListView {

	/**
	 * Sort codes read by bindView to choose which figure is shown in blue; any value other than 0
	 * or 2 falls through to highlighting the per-hour or per-time price.
	 */
	static final int SORT_DISTANCE = 0;
	static final int SORT_PRICE = 1;
	static final int SORT_TOTALPRICE = 2;
	public int sortMethod = SORT_DISTANCE;
	/**
	 * Created only in initialize, so setCurrentLocation and renewCurrentLocation throw a
	 * NullPointerException if called earlier.
	 */
	ILocation currentLocation;
	/**
	 * Obtained once on the first showResult and kept for the life of the view; later calls only
	 * requery it.
	 */
	private Cursor cursor;
	ParkingCursorAdapter itemAdapter = null;
	protected int selectedIndex;
	ImageLoader imageLoader;

	public CompanyListView(Context context) {
		super(context);
	}

	public CompanyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompanyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setCurrentLocation(ILocation l) {
		// Copies into the existing ILocation instead of replacing the reference, so the adapter's
		// next bind sees the new position.
		currentLocation.copyFrom(l);
	}

	public void initialize() {
		// The context is cast to Activity here and in several other places, so this view only
		// works inside an Activity.
		imageLoader = new ImageLoader((Activity) this.getContext());
		currentLocation = new ILocation();
		DT_AppData d = new DT_AppData(getContext());
		currentLocation.copyFrom(d.getCurrentLocation());

		this.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The end of the list has been reached
				if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
					// Reads the last row, which is the place where a loading placeholder appears.
					Cursor c = (Cursor) CompanyListView.this.getItemAtPosition(
							totalItemCount - 1);
					if ( c != null)
					{
						ICompanyInfo ic = new ICompanyInfo();
						// A null parking argument is passed because only the company id is needed
						// to recognise the placeholder.
						DT_ParkingListDataUtil.loadCursorData(c, ic, null);
						// The placeholder row (id 0) is visible: load the next page
						if ( ic.getId() == 0 ) {
							final Activity act = (Activity) CompanyListView.this.getContext();
							// The activity must implement LanrinixBase; the command is posted
							// through runOnUiThread rather than run from inside the scroll
							// callback.
							act.runOnUiThread(new Runnable() {
                                public void run() {
                                    ((LanrinixBase)act).doCommand(LanrinixConstants.CMD_GET_PARKINGLIST, null, null);
                                }
                            });
						}
					}
				}
			}
		});

		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Activity act = (Activity) CompanyListView.this.getContext();

				// The tag is the ViewHolder set in newView; its companyId was filled in by the
				// latest bindView for this row.
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder != null )
				{
					// An id of 0 is the loading row, which is not a company and has no detail
					// page.
					if ( holder.companyId != 0 ) {
						DT_AppData d = new DT_AppData(act);
						// The chosen parking and its place in the list are stored before command 220 is issued.
						d.setCurrentParking(holder.companyId);
						d.setCurrentIndex(position);
						((LanrinixBase) act).doCommand(LanrinixConstants.CMD_SHOW_COMPANYDETAIL, holder.companyId, null);
					}					
				}
			}
		});

	}

	/**
	 * Both lists must be non-null for anything to be saved; with either one null, the call only
	 * refreshes the display from what is already stored.
	 */
	public void showResult(List<ICompanyInfo> companyList,
			List<IParkingInfo> parkingList, boolean ended) {
		DT_ParkingListDataUtil util = new DT_ParkingListDataUtil(getContext());

		if ( companyList != null && parkingList != null )
			util.saveCompanyList(companyList, parkingList, ended);

		// The first call creates the cursor and adapter; after that the adapter is kept and the
		// same cursor is requeried, so rows saved above appear without replacing the adapter.
		if (itemAdapter == null) {
			
			if ( cursor == null )
				cursor = util.getCompanyListCursor((Activity) this.getContext());
			itemAdapter = new ParkingCursorAdapter(getContext(), cursor);
			setAdapter(itemAdapter);
		} else {
			cursor.requery();
			itemAdapter.notifyDataSetChanged();
		}
	}

	public int getItemCount() {
		// Returns 0 until showResult has created the cursor, and counts the loading placeholder
		// row if the cursor holds one.
		return cursor == null?0:cursor.getCount();
	}

	public void renewCurrentLocation() {
		DT_AppData d = new DT_AppData(getContext());
		// Rereads the position saved in DT_AppData, for example after it has been updated
		// elsewhere, without touching the list; rows pick it up when they are next bound.
		currentLocation.copyFrom(d.getCurrentLocation());
	}

	class ParkingCursorAdapter extends CursorAdapter {

		public ParkingCursorAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);
		}

		public ParkingCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		// Coordinates are stored as micro-degrees
		double getDouble(Long d) {
			// A null coordinate becomes 0.0; for example 31230416 becomes 31.230416.
			return d==null?0:(double) d.longValue() / 1000000.0;
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			// The views are reused, so every branch below sets the visibility of every child it
			// uses; leaving one out would show stale parts from an earlier row.
			ViewHolder holder = (ViewHolder) view.getTag();
			Activity act = (Activity) getContext();

			ICompanyInfo item = new ICompanyInfo();
			IParkingInfo pi = new IParkingInfo();
			DT_ParkingListDataUtil.loadCursorData(c, item, pi);

			// Stored so the click listener can tell which company, or the placeholder, this row
			// shows.
			holder.companyId = item.getId();
			
			if (item.getId() != 0 ) {

				holder.imageView.setVisibility(View.VISIBLE);		

				String imageurl = "http://files.example/downloadFile.jsp?fid="
						+ item.getLogoUrl() + "&sz=1";
				imageLoader.loadImage(act, holder.imageView, imageurl);

				holder.progressBar.setVisibility(View.GONE);
				holder.itemName.setVisibility(View.VISIBLE);
				holder.itemPrice.setVisibility(View.VISIBLE);
				holder.itemDistance.setVisibility(View.VISIBLE);
				holder.recommend.setVisibility(View.GONE);

				holder.itemName.setText(item.getName());

				// Only the field that matches sortMethod gets "blue"; the other two keep an empty
				// color attribute.
				String colorDistance = "";
				String colorPrice = "";
				String colorTotalPrice = "";
				if (sortMethod == SORT_DISTANCE) {
					colorDistance = "blue";
				} else if (sortMethod == SORT_TOTALPRICE) {
					colorTotalPrice = "blue";
				} else {
					colorPrice = "blue";
				}

				StringBuffer distanceText = new StringBuffer();
				ILocation l = currentLocation;
				double dist = IDPoint.gps2m(l.getLatitude(), l.getLongitude(),
						getDouble(item.getLatitude()), getDouble(item.getLongitude()));

				// The distance is treated as meters: 850.4 is shown with no decimals as "850" in
				// meters, and 2345.6 becomes 2.3456 shown as "2.35" in kilometers.
				if (dist < 1000) {
					distanceText.append("距离");
					distanceText.append("<font color=\'" + colorDistance + "\'>").append(String.format("%.0f", dist)).append("</font>").append("米");
				} else {
					distanceText.append("距离")
							.append("<font color=\'" + colorDistance + "\'>")
							.append(String.format("%.2f", dist / 1000))
							.append("</font>")
							.append("公里");
				}

				if (pi != null) {
					// Slot code 1, code 2 and every other value each add a different availability
					// phrase after the distance.
					if (pi.getSlots() == 1) {
						distanceText.append(",  车位紧张");
					} else {
						if (pi.getSlots() == 2)
							distanceText.append(",  有空车位");
						else
							distanceText.append(",  没有车位");
					}

					// Set after the GONE above, so the badge shows only when the recommend value
					// is positive.
					if (pi.getRecommend() > 0) {
						holder.recommend.setVisibility(View.VISIBLE);
					}
				}

				holder.itemDistance.setText(Html.fromHtml(distanceText
						.toString()));

				StringBuffer price = new StringBuffer();
				if (pi != null) {
					String priceText;
					String priceTotal;

					// Prices are divided by 100 before display, so 500 gives String.valueOf(5.0) =
					// "5.0" before myTrim. A zero price1 with a nonzero per-time price shows a
					// per-time rate. With price1 = 500 and priceMore = 300, the hourly text joins
					// the two as "5.0+3.0" after trimming each.
					if (pi.getPrice1() != 0 || pi.getPriceEveryTime() != 0) {
						if (pi.getPrice1() == 0) {
							priceText = StringTrimer.myTrim(String.valueOf(pi.getPriceEveryTime() / 100.0));
							price.append("<font color=\'" + colorPrice + "\'>").append(priceText).append("</font>")
									.append("元/次,");
						} else {
							if (pi.getPriceMore() == 0) {
								priceText = StringTrimer.myTrim(String.valueOf(pi.getPrice1() / 100.0));
								price.append("<font color=\'" + colorPrice + "\'>").append(priceText).append("</font>")
										.append("元/小时,");
							} else {
								priceText = StringTrimer.myTrim(String.valueOf(pi.getPrice1()/ 100.0)) + "+"
										+ StringTrimer.myTrim(String.valueOf(pi.getPriceMore() / 100.0));
								price.append("<font color=\'" + colorPrice + "\'>").append(priceText).append("</font>")
										.append("元/小时,");
							}
						}
					}

					// A positive price12h is preferred as the cap; otherwise price2 is shown as
					// the cap.
					if (pi.getPrice2() != 0 || pi.getPrice12h() != 0) {
						if (pi.getPrice12h() > 0) {
							priceTotal = "  封顶";
							priceText = StringTrimer.myTrim(String.valueOf(pi.getPrice12h() / 100.0));
							price.append(priceTotal).append("<font color=\'" + colorTotalPrice + "\'>").append(priceText)
									.append("</font>").append("元");
						} else {
							priceTotal = "  封顶";
							priceText = StringTrimer.myTrim(String.valueOf(pi.getPrice2() / 100.0));
							price.append(priceTotal).append("<font color=\'" + colorTotalPrice + "\'>").append(priceText)
									.append("</font>").append("元");
						}
					}
				} else
					price.append("价格未知");

				// Empty only when price1, priceEveryTime, price2 and price12h are all zero, so
				// such a place is labelled free.
				if (price.length() == 0) {
					price.append("<font color=\'" + colorPrice + "\'>").append("暂时免费").append("</font>");
				}
				holder.itemPrice.setText(Html.fromHtml(price.toString()));
				holder.arrowImage.setVisibility(View.VISIBLE);
			} else {
				// Placeholder row: only the name and the spinner stay visible.
				holder.itemName.setText("正在加载更多结果");
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
				holder.itemDistance.setVisibility(View.GONE);
				holder.itemPrice.setVisibility(View.GONE);
				holder.arrowImage.setVisibility(View.GONE);
				holder.recommend.setVisibility(View.GONE);
			}
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			LinearLayout itemView;
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot false because the ListView adds the row itself.
			itemView = (LinearLayout) li.inflate(R.layout.listitem_parkinglot,
					parent, false);

			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) itemView
					.findViewById(R.id.parkingImage);
			holder.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			holder.itemName = (TextView) itemView.findViewById(R.id.itemName);
			holder.itemDistance = (TextView) itemView.findViewById(R.id.itemDistance);
			holder.itemPrice = (TextView) itemView.findViewById(R.id.itemPrice);
			holder.arrowImage = (ImageView)itemView.findViewById(R.id.arrowImage);
			holder.recommend = (ImageView)itemView.findViewById(R.id.itemRecommend);

			// bindView and the click listener both read this tag, so a row built without it would
			// fail with a NullPointerException.
			itemView.setTag(holder);

			return itemView;
		}

	}

	class ViewHolder {
		View progressBar;
		
		ImageView imageView;
		TextView itemName;
		TextView itemDistance;

		TextView itemPrice;
		ImageView arrowImage;
		ImageView recommend;
		long companyId;
	}

}
