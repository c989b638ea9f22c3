/*
 * Gathers the program's constants as static fields grouped by prefix: view names, command codes,
 * photo and other request codes, state codes, discovery submission keys, base web addresses and
 * action strings. Within each integer group the values are distinct, but groups share numbers with
 * each other.
 */
package com.lanrinix;

/**
 * Holds only public static final fields, read directly through the class name; it keeps no
 * instance state.
 */
public class LanrinixConstants {
	/**
	 * The trailing slash is required: ServiceManager appends "dallevioService" with no separator.
	 */
	public static final String SRV_NAME = "http://service.example/";
	
	public static final String VIEW_LIST = "ViewList";
	public static final String VIEW_MAP = "ViewMap";
	public static final String VIEW_DETAIL = "ViewDetail";
	public static final String VIEW_DISCOVERING = "ViewDiscovering";
	public static final String VIEW_MORE_OPERATION = "ViewMoreOperation";
	
	/**
	 * Command codes are not in numeric order: CMD_COMPANY_POST (0x0046) sits between 0x0028 and
	 * 0x0032, and CMD_SELECT_POSITION (0x00A0) comes before 0x0096. When adding a code, check the
	 * whole list for clashes instead of taking the value after the previous line.
	 */
	public static final int CMD_NULL							= 0x0000;
	public static final int CMD_CHECK_UPDATE					= 0x000A;
	public static final int CMD_FIND_LOCATION					= 0x0014;
	public static final int CMD_RECOMMEND_PARKING			= 0x0028;
	public static final int CMD_COMPANY_POST				= 0x0046;
	public static final int CMD_GET_PARKINGLIST				= 0x0032;
	public static final int CMD_SHOW_PARKINGDATA			= 0x003C;
	public static final int CMD_RELOAD_PARKINGLIST				= 0x0050;
	public static final int CMD_SHOW_VIEW					= 0x005A;
	public static final int CMD_SUBMIT_DISCOVERING			= 0x0064;
	public static final int CMD_SELECT_DISCOVERPOSITION		= 0x006E;
	public static final int CMD_EDIT_PARKINGINFO			= 0x0078;
	public static final int CMD_DISCOVER_PARKING			= 0x0082;
	public static final int CMD_IMAGE_SELECTED				= 0x008C;
	public static final int CMD_SELECT_POSITION				= 0x00A0;
	public static final int CMD_SHOW_LIST_MAP				= 0x0096;
	public static final int CMD_SHOW_MORE					= 0x00AA;
	public static final int CMD_SHOW_COMPANYINMAP			= 0x00B4;
	public static final int CMD_LOCATION_UPDATED			= 0x00BE;
	public static final int CMD_LOCATION_SELECTED			= 0x00C8;
	public static final int CMD_SHOW_COMPANYLIST			= 0x00D2;
	public static final int CMD_SHOW_COMPANYDETAIL			= 0x00DC;
	public static final int CMD_SPINNER_ITEM_SELECTED		= 0x00E6;
	public static final int CMD_SHOW_ROUTE_TO 				= 0x00f0;
	public static final int CMD_START_MORE					= 0x00FA;
	public static final int CMD_SHOW_NEXT_PARKING			= 0x0104;
	public static final int CMD_SHOW_PREV_PARKING			= 0x010e;
	public static final int CMD_CALL_NAVIGATOR			= 0x0118;
	public static final int CMD_FORWARD_MESSAGE			= 0x0122;
	public static final int CMD_START_LOCATIONMANAGER			= 0x012c;	//启动GPS
	public static final int CMD_STOP_LOCATIONMANAGER			= 0x0136;	//停止GPS
	
	

	/**
	 * CMD_QUIT_APP lies far above every other command code, so new codes fit below it.
	 */
	public static final int CMD_QUIT_APP					= 0x03E8;
	
	/**
	 * These two codes and the three at 4000 to 4002 are all distinct, so a result can be matched
	 * to its request by code alone.
	 */
	public static final int REQUESTCODE_PHOTO_PICKED_WITH_DATA	= 0xBCD;
	public static final int REQUESTCODE_CAMERA_WITH_DATA		= 0xBCF;
	
	/**
	 * States reuse command numbers: check updating and CMD_CHECK_UPDATE are both 0x000A, finding
	 * location and CMD_FIND_LOCATION both 0x0014, quitting and CMD_QUIT_APP both 0x03E8, so a
	 * state and a command held in one variable cannot be told apart.
	 */
	public static final int STATE_IDLE				= 0x0000;
	public static final int STATE_CHECK_UPDATING	= 0x000A;
	public static final int STATE_FINDING_LOCATION	= 0x0014;		
	public static final int STATE_RECOMMENDING_COMPANY	= 0x001E;	
	public static final int STATE_GETTING_LIST		= 0x0028;
	public static final int STATE_LOADING_PARKING	= 0x0032;
	public static final int STATE_QUITING			= 0x03E8;
	
	public static final String GOOGLEDITU = "http://ditu.google.com/";
	public static final String GOOGLEWWW = "http://www.google.cn/";
	
	/**
	 * Keys for the discovery submission fields; the sender and the reader must use the same
	 * constant.
	 */
	public static final String DISCOVER_SUBMIT_NAME = "SubmitName";
	public static final String DISCOVER_SUBMIT_ADDRESS = "SubmitAddress";
	public static final String DISCOVER_SUBMIT_TYPE = "SubmitType";	
	public static final String DISCOVER_SUBMIT_PRICE = "SubmitPrice";	
	public static final String DISCOVER_SUBMIT_GASSTATION = "SubmitGasStation";	
	public static final String DISCOVER_SUBMIT_CARWASH = "SubmitCarWash";	
	public static final String DISCOVER_SUBMIT_IMAGELIST = "SubmitImageList";
	public static final String DISCOVER_SUBMIT_BUSYINVALIDTIME = "SubmitBusyInvalidTime";

	
	public static final int REQUESTCODE_SELECT_POSITION = 4000;
	public static final int REQUESTCODE_DISCOVER_POSITION = 4001;
	public static final int REQUESTCODE_LOGIN = 4002;
	
	
	public static final String ACT_RECOMMEND_PARKING = "com.lanrinix.recommend_parking";
	public static final String ACT_SELECT_POINT = "com.lanrinix.select_point";
	
}
