/*
 * Wraps the Baidu map SDK behind LanriNixMapView, keeping one map manager, map view, search object
 * and set of overlays for the life of the activity. `setParent` must be called before
 * `initActivity` if the map view lives inside a separate frame, and `initActivity` must run before
 * any other call because it creates the controller, the overlays and the popup bubble. Parking
 * rows come from the local database five at a time, keyed by the current index stored in
 * DT_AppData, which `showNext`, `showPrev` and `showCurrent` move and read. Driving routes arrive
 * asynchronously through the search listener, which swaps the route overlay. Location fixes from
 * Baidu are converted by LocationUtil before being forwarded to the caller's Android listener.
 */
package com.lanrinix.maps;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.lanrinix.view.LocationSelector;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.location.LocationUtil;
import com.dallevio.utils.StringTrimer;

/**
 * Adapts the Baidu map SDK to LanriNixMapView. It owns the map manager, the overlays for
 * parking markers, the selected position, the user's location and the driving route, and a popup
 * bubble added as a child of the map view.
 */
public class BaiduMapView implements LanriNixMapView {
	BMapManager mBMapMan;
	MapActivity act;
	MapView mMapView;
	View popView, frame;
	LocationSelector locationSelector;
	/**
	 * Whether the bubble is logically shown; flipped at once by `showPopView`, while the animation
	 * follows later on the UI thread.
	 */
	boolean popViewShow = true;
	/**
	 * Holds the shown state from before a pending transition (1 shown, 0 hidden), or -1 when no
	 * animation is queued.
	 */
	int popViewShowInt = -1;
	MapController mMapController;
	MKSearchListener searchListener;
	MKSearch mMKSearch;
	SelectLocationOverlay selectLocationOverlay;
	RouteOverlay routeOverlay;
	Overlay myLocation;
	IDPoint baiduPoint = new IDPoint();
	ParkingListOverlayItem parkingOverLay;
	MKLocationManager mLocationManager;
	android.location.LocationListener findLocation;
	/**
	 * Return codes of `loadCompanyData`, checked by `showNext`.
	 */
	final int shouldLoadServer = 2, noMoreData = 1;
	/**
	 * Bubble title saved by `saveMessageText` and put back by `restoreMessageText`.
	 */
	String messageText = "";

	/**
	 * Receives Baidu-frame fixes and forwards corrected ones to `findLocation`, which must already
	 * be set, as `startLocationManager` does before registering this listener.
	 */
	com.baidu.mapapi.LocationListener mLocationListener = new com.baidu.mapapi.LocationListener() {

		@Override
		public void onLocationChanged(Location loc) {
			if (loc != null) {

				IDPoint baidu = new IDPoint(loc.getLatitude(),
						loc.getLongitude());
				IDPoint good = new IDPoint();
				// Fills `good` with the converted coordinates; only the converted latitude and
				// longitude are forwarded, with the original provider name.
				LocationUtil.adjustFromBaidu(baidu, good);

				Location l = new Location(loc.getProvider());
				l.setLatitude(good.getLatitude());
				l.setLongitude(good.getLongitude());
				findLocation.onLocationChanged(l);
			}
		}
	};

