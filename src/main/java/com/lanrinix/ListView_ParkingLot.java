/*
 * Paged list of parking lots, drawn from rows saved to local storage. Each call to showResult
 * saves a page through DT_ParkingListDataUtil. The first call builds the cursor and adapter; later
 * calls requery the cursor. When the last row scrolls into view, the next page is requested from
 * the hosting Act_RouteMap unless the list has ended or a command is already running. Tapping a
 * real row stores its company as the current parking and switches views. initialize must run
 * before setCurrentLocation or any binding, because it creates currentLocation, and the context
 * must be an Act_RouteMap.
 */
package com.lanrinix;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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

import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.utils.BT_imageLoader;
import com.dallevio.utils.StringTrimer;

import java.util.List;

public class ListView_ParkingLot extends ListView {

	/**
	 * Created on the first showResult and then reused, refreshed by requery on later pages.
	 */
	private Cursor cursor;
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public ListView_ParkingLot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListView_ParkingLot(Context context) {
		super(context);
	}

	public ListView_ParkingLot(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	ParkingCursorAdapter itemAdapter = null;
	
	protected int selectedIndex;
	ILocation currentLocation;
	
	public void setCurrentLocation(ILocation l) {
		// Copies into the object created by initialize, so calling this earlier throws
		// NullPointerException.
		currentLocation.copyFrom(l);
	}
	
	void initialize() {
		currentLocation = new ILocation();
		DT_AppData d = new DT_AppData(getContext());
		currentLocation.copyFrom(d.getCurrentLocation());
		
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the last row becomes visible
				if (!ended && firstVisibleItem+visibleItemCount == totalItemCount) {
					final Activity act = (Activity)getContext();
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// onScroll fires many times, so getDoing keeps a second fetch from
							// being queued while one is running.
							if (!((Act_RouteMap)act).getDoing())
								((Act_RouteMap)act).doCommand(LanrinixConstants.CMD_GET_PARKINGLIST);
						}
					});
				}
			}
		});
		
		setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Act_RouteMap act = ((Act_RouteMap)getContext());
				ViewHolder holder = (ViewHolder)v.getTag();
				// Rows with company id 0 are loading placeholders, so taps on them are ignored.
				if (holder != null && holder.companyId != 0) {
					DT_AppData d = new DT_AppData(act);
					d.setCurrentParking(holder.companyId);
					act.flipNext();
					act.doCommand(LanrinixConstants.CMD_SHOW_PARKINGDATA);
				}
			}
		});
	}

	boolean ended = true;
	
	class ViewHolder {
		ImageView imageView;
		TextView itemName;
		TextView itemAddress;
		TextView itemDistance;
		TextView itemPrice1;
		TextView itemPrice2;
		TextView itemCapacity;
		View progressBar;
		/**
		 * Rewritten on each bind, because row views are recycled between positions.
		 */
		long companyId;
		public ViewHolder() {
		}
	}

	class ParkingCursorAdapter extends CursorAdapter {

		public ParkingCursorAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);
		}

		public ParkingCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		double getDouble(Long d) {
			// Coordinates are stored as microdegrees; 31230416 becomes 31.230416, and a missing
			// value becomes 0.
			return d==null?0:(d/1E6);
		}
		
		@Override 
		public void bindView(View view, Context context, Cursor c) {
			ViewHolder holder = (ViewHolder)view.getTag();
			Activity act = ((Activity)getContext());
			ICompanyInfo item = new ICompanyInfo();
			IParkingInfo pi = new IParkingInfo();
			DT_ParkingListDataUtil.loadCursorData(c, item, pi);
			// The id is stored on the holder so the item click listener can read it from the
			// tapped view.
			holder.companyId = item.getId(); 
			if (item.getId() != 0) {
				// Recycled views may have had their fields hidden by the placeholder branch, so
				// every field is made visible again here.
				holder.imageView.setVisibility(View.VISIBLE);

				String imageurl = "http://images.example/downloadFile.jsp?fid=" + item.getLogoUrl() + "&sz=1";
				BT_imageLoader.loadImage(act, holder.imageView, imageurl);
				holder.progressBar.setVisibility(View.GONE);
				holder.itemName.setText(item.getName());
				holder.itemName.setVisibility(View.VISIBLE);
				holder.itemAddress.setText(item.getAddress());
				holder.itemAddress.setVisibility(View.VISIBLE);
				holder.itemDistance.setVisibility(View.VISIBLE);
				ILocation l = currentLocation;
				double dist = IDPoint.gps2m(l.getLatitude(), l.getLongitude(), getDouble(item.getLatitude()), getDouble(item.getLongitude()));
				// Distances under 1000 are shown whole with 米, e.g. 850.4 shows as 850米. Larger
				// ones are divided by 1000 and shown to two decimals with 公里, e.g. 2340 shows as
				// 2.34公里.
				if (dist < 1000) {
					holder.itemDistance.setText(String.format("%.0f", dist) + "米");
				} else {
					holder.itemDistance.setText(String.format("%.2f", dist/1000) + "公里");
				}
				holder.itemPrice1.setVisibility(View.VISIBLE);
				if (pi != null) {
					// Prices are stored in hundredths, so 500 becomes "5.0" before myTrim. A zero
					// extra price shows one rate; otherwise both rates are joined with "+".
					if (pi.getPriceMore() == 0) {
						holder.itemPrice1.setText(StringTrimer.myTrim("" + pi.getPrice1() / 100.0) + "元/小时");
					} else {
						holder.itemPrice1.setText(StringTrimer.myTrim("" + pi.getPrice1() / 100.0) + "+"
								              +  StringTrimer.myTrim("" + pi.getPriceMore()/100.0) + "元/小时");
					}
				} else {
					holder.itemPrice1.setText("");
				}
				holder.itemPrice2.setVisibility(View.VISIBLE);
				if (pi != null) {
					holder.itemPrice2.setText(StringTrimer.myTrim("" + pi.getPrice2()/100.0) + "元封顶");
				} else {
					holder.itemPrice2.setText("");
				}
				holder.itemCapacity.setVisibility(View.VISIBLE);
				if (pi != null) {
					holder.itemCapacity.setText(pi.getCapacity() + "个车位");
				} else {
					holder.itemCapacity.setText("");
				}
			} else {
				// a row without company id is the "loading more" placeholder
				holder.itemName.setText("正在加载更多结果");
				// The placeholder row shows only its name and a spinner; everything else is hidden
				// so no stale data from a recycled row stays visible.
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
				holder.itemAddress.setVisibility(View.GONE);
				holder.itemDistance.setVisibility(View.GONE);
				holder.itemPrice1.setVisibility(View.GONE);
				holder.itemPrice2.setVisibility(View.GONE);
				holder.itemCapacity.setVisibility(View.GONE);
			}
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflater);
			// The row is inflated against the parent but not attached, and the adapter adds it
			// itself.
			LinearLayout itemView = (LinearLayout)li.inflate(R.layout.listitem_parkinglot, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView)itemView.findViewById(R.id.parkingImage);
			holder.progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
			holder.itemName = (TextView)itemView.findViewById(R.id.itemName);
			holder.itemAddress = (TextView)itemView.findViewById(R.id.itemAddress);
			holder.itemDistance = (TextView)itemView.findViewById(R.id.itemDistance);
			holder.itemPrice1 = (TextView)itemView.findViewById(R.id.itemPrice1);
			holder.itemPrice2 = (TextView)itemView.findViewById(R.id.itemPrice2);
			holder.itemCapacity = (TextView)itemView.findViewById(R.id.itemCapacity);
			// The holder is kept as the row's tag so bindView and the click listener can reach its
			// views without repeated lookups.
			itemView.setTag(holder);
			return itemView;
		}
	};
	
	public void showResult(List<ICompanyInfo> companyList, List<IParkingInfo> parkingList, boolean ended) {
		// ended is stored before saving so the scroll listener knows whether another page may be
		// requested.
		this.ended = ended;
		
		DT_ParkingListDataUtil util = new DT_ParkingListDataUtil(getContext());
		// The page is saved before any query, so the cursor built or requeried below includes its
		// rows.
		util.saveCompanyList(companyList, parkingList, ended);

		if (itemAdapter == null) {
			if (cursor == null)
				cursor = util.getCompanyListCursor(((Act_RouteMap)getContext()));
			itemAdapter = new ParkingCursorAdapter(ListView_ParkingLot.this.getContext(), cursor);
			setAdapter(itemAdapter);
		} else {
			// After the first page the same cursor is refreshed in place, and the adapter is told
			// to rebind.
			cursor.requery();
			itemAdapter.notifyDataSetChanged();
		}
	}

	public int getItemCount() {
		// Before the first showResult there is no cursor, so the count is 0.
		if (cursor == null)
			return 0;
		return cursor.getCount();
	}
}
