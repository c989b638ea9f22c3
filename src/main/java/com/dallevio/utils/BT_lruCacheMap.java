/*
 * Holds one process-wide pair of string-keyed caches, one for images and one for app
 * configuration, reached through getInstance. Each cache is a BT_cache given a byte limit, 5 MB
 * for images and 1 MB for configuration, plus a second argument of 1 or 0, and is wrapped in
 * Collections.synchronizedMap so each single get, put, remove, clear or size call locks that map.
 * Every public method passes its call straight to one of the two maps.
 */
package com.dallevio.utils;

import java.util.Collections;
import java.util.Map;

public class BT_lruCacheMap {
	private static final long MAX_IMG_BUFFER = 5242880; //5M
	private static final long MAX_APPCFG_BUFFER = 1048576; //1M
	
	/**
	 * Volatile so a thread that reads a non-null instance outside the lock also sees the maps the
	 * constructor assigned.
	 */
	private static volatile BT_lruCacheMap instance;
	private static Object lock = new Object();
	
	private Map<String, Object> imgCache = null;
	private Map<String, Object> appCfgCache = null;
	
	private BT_lruCacheMap() {

	    imgCache = Collections.synchronizedMap(new BT_cache(MAX_IMG_BUFFER, 1));
	    appCfgCache = Collections.synchronizedMap(new BT_cache(MAX_APPCFG_BUFFER, 0));
	}
	
	public static BT_lruCacheMap getInstance()
	{
		// The first check skips locking once the instance exists; the second, under the lock,
		// stops two racing callers from both building one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
				    instance =  new BT_lruCacheMap();
				}
			}
		}
		
		return instance;
	}
	
	public int imgSize() {
		return imgCache.size();
	}
	
	public int appCfgSize() {
		return appCfgCache.size();
	}
	
	public Object getImg(String key) {
		return imgCache.get(key);
	}
	
	public Object getAppCfg(String key) {
		return appCfgCache.get(key);
	}
	
	
	public void putImg(String key, Object bitmap) {
		imgCache.put(key, bitmap);	
	}
	
	public void putAppCfg(String key, Object obj) {
		appCfgCache.put(key, obj);	
	}
	
	
	public void clearImg() {
	    imgCache.clear();
	}
	
	public void removeImg(String key) {
	    imgCache.remove(key);
	}
	
	public void clearAppCfg() {
	    appCfgCache.clear();
	}
	
	public void removeAppCfg(String key) {
	    appCfgCache.remove(key);
	}
}
