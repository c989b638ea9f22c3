/*
 * Collects data for a new or edited company through a set of section layouts: header, name,
 * address, images, type, price, busy times, car wash and gas station. A radio group picks the
 * company kind. It records an action name and shows either the parking sections or the car-wash or
 * gas-station section. Submit sends that action with CMD_SUBMIT_DISCOVERING. getSubmitData then
 * fills a SubmitCompanyTask from the sections matching a task name. editParkingData and clearEdit
 * switch between editing an existing record, with the submit button hidden, and a fresh form, with
 * it shown.
 */
package com.lanrinix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.view.discover.Layout_CarWash;
import com.lanrinix.view.discover.Layout_DiscoverAddress;
import com.lanrinix.view.discover.Layout_DiscoverBusyTime;
import com.lanrinix.view.discover.Layout_DiscoverHeader;
import com.lanrinix.view.discover.Layout_DiscoverImageList;
import com.lanrinix.view.discover.Layout_DiscoverNaming;
import com.lanrinix.view.discover.Layout_DiscoverPrice;
import com.lanrinix.view.discover.Layout_DiscoverType;
import com.lanrinix.view.discover.Layout_GasStation;
import com.lanrinix.view.listener.OnAcquireImageListener;
import com.dallevio.data.ILocation;

@SuppressLint({ "ParserError", "ParserError", "ParserError" })
public class DiscoveringView extends RelativeLayout {

	Layout_DiscoverHeader header;
	Layout_DiscoverNaming naming;
	Layout_DiscoverAddress address;
	Layout_DiscoverImageList imageList;
	Layout_DiscoverType type;
	Layout_DiscoverPrice price;
	Layout_DiscoverBusyTime busyTime;
	Layout_CarWash carWash;
	Layout_GasStation gasStation;

	View parkingData;

	Activity act;
	// null means a parking company; the two other values are the task names that getSubmitData
	// accepts for car wash and gas station.
	String action;
	
	public String getAction() {
		return this.action;
	}

	public DiscoveringView(Context context) {
		super(context);
	}

	// Only this constructor inflates the layout and looks up the sections; the other two leave
	// every field null, so the view must be built from XML with attributes.
	public DiscoveringView(Context context, AttributeSet attrs) {
		super(context, attrs);

		act = (Activity) context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_discovering, this);
		
		header = (Layout_DiscoverHeader) findViewById(R.id.discover_header);
		naming = (Layout_DiscoverNaming) findViewById(R.id.discover_naming);
		address = (Layout_DiscoverAddress) findViewById(R.id.discover_address);
		imageList = (Layout_DiscoverImageList) findViewById(R.id.discover_imagelist);
		type = (Layout_DiscoverType) findViewById(R.id.discover_type);
		price = (Layout_DiscoverPrice) findViewById(R.id.discover_price);
		busyTime = (Layout_DiscoverBusyTime) findViewById(R.id.discover_busytime);
		
		parkingData = findViewById(R.id.discover_partkingData);
		carWash = (Layout_CarWash) findViewById(R.id.discover_carWash);
		gasStation = (Layout_GasStation)findViewById(R.id.discover_gasStation);
		
