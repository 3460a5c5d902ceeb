/*
 * Keeps OfflineMsg entries by string key in a HashMap; put replaces any entry under the same key,
 * and get returns null for an unknown key.
 */
package com.garrevo.base;

import com.garrevo.entity.OfflineMsg;

import java.util.HashMap;
import java.util.Map;

public class OfflineMsgMgr {
	private Map<String, OfflineMsg> mMap;

	public OfflineMsgMgr() {
		mMap = new HashMap<String, OfflineMsg>();
	}

	public OfflineMsg get(String key) {
		return mMap.get(key);
	}

	public void put(String key, OfflineMsg msg) {
		mMap.put(key, msg);
	}

	public void clear() {
		mMap.clear();
	}
}
