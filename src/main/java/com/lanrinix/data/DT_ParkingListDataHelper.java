/*
 * Creates the parkinglist.db schema at version 1: a parking_info list table and an app_data
 * key-value table.
 */
package com.lanrinix.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DT_ParkingListDataHelper extends SQLiteOpenHelper {
	
	/**
	 * Lets callers choose another file name, cursor factory or version; the public constructor
	 * fixes these to parkinglist.db, null and 1.
	 */
	DT_ParkingListDataHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public DT_ParkingListDataHelper(Context context) {
		super(context, "parkinglist.db", null, 1);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every parking_info column is text. The AUTOINCREMENT _id records insertion order, which
		// all readers sort by. A duplicate propname insert into app_data fails, and
		// setPropertyValue relies on that to switch to an update.
		db.execSQL("create table parking_info" +
				"(_id integer PRIMARY KEY AUTOINCREMENT, " +
				"id text, " +
				"imageurl text, " +
				"name text, " +
				"address text, " +
				"cityid text, " +
				"districtid text, " +
				"latitude text, " +
				"longitude text, " +
				"coordinateinfo text, " +
				"price1 text, " +
				"priceMore text, " +
				"price2 text, " +
				"priceeverytime text, " +
				"price12h text, " +
				"capacity text, " +
				"monthPrice1 text, " +
				"monthPrice2 text, " +
				"monthPrice3 text, " +
				"slots text)");
		db.execSQL("create table app_data" +
				"(propname char PRIMARY KEY unique, " +
				"propvalue text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}

}
