/*
 * Wraps the helper for two uses: string properties in app_data and a paged list of company and
 * parking rows in parking_info. saveCompanyList appends a page at a time. A placeholder row with
 * id 0 kept at the end marks that more pages are expected; it is deleted before each append and
 * added back unless isEnd is set. Most methods open the database and close it before returning.
 * The methods that return a cursor leave closing to the caller or to the LanrinixStatus activity.
 * Reads return rows in _id order, and loadCursorData maps the shared 20-column select order onto
 * ICompanyInfo and IParkingInfo.
 */
package com.lanrinix.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrinix.activity.LanrinixStatus;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;

import java.util.HashMap;
import java.util.List;

public class DT_ParkingListDataUtil {
	private DT_ParkingListDataHelper dbHelper;
	
	public DT_ParkingListDataUtil(Context context) {
		dbHelper = new DT_ParkingListDataHelper(context);
	}
	
	/**
	 * _id starts at 1, so the delete removes every row. The placeholder is then inserted so the
	 * list reads as empty but not complete.
	 */
	public void clearCompanyList() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from parking_info " +
				"where _id>0";
		db.execSQL(sql);
		//keep a placeholder end row (id 0)
		sql = "insert into parking_info(" +
			"id, imageurl, name, address, cityid, districtid, " +
			"latitude, longitude, coordinateinfo, price1, priceMore, " +
			"price2, priceeverytime, price12h, capacity, monthPrice1, " +
			"monthPrice2, monthPrice3, slots" +
			") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] arr = new Object[]{0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		db.execSQL(sql, arr);
		db.close();
	}
	
	/**
	 * Returns null when no row exists, and "" for a value stored as empty or null. String.valueOf
	 * turns a null name into the text "null".
	 */
	public String getPropertyValue(String propName) {
		String result = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select propvalue " +
        		"from app_data where propname=?", new String[]{String.valueOf(propName)});
        if(c.moveToFirst()) {
        	result = c.getString(0);
        }
        if(c!=null) {
        	c.close();
        }
        db.close();
        return result;
	}
	
	/**
	 * A null or empty name is rejected with false, and a null value is stored as "".
	 */
	public boolean setPropertyValue(String propName, String propValue){
		if(propName == null || propName.length() == 0) {
			return false;
		}
		if(propValue == null) {
			propValue = "";
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into app_data (propname, propvalue) values " +
					"(?,?)";
			// A repeated propname violates the key, so execSQL throws and the catch updates the
			// existing row instead; any other insert failure also falls through to the update.
			db.execSQL(sql, new Object[]{propName, propValue});
		}catch (Exception e) {
			//maybe data already exists
			String sql = "update app_data set propvalue=? where propname=?";
			db.execSQL(sql, new Object[]{propValue, propName});
		}
        db.close();
        return true;
	}

	public void saveCompanyList(List<ICompanyInfo> cl, List<IParkingInfo> pl, boolean isEnd) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql;
		
		// The placeholder is removed first so that the new rows directly follow the previous page
		// in _id order.
		sql = "delete from parking_info " +
				"where id=0";
		db.execSQL(sql);

		HashMap<Long, IParkingInfo> map = new HashMap<Long, IParkingInfo>();
		if(pl != null) {
			for(IParkingInfo p : pl) {
				// Parking entries are keyed by company id; if two share an id, the later one wins.
				map.put(p.getCompanyId(), p);
			}
		}
		if(cl !=null) {
			for(ICompanyInfo c : cl) {
				sql = "insert into parking_info(" +
						"id, imageurl, name, address, cityid, districtid, " +
						"latitude, longitude, coordinateinfo, price1, priceMore, " +
						"price2, priceeverytime, price12h, capacity, monthPrice1, " +
						"monthPrice2, monthPrice3, slots" +
						") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				IParkingInfo pi = map.get(c.getId());
				if(pi == null){
					// A company with no matching parking entry gets a default IParkingInfo, so its
					// price columns hold that object's values.
					pi = new IParkingInfo();
				}
				// Slots and recommend are packed into one column, for example 12 and 3 become
				// "12_3"; loadCursorData splits them apart again.
				String slots = pi.getSlots() + "_" + pi.getRecommend();
				Object[] arr = new Object[]{
						c.getId(), c.getLogoUrl(), c.getName(), c.getAddress(), c.getCityId(), c.getDistrictId(), 
						c.getLatitude(), c.getLongitude(), c.getCoordinateInfo(), pi.getPrice1(), pi.getPriceMore(),
						pi.getPrice2(), pi.getPriceEveryTime(), pi.getPrice12h(), pi.getCapacity(), pi.getMonthPrice1(),
						pi.getMonthPrice2(), pi.getMonthPrice3(), slots
				};
				db.execSQL(sql, arr);
			}
		}

		//keep a placeholder end row (id 0) while the list is not complete
		if(!isEnd) {
			// Re-adding the placeholder last keeps it the final row in _id order until a page
			// arrives with isEnd true.
			sql = "insert into parking_info(" +
				"id, imageurl, name, address, cityid, districtid, " +
				"latitude, longitude, coordinateinfo, price1, priceMore, " +
				"price2, priceeverytime, price12h, capacity, monthPrice1, " +
				"monthPrice2, monthPrice3, slots" +
				") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Object[] arr = new Object[]{0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
			db.execSQL(sql, arr);
		}
		
        db.close();
	}
	
	/**
	 * The activity takes ownership of the database and cursor and must close them. Any act that is
	 * not a LanrinixStatus throws ClassCastException.
	 */
	public Cursor getCompanyListCursor(Activity act) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The rows include the id-0 placeholder when it is present.
        Cursor c = db.rawQuery("select " +
        		"id, imageurl, name, address, cityid, districtid, " +
        		"latitude, longitude, coordinateinfo, price1, priceMore, " +
        		"price2, priceeverytime, price12h, capacity, monthPrice1, " +
        		"monthPrice2, monthPrice3, slots, _id from parking_info order by _id", null);
        LanrinixStatus s = (LanrinixStatus)act;
        s.setCursorDatabase(db, c);
        return c;
	}

	public Cursor getCompanyListCursor(int fromRecord, int length) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        // "limit a,b" is SQLite's offset,count form, so (20, 10) returns the 21st to 30th rows in
        // _id order. The database stays open and the caller must close the cursor.
        return db.rawQuery("select " +
        		"id, imageurl, name, address, cityid, districtid, " +
        		"latitude, longitude, coordinateinfo, price1, priceMore, " +
        		"price2, priceeverytime, price12h, capacity, monthPrice1, " +
        		"monthPrice2, monthPrice3, slots, _id from parking_info order by _id limit " + fromRecord +"," + length, null);
	}
	
	public boolean getLastCompanyInfo(ICompanyInfo ic, IParkingInfo ip) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The highest _id is read. When the placeholder is last, ic receives id 0 and empty fields
        // that parse to 0, which tells the caller the list is still incomplete. The method returns
        // false only when the table is empty.
        Cursor c = db.rawQuery("select " +
        		"id, imageurl, name, address, cityid, districtid, " +
        		"latitude, longitude, coordinateinfo, price1, priceMore, " +
        		"price2, priceeverytime, price12h, capacity, monthPrice1, " +
        		"monthPrice2, monthPrice3, slots, _id from parking_info order by _id desc limit 0, 1", null);
        boolean result;
        if(c.moveToFirst()) {
        	loadCursorData(c, ic, ip);
        	result = true;
        }else {
        	result = false;
        }
        c.close();
        db.close();
        return result;
	}

	/**
	 * Includes the id-0 row; getLoadedCompanyCount excludes it.
	 */
	public int getCompanyListCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from parking_info", null);
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        db.close();
        return v;
	}

	public int getLoadedCompanyCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        // With 25 companies and a placeholder, getCompanyListCount gives 26 and this query gives
        // 25.
        Cursor c = db.rawQuery("select count(*) from parking_info where id<>0", null);
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        db.close();
        return v;
	}

	public SQLiteDatabase getReadableDatabase() {
		return dbHelper.getReadableDatabase();
	}

	/**
	 * The caller supplies the database and owns both it and the returned cursor.
	 */
	public Cursor queryCompanyList(SQLiteDatabase db) {
		return db.rawQuery("select " +
        		"id, imageurl, name, address, cityid, districtid, " +
        		"latitude, longitude, coordinateinfo, price1, priceMore, " +
        		"price2, priceeverytime, price12h, capacity, monthPrice1, " +
        		"monthPrice2, monthPrice3, slots, _id from parking_info order by _id", null);
	}
	
	/**
	 * Null or non-numeric text gives 0, for example "" or "12.5"; the placeholder's empty fields
	 * load as 0 this way.
	 */
	private static int parseInt(String v) {
		int r = 0;
		if(v != null) {
			try {
				r = Integer.parseInt(v);
			}catch(Exception e) {
				
			}
		}
		return r;
	}
	
	private static long parseLong(String v) {
		long r = 0;
		if(v != null) {
			try {
				r = Long.parseLong(v);
			}catch(Exception e) {
				
			}
		}
		return r;
	}
	
	/**
	 * load company info
	 * @param companyId company Id
	 * @param item company info
	 * @return inner id
	 */
	public int loadCompanyData(long companyId, ICompanyInfo item, IParkingInfo pi) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        // companyId is bound as text. With duplicate ids, only the first row in _id order is
        // loaded, and 0 is returned when no row matches.
        Cursor c = db.rawQuery("select " +
        		"id, imageurl, name, address, cityid, districtid, " +
        		"latitude, longitude, coordinateinfo, price1, priceMore, " +
        		"price2, priceeverytime, price12h, capacity, monthPrice1, " +
        		"monthPrice2, monthPrice3, slots, _id from parking_info " +
        		"where id=? " +
        		"order by _id", new String[]{companyId + ""});
        if(c != null) {
	        if(c.moveToFirst()){
	        	result = loadCursorData(c, item, pi);
	        }
	        c.close();
        }
        db.close();
		return result;
	}
	
	/**
	 * c must be on a row whose columns follow the shared select order: nine company columns, ten
	 * parking columns, then _id at index 19. The id column goes through Long.parseLong directly,
	 * so non-numeric text throws; the placeholder's 0 parses. The returned value is the row's _id.
	 */
	public static int loadCursorData(Cursor c, ICompanyInfo item, IParkingInfo pi) {
    	int cid ;
    	int idx = 0;
    	item.setId(Long.parseLong(c.getString(idx++)));
    	item.setLogoUrl(c.getString(idx++));
    	item.setName(c.getString(idx++));
    	item.setAddress(c.getString(idx++));
    	item.setCityId(parseInt(c.getString(idx++)));
    	item.setDistrictId(parseInt(c.getString(idx++)));
    	item.setLatitude(parseLong(c.getString(idx++)));
    	item.setLongitude(parseLong(c.getString(idx++)));
    	item.setCoordinateInfo(c.getString(idx++));
    	
    	if(pi != null) {
	    	pi.setPrice1(parseInt(c.getString(idx++)));
	    	pi.setPriceMore(parseInt(c.getString(idx++)));
	    	pi.setPrice2(parseInt(c.getString(idx++)));
	    	pi.setPriceEveryTime(parseInt(c.getString(idx++)));
	    	pi.setPrice12h(parseInt(c.getString(idx++)));
	    	pi.setCapacity(parseInt(c.getString(idx++)));
	    	pi.setMonthPrice1(parseInt(c.getString(idx++)));
	    	pi.setMonthPrice2(parseInt(c.getString(idx++)));
	    	pi.setMonthPrice3(parseInt(c.getString(idx++)));
	    	String slots = c.getString(idx++);
	    	// "12_3" sets slots 12 and recommend 3. Plain "12" splits into one piece, so only
	    	// slots is set and recommend keeps its previous value.
	    	String[] slotsArr = slots.split("_");
	    	if(slotsArr == null || slotsArr.length <= 1){
	    		pi.setSlots(parseInt(slots));
	    	}else {
	    		pi.setSlots(parseInt(slotsArr[0]));
	    		pi.setRecommend(parseInt(slotsArr[1]));
	    	}
    	}else {
    		//skip the ten parking columns
    		idx += 10;
    	}
    	
    	cid = c.getInt(idx);
    	idx++;
    	return cid;
	}

	public int getCountByInnerId(int innerId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Counts the rows before the given _id, which is that row's zero-based position in _id
        // order; with _ids 5, 6 and 7, innerId 7 gives 2.
        Cursor c = db.rawQuery("select count(*) from parking_info where _id<" + innerId, null);
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        db.close();
        return v;
	}
	

}