	@Override
	public void initActivity(Activity act, int mapViewID) {
		// The activity must be a MapActivity, or this cast throws ClassCastException.
		this.act = (MapActivity) act;
		mBMapMan = new BMapManager(act.getApplication());
		mBMapMan.init(act.getResources().getString(R.string.baidu_key), null);
		// Must follow manager init and precede the map view lookup so the MapView is bound to this
		// manager.
		this.act.initMapActivity(mBMapMan);

		// Set by `setParent` when the map view is inside an inflated frame rather than the
		// activity's own layout.
		if (frame != null) {
			mMapView = (MapView) frame.findViewById(mapViewID);
		} else {
			mMapView = (MapView) act.findViewById(mapViewID);
		}
		mMapView.setTraffic(false);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		// Coordinates are integer micro-degrees, so the values are degrees multiplied by
		// 1,000,000.
		GeoPoint point = new GeoPoint(39915000, 116404000);
		// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
		mMapController.setCenter(point);// 设置地图中心点
		mMapController.setZoom(5);// 设置地图zoom级别

		// Only driving results are handled; the other callbacks ignore their results.
		searchListener = new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(
					MKDrivingRouteResult drivingRouteResult, int iError) {

				if (drivingRouteResult != null) {
					// 清除掉上次的路由图层
					mMapView.getOverlays().remove(routeOverlay);
					// A fresh overlay replaces the old one; only the first route of the first plan
					// is drawn, and nothing is added when either is null.
					routeOverlay = new RouteOverlay(BaiduMapView.this.act,
							mMapView);
					// 此处仅展示一个方案作为示例
					if (drivingRouteResult.getPlan(0) != null
							&& drivingRouteResult.getPlan(0).getRoute(0) != null) {
						routeOverlay.setData(drivingRouteResult.getPlan(0)
								.getRoute(0));
						mMapView.getOverlays().add(routeOverlay);
						mMapView.invalidate();
					}
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetTransitRouteResult(
					MKTransitRouteResult transitRouteResult, int iError) {
			}

			@Override
			public void onGetWalkingRouteResult(
					MKWalkingRouteResult walkingRouteResult, int iError) {
			}
		};

		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapMan, searchListener);

		// Created here but added to the map only by `showSelectPosition(true)`.
		selectLocationOverlay = new SelectLocationOverlay();

		Drawable marker = act.getResources().getDrawable(
				R.drawable.icon_parking);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		Drawable redMarker = act.getResources().getDrawable(
				R.drawable.icon_parking_red);
		redMarker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());

		// The normal marker and the focused (red) marker are handed to the parking overlay, which
		// is shown by default.
		parkingOverLay = new ParkingListOverlayItem(this, marker, redMarker);
		mMapView.getOverlays().add(parkingOverLay);

		initPopview();

