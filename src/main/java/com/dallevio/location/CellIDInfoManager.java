package com.dallevio.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;

/**
 * 基站信息: reads the serving cell from the phone's TelephonyManager.
 */
public class CellIDInfoManager {

	/**
	 * The serving cell as a list of one, or an empty list when the phone reports no cell or the
	 * read is refused. A GSM cell gives its cell id and area code with the country and network
	 * codes split from the network operator ("46000" gives "460" and "00"); a CDMA cell gives its
	 * base station id as cell id, its network id as area code and its system id as network code.
	 */
	public ArrayList<CellIDInfo> getCellIDInfo(Context context) {
		ArrayList<CellIDInfo> cells = new ArrayList<CellIDInfo>();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation location = tm.getCellLocation();
			String operator = tm.getNetworkOperator();
			if (location instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) location;
				CellIDInfo info = new CellIDInfo();
				info.cellId = gsm.getCid();
				info.locationAreaCode = gsm.getLac();
				if (operator != null && operator.length() > 3) {
					info.mobileCountryCode = operator.substring(0, 3);
					info.mobileNetworkCode = operator.substring(3);
				}
				info.radioType = "gsm";
				cells.add(info);
			} else if (location instanceof CdmaCellLocation) {
				CdmaCellLocation cdma = (CdmaCellLocation) location;
				CellIDInfo info = new CellIDInfo();
				info.cellId = cdma.getBaseStationId();
				info.locationAreaCode = cdma.getNetworkId();
				if (operator != null && operator.length() >= 3)
					info.mobileCountryCode = operator.substring(0, 3);
				info.mobileNetworkCode = String.valueOf(cdma.getSystemId());
				info.radioType = "cdma";
				cells.add(info);
			}
		} catch (Exception e) {
		}
		return cells;
	}
}
