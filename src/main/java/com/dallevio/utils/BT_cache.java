/*
 * Access-ordered LinkedHashMap that keeps a running size tally and drops the least recently used
 * entry once the tally exceeds maxBufferMem.
 */
package com.dallevio.utils;

import java.util.LinkedHashMap;
import java.util.Map;

class BT_cache extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = -1468138250444907129L;
	private static int DEFAULT_MAX_CAPACITY = 16;
	private static float DEFAULT_FACTOR = 0.75f;

	private long maxBufferMem = 1048576;
	private long currentBufferMem;
	private int category;

	public BT_cache(long capacity, int category) {
		super(DEFAULT_MAX_CAPACITY, DEFAULT_FACTOR, true);
		this.maxBufferMem = capacity;
		this.category = category;
	}

	/**
	 * Category 0 counts each entry as 1024 and any other category counts 0, so that tally never
	 * grows and nothing is evicted.
	 */
	public long getCacheBuffer(String key, Object value) {
		if (category == 0) {
			return 1024;
		}
		return 0;
	}

	@Override
	public Object put(String key, Object value) {
		if (containsKey(key)) {
			currentBufferMem -= getCacheBuffer(key, get(key));
		}
		currentBufferMem += getCacheBuffer(key, value);
		return super.put(key, value);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
		// Called after each put, so at most one entry goes per put: with capacity 1048576 and
		// category 0, the 1025th entry lifts the tally to 1049600 and the eldest is dropped.
		boolean r = currentBufferMem > maxBufferMem;
		if (r) {
			// only the first (eldest) entry is accounted for
			for (Map.Entry<String, Object> obj : entrySet()) {
				currentBufferMem -= getCacheBuffer(obj.getKey(),
						obj.getValue());
				break;
			}
		}
		return r;
	}

}