		RadioGroup rg = (RadioGroup)findViewById(R.id.companyTypeRadio);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				// A checked id that matches none of the cases leaves the action and visibility as
				// they were.
				switch(radioButtonId) {
				case R.id.radio_company_parking:
					action = null;
					parkingData.setVisibility(View.VISIBLE);
					carWash.setVisibility(View.GONE);
					gasStation.setVisibility(View.GONE);
					break;
				case R.id.radio_company_gasstation:
					action = "SubmitGasStation";
					parkingData.setVisibility(View.GONE);
					carWash.setVisibility(View.GONE);
					gasStation.setVisibility(View.VISIBLE);		
					break;
				case R.id.radio_company_carwash:
					action = "SubmitCarWash";
					parkingData.setVisibility(View.GONE);
					carWash.setVisibility(View.VISIBLE);
					gasStation.setVisibility(View.GONE);
					break;
				}
			}
		});
		// The parking sections are shown at start, which matches the initial null action.
		parkingData.setVisibility(View.VISIBLE);
		carWash.setVisibility(View.GONE);
		gasStation.setVisibility(View.GONE);
		
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SUBMIT_DISCOVERING, action,  null);
			}
		});
	}

	public DiscoveringView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	// All seven parking sections are filled, but not the car wash or gas station ones; hiding the
	// submit button means edits leave through other paths.
	public void editParkingData(DT_ParkingData pd) {
		header.editParkingData(pd);
		naming.editParkingData(pd);
		address.editParkingData(pd);
		type.editParkingData(pd);
		price.editParkingData(pd);
		imageList.editParkingData(pd);
		busyTime.editParkingData(pd);

		findViewById(R.id.btnSubmit).setVisibility(View.GONE);
	}

	public void getSubmitData(SubmitCompanyTask s, String taskName) {
		// A null name gathers all seven parking sections. The car-wash and gas-station names each
		// gather header, naming, address, their own section and images. Each other name gathers
		// one part, and "SubmitPrice" also adds the type. Names are matched ignoring case, and an
		// unknown name adds nothing to the task.
		if ( taskName == null ) {
			header.getSubmitData(s);
			naming.getSubmitData(s);
			address.getSubmitData(s);
			type.getSubmitData(s);
			price.getSubmitData(s);
			imageList.getSubmitData(s);
			busyTime.getSubmitData(s);
		} else if ( "SubmitCarWash".equalsIgnoreCase(taskName)) {
			header.getSubmitData(s);
			naming.getSubmitData(s);
			address.getSubmitData(s);
			carWash.getSubmitData(s);
			imageList.getSubmitData(s);
		} else if ( "SubmitGasStation".equalsIgnoreCase(taskName)) {
			header.getSubmitData(s);
			naming.getSubmitData(s);
			address.getSubmitData(s);
			gasStation.getSubmitData(s);
			imageList.getSubmitData(s);
		} else if ( "SubmitAddress".equalsIgnoreCase(taskName)) {
			address.getSubmitData(s);
		} else if ( "SubmitBusyInvalidTime".equalsIgnoreCase(taskName)) {
			busyTime.getSubmitData(s);
		} else if ( "SubmitName".equalsIgnoreCase(taskName)) {
			naming.getSubmitData(s);
		} else if ( "SubmitPrice".equalsIgnoreCase(taskName)) {
			price.getSubmitData(s);
			type.getSubmitData(s);
		} else if ( "SubmitType".equalsIgnoreCase(taskName)) {
			type.getSubmitData(s);
		} else if ( "SubmitImageList".equalsIgnoreCase(taskName)) {
			imageList.getSubmitData(s);
		} 
	}

	public void selectImage() {
		OnAcquireImageListener l = OnAcquireImageListener.getInstance();
		// The shared image listener decides the target: with its add-to-list flag set, the picked
		// image and its URI become a new list entry; otherwise the bitmap replaces the header
		// image.
		if ( l.getAddToList() ) {
			imageList.addNewImageItem(l.getBitmap(), l.getUri());
		} else {
			header.setHeaderImage(l.getBitmap());
		}
	}

	public void updateSelectPosition(ILocation loc) {
		address.updateSelectPosition(loc);
	}

	public void updateCurrentPosition() {
		address.updateCurrentPosition();
	}

	// The header, type and the car-wash and gas-station sections are not cleared here, and the
	// company kind radio and action keep their current state.
	public void clearEdit() {
		naming.clearEdit();
		address.clearEdit();
		price.clearEdit();
		imageList.clearEdit();
		busyTime.clearEdit();
		// the type an edited company had is not kept for a new one
		((RadioGroup) findViewById(R.id.parkingTypeRadio)).clearCheck();
		// Shows the button again after editParkingData hid it.
		findViewById(R.id.btnSubmit).setVisibility(View.VISIBLE);
	}

	// Covers the same four sections as saveState, so any section added to one must be added to the
	// other.
	public void restoreState() {
		address.restoreState();		
		price.restoreState();
		imageList.restoreState();
		busyTime.restoreState();
	}

	public void saveState() {
		address.saveState();
		price.saveState();
		imageList.saveState();
		busyTime.saveState();
	}

}