		// Any touch on the map hides the bubble; returning false leaves the touch for map panning
		// and zooming.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				showPopView(false);
				return false;
			}
		});
	}

	/**
	 * Acts only when the state changes: hidden to shown plays the show animation, shown to hidden
	 * plays the hide animation, then visibility is set to the end state.
	 */
	void checkAnimation(boolean startShow, boolean endShow) {
		if (startShow != endShow) {
			if (!startShow) {
				Animation animation = AnimationUtils.loadAnimation(act,
						R.anim.popview_scale_show);
				popView.startAnimation(animation);
			} else {
				Animation animation = AnimationUtils.loadAnimation(act,
						R.anim.popview_scale_hide);
				popView.startAnimation(animation);
			}
			if (endShow) {
				popView.setVisibility(View.VISIBLE);
			} else {
				popView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Updates `popViewShow` at once but queues one animation per burst; the queued runnable
	 * compares the state saved in `popViewShowInt` with the state at run time. Example: hide then
	 * show within 300 ms saves 1, ends with `popViewShow` true, so `checkAnimation(true, true)`
	 * does nothing and the bubble never flickers.
	 */
	public void showPopView(boolean showIt) {
		if (!showIt) {
			if (popViewShow) {
				if (popViewShowInt == -1) {
					// Inside this branch `popViewShow` is true, so this stores 1.
					popViewShowInt = popViewShow == false ? 0 : 1;
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Hiding waits 300 ms before animating, leaving room for a
								// following show to cancel it.
								Thread.sleep(300);
							} catch (Exception ex) {
							}
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									checkAnimation(popViewShowInt == 1,
											popViewShow);
									popViewShowInt = -1;
								}
							});
						}
					});
					t.start();
				}
				popViewShow = false;
			}
		} else {
			if (!popViewShow) {
				if (popViewShowInt == -1) {
					// Inside this branch `popViewShow` is false, so this stores 0; showing is
					// posted without a delay.
					popViewShowInt = popViewShow == false ? 0 : 1;
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									checkAnimation(popViewShowInt == 1,
											popViewShow);
									popViewShowInt = -1;
								}
							});
						}
					});
					t.start();
				}
				popViewShow = true;
			}
		}
	}

	public void showParkingOverLay(boolean b) {
		if (b) {
			mMapView.getOverlays().add(parkingOverLay);
		} else {
			// Markers are cleared on hide, so `loadCompanyData` must run again after showing to
			// refill them.
			parkingOverLay.clear();
			mMapView.getOverlays().remove(parkingOverLay);
		}
		mMapView.invalidate();
	}

	/**
	 * Returns the geographic point under the map's centre pixel, which is where the crosshair
	 * overlay is drawn. Example: a 480 by 800 view samples pixel (240, 400). The crosshair overlay
	 * is removed as a side effect.
	 */
	public IDPoint getSelectedPosition() {
		mMapView.getOverlays().remove(selectLocationOverlay);
		int cw = mMapView.getWidth() / 2;
		int ch = mMapView.getHeight() / 2;

		GeoPoint p = mMapView.getProjection().fromPixels(cw, ch);

		IDPoint b = new IDPoint();
		// Divides micro-degrees by 1e6, e.g. 31230000 becomes 31.23.
		b.setLatitude((double) p.getLatitudeE6() / 1e6);
		b.setLongitude((double) p.getLongitudeE6() / 1E6);
		return b;
	}

	private void initPopview() {
		popView = act.getLayoutInflater()
				.inflate(R.layout.parking_popview, null);
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The bubble sits half a screen width from the left, 10 px from the top of the map view.
		mMapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				screenWidth / 2, 10, 1));
		// Alpha 215 of 255 lets the map show slightly through the bubble.
		popView.findViewById(R.id.bubble_background).getBackground()
				.setAlpha(215);
		{
			locationSelector = (LocationSelector) act.getLayoutInflater()
					.inflate(R.layout.select_location, null);
			locationSelector.initialize(act);
			// Placed 120 dp above the bottom of the screen; at density 2 on a 1280 px tall display
			// that is y = 1040.
			mMapView.addView(locationSelector, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 30,
					dm.heightPixels - (int) (120 * dm.density),
					80));
		}
	}

	/**
	 * Converts nullable micro-degrees to degrees, returning 0 for null.
	 */
	private double toDegrees(Long d) {
		if (d == null)
			return 0f;
		return (double) d / 1E6;
	}

	/**
	 * Fills the bubble with the company name, its distance from the stored current location and an
	 * HTML price summary; prices are in hundredths, so 500 becomes "5.0" before trimming. The
	 * bubble click opens company details only while the current index is non-negative.
	 */
	void showParkingPopView(GeoPoint pt, ICompanyInfo ic, IParkingInfo pi) {
		showPopView(true);
		TextView textView1 = (TextView) popView
				.findViewById(R.id.map_bubbleTitle);
		TextView textView2 = (TextView) popView
				.findViewById(R.id.map_bubbleText);
		textView1.setText(ic.getName());
		DT_AppData d = new DT_AppData(act);

		StringBuffer distanceText = new StringBuffer();
		ILocation l = d.getCurrentLocation();

		// The result is treated as metres: below 1000 it is shown whole, otherwise as kilometres
		// with two decimals, e.g. 1534 gives 1.53.
		double dist = IDPoint.gps2m(l.getLatitude(), l.getLongitude(),
				toDegrees(ic.getLatitude()), toDegrees(ic.getLongitude()));
		if (dist < 1000) {
			distanceText.append("距离").append(String.format("%.0f", dist))
					.append("米");
		} else {
			distanceText.append("距离")
					.append(String.format("%.2f", dist / 1000))
					.append("公里");
		}

		StringBuffer price = new StringBuffer();
		price.append(distanceText.toString()).append(", ");

		if (pi != null) {
			// Base price: per-visit price when `getPrice1` is zero, otherwise hourly price, shown
			// as "first+more" when a second hourly rate exists.
			if (pi.getPrice1() != 0 || pi.getPriceEveryTime() != 0) {
				if (pi.getPrice1() == 0) {
					String priceText = StringTrimer.myTrim(String
							.valueOf(pi.getPriceEveryTime() / (double) 100));
					price.append("<font color='blue'>").append(priceText)
							.append("</font>").append("元/次,");
				} else if (pi.getPriceMore() == 0) {
					String priceText = StringTrimer.myTrim(String
							.valueOf(pi.getPrice1() / (double) 100));
					price.append("<font color='blue'>").append(priceText)
							.append("</font>").append("元/小时,");
				} else {
					String price1Text = StringTrimer.myTrim(String.valueOf(pi
							.getPrice1() / (double) 100));
					String priceMoreText = StringTrimer.myTrim(String
							.valueOf(pi.getPriceMore() / (double) 100));
					price.append("<font color='blue'>").append(price1Text)
							.append("+").append(priceMoreText).append("</font>")
							.append("元/小时,");
				}
			}
			// Daily cap: `getPrice2` when set, otherwise `getPrice12h`.
			if (pi.getPrice2() != 0 || pi.getPrice12h() != 0) {
				if (pi.getPrice2() == 0) {
					String price12hText = StringTrimer.myTrim(String
							.valueOf(pi.getPrice12h() / (double) 100));
					price.append("  封顶").append("<font color='blue'>")
							.append(price12hText).append("</font>").append("元");
				} else {
					String price2Text = StringTrimer.myTrim(String.valueOf(pi
							.getPrice2() / (double) 100));
					price.append("  封顶").append("<font color='blue'>")
							.append(price2Text).append("</font>").append("元");
				}
			}
			// With neither a first-hour nor a per-visit price, the lot is labelled free.
			if (pi.getPrice1() == 0 && pi.getPriceEveryTime() == 0) {
				price.append("<font color='blue'>").append("暂时免费")
						.append("</font>");
			}
		} else {
			price.append("价格未知");
		}

		textView2.setText(Html.fromHtml(price.toString()));
		// The recommend badge is shown only for a positive recommend value.
		if (pi == null || pi.getRecommend() <= 0) {
			popView.findViewById(R.id.map_bubbleRecommend).setVisibility(
					View.GONE);
		} else {
			popView.findViewById(R.id.map_bubbleRecommend).setVisibility(
					View.VISIBLE);
		}
		final long cid = ic.getId();
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DT_AppData d = new DT_AppData(act);
				if (d.getCurrentIndex() >= 0) {
					((LanrinixBase) act).doCommand(LanrinixConstants.CMD_SHOW_COMPANYDETAIL, cid, null);
				}
			}
		});
	}

	/**
	 * Always reports no route.
	 */
	@Override
	public boolean isRouteDisplayed() {
		// can not know if there is a drivePath.
		return false;
	}

	@Override
	public void destroy() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			// Clearing the reference makes later `stop` and `start` calls do nothing.
			mBMapMan = null;
		}
	}

	@Override
	public void stop() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
	}

	@Override
	public void start() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
	}

	/**
	 * Requests a driving route and, without waiting for it, frames both ends. The route overlay is
	 * replaced when the asynchronous result arrives. Example: latitudes 31000000 and 31010000 give
	 * a centre of 31005000 and a span of 10000 + 500 = 10500 micro-degrees.
	 */
	public void showDriveRoute(IDPoint baiduStart, IDPoint baiduEnd) {
		if (routeOverlay != null) {// 清除上次的路线
			mMapView.getOverlays().remove(routeOverlay);
		}
		if (baiduStart != null && baiduEnd != null) {
			MKPlanNode start = new MKPlanNode();
			start.pt = new GeoPoint(baiduStart.getLatitudeE6(),
					baiduStart.getLongitudeE6());
			MKPlanNode end = new MKPlanNode();
			end.pt = new GeoPoint(baiduEnd.getLatitudeE6(),
					baiduEnd.getLongitudeE6());
			// Policy 1 is passed to the SDK unchanged.
			mMKSearch.setDrivingPolicy(1);
			mMKSearch.drivingSearch(null, start, null, end);

			int latSpan = Math
					.abs(start.pt.getLatitudeE6() - end.pt.getLatitudeE6()) + 500;
			int lngSpan = Math
					.abs(start.pt.getLongitudeE6() - end.pt.getLongitudeE6()) + 500;
			GeoPoint pc = new GeoPoint(
					(start.pt.getLatitudeE6() + end.pt.getLatitudeE6()) / 2,
					(start.pt.getLongitudeE6() + end.pt.getLongitudeE6()) / 2);
			mMapController.animateTo(pc);
			mMapController.zoomToSpan(latSpan, lngSpan);
		}
	}

	public void animateTo(IDPoint baidu) {
		GeoPoint point = new GeoPoint(baidu.getLatitudeE6(), baidu
				.getLongitudeE6());
		mMapController.animateTo(point);
		mMapController.setCenter(point);
		// Asks for the smallest span, one micro-degree each way, so the map zooms in as far as the
		// controller allows.
		mMapController.zoomToSpan(1, 1);
	}

	/**
	 * Loads the five-row page containing the current index into the parking overlay. Example:
	 * index 7 gives page start 5 and rows 5 to 9. When the index equals the number of rows already
	 * loaded, the overlay is left unchanged and `shouldLoadServer` is returned; otherwise 0.
	 */
	public int loadCompanyData() {
		DT_AppData d = new DT_AppData(act);
		int idx = d.getCurrentIndex();
		DT_ParkingListDataUtil u = new DT_ParkingListDataUtil(act);
		int totalCount = u.getLoadedCompanyCount();
		if (idx == totalCount) {
			return shouldLoadServer;// 需要从服务器加载数据
		}

		int fromIndex = ((idx / 5) * 5);// 计算app数据中的CurrentIndex属于db中的第几页
		int count = 5;
		parkingOverLay.clear();
		Cursor c = u.getCompanyListCursor(fromIndex, count);
		if (c.moveToFirst()) {

			// One pair of objects is reused and refilled for every row.
			ICompanyInfo item = new ICompanyInfo();
			IParkingInfo pi = new IParkingInfo();
			do {
				DT_ParkingListDataUtil.loadCursorData(c, item, pi);
				// Rows with id 0 are skipped.
				if (item.getId() != 0) {
					IDPoint p = IDPoint.parse(item.getCoordinateInfo());
					String priceText;
					// Marker label is the first-hour price when positive, otherwise the per-visit
					// price.
					if (pi.getPrice1() > 0) {
						priceText = StringTrimer.myTrim(String
								.valueOf((double) pi.getPrice1() / 100));
					} else {
						priceText = StringTrimer.myTrim(String.valueOf(pi
								.getPriceEveryTime() / (double) 100));
					}
					parkingOverLay.addItem(p.getLatitude(), p.getLongitude(),
							String.valueOf(item.getId()),
							priceText);
				}
			} while (c.moveToNext());
		}
		c.close();

		return 0;
	}

	public void showSelectPosition(boolean b) {
		mMapView.getOverlays().remove(selectLocationOverlay);
		if (b) {
			mMapView.getOverlays().add(selectLocationOverlay);
		}
		mMapView.invalidate();
	}

	/**
	 * A null point falls back to `baiduPoint`. The first call creates and adds the overlay; later
	 * calls move it and redraw.
	 */
	public void showMyLocation(IDPoint baidu) {
		if (baidu == null) {
			baidu = baiduPoint;
		}
		if (myLocation == null) {
			ShowMyLocation ml = new ShowMyLocation();
			myLocation = ml;
			ml.setCurrentLocation(baidu);
			mMapView.getOverlays().add(myLocation);
		} else {
			ShowMyLocation ml = (ShowMyLocation) myLocation;
			ml.setCurrentLocation(baidu);
			mMapView.invalidate();
		}
	}

	public void setParent(View f) {
		frame = f;
	}

	/**
	 * Advances the stored index and reloads; if the page needs server data, the index is rolled
	 * back and the activity is asked to fetch more parking data, passing loading and no-more-data
	 * messages.
	 */
	public void showNext() {
		DT_AppData d = new DT_AppData(act);
		int idx = d.getCurrentIndex();
		d.setCurrentIndex(++idx);
		int rt = loadCompanyData();
		if (rt == shouldLoadServer || rt == noMoreData) {
			d.setCurrentIndex(--idx);
			((LanrinixBase) act).doCommand(LanrinixConstants.CMD_GET_PARKINGLIST,
					"正在加载更多数据", "没有更多停车场数据，请扩大搜索范围重试");
		} else {
			showCurrent();
		}
	}

	/**
	 * Does nothing at index 0; otherwise steps back, reloads the page and shows it.
	 */
	public void showPrev() {
		DT_AppData d = new DT_AppData(act);
		int idx = d.getCurrentIndex();
		if (idx > 0) {
			d.setCurrentIndex(--idx);
			loadCompanyData();
			showCurrent();
		}
	}

	public void setMessageText(String errorMessage) {
		((TextView) popView.findViewById(R.id.map_bubbleTitle))
				.setText(errorMessage);
		((TextView) popView.findViewById(R.id.map_bubbleText)).setText("");
	}

	/**
	 * Reads the single row at the current index, draws a route from the stored current position to
	 * it and highlights its marker; nothing happens if the row does not exist.
	 */
	public void showCurrent() {
		DT_AppData d = new DT_AppData(act);
		int idx = d.getCurrentIndex();
		IDPoint p = d.getCurrentBaiduPosition();
		ICompanyInfo item = new ICompanyInfo();
		IParkingInfo pi = new IParkingInfo();
		Cursor c = new DT_ParkingListDataUtil(act).getCompanyListCursor(idx, 1);
		if (c.moveToFirst()) {
			DT_ParkingListDataUtil.loadCursorData(c, item, pi);
			IDPoint pt = IDPoint.parse(item.getCoordinateInfo());
			showDriveRoute(p, pt);
			this.parkingOverLay.focusOn(item.getId());
			mMapView.invalidate();
		}
		c.close();
	}

	public void restoreMessageText() {
		((TextView) popView.findViewById(R.id.map_bubbleTitle))
				.setText(messageText);
		((TextView) popView.findViewById(R.id.map_bubbleText)).setText("");
	}

	public void saveMessageText() {
		messageText = ((TextView) popView.findViewById(R.id.map_bubbleTitle))
				.getText().toString();
	}

	/**
	 * Clears the bubble body and hands back the title view so callers can write status text there.
	 */
	public TextView getStatusView() {
		((TextView) popView.findViewById(R.id.map_bubbleText)).setText("");
		return (TextView) popView.findViewById(R.id.map_bubbleTitle);
	}

	/**
	 * Draws the selection bitmap at the centre of the map and stretches a cover bitmap over the
	 * whole view at alpha 64 of 255.
	 */
	public class SelectLocationOverlay extends Overlay {
		Paint paint = new Paint();
		Paint paint1 = new Paint();
		Bitmap locBmp = BitmapFactory.decodeStream(act.getResources()
				.openRawResource(R.drawable.select_location));
		Bitmap covBmp = BitmapFactory.decodeStream(act.getResources()
				.openRawResource(R.drawable.select_cover));

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			int cw = mMapView.getWidth() / 2;
			int ch = mMapView.getHeight() / 2;

			int w = locBmp.getWidth();
			int h = locBmp.getHeight();
			Point point = new Point(cw, ch);
			canvas.drawBitmap(locBmp, point.x - w / 2, point.y - h / 2, paint1);

			paint.setAlpha(64);
			RectF dst = new RectF();
			dst.bottom = mMapView.getHeight();
			dst.left = 0;
			dst.top = 0;
			dst.right = mMapView.getWidth();
			canvas.drawBitmap(covBmp, null, dst, paint);
		}
	}

	/**
	 * Draws the location icon centred on `geoPoint`, reprojected to pixels on every draw so it
	 * follows panning and zooming.
	 */
	public class ShowMyLocation extends Overlay {

		GeoPoint geoPoint = new GeoPoint(39915000, 116404000);
		Paint paint = new Paint();
		Bitmap locBmp = BitmapFactory.decodeStream(act.getResources()
				.openRawResource(R.drawable.icon_mylocation));

		public void setCurrentLocation(IDPoint p) {
			geoPoint.setLatitudeE6(p.getLatitudeE6());
			geoPoint.setLongitudeE6(p.getLongitudeE6());
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			int w = locBmp.getWidth();
			int h = locBmp.getHeight();
			Point point = mMapView.getProjection().toPixels(geoPoint, null);
			canvas.drawBitmap(locBmp, point.x - w / 2, point.y - h / 2, paint);
		}
	}

	/**
	 * Starts the manager, enables providers 0 and 1, and routes fixes through `mLocationListener`;
	 * the listener must be an Android LocationListener or the cast throws. Must run before
	 * `stopLocationManager`, which uses the manager fetched here.
	 */
	public void startLocationManager(Object listener) {
		mBMapMan.start();
		if (mLocationManager == null) {
			mLocationManager = mBMapMan.getLocationManager();
		}
		mLocationManager.enableProvider(0);
		mLocationManager.enableProvider(1);

		this.findLocation = (android.location.LocationListener) listener;
		mLocationManager.requestLocationUpdates(mLocationListener);

	}

	/**
	 * Disables the providers enabled at start and unregisters the forwarding listener.
	 */
	public void stopLocationManager() {
		mLocationManager.disableProvider(0);
		mLocationManager.disableProvider(1);
		mLocationManager.removeUpdates(mLocationListener);
	}
}
