/*
 * Callback for cache changes, where each update or delete reports its key, its value and whether
 * it happened locally or remotely.
 */
package com.zebra.zase.edge.util.cache;

public interface CacheUpdateListener<K, V> {

	enum UpdateTypeEnum {LOCAL, REMOTE};
	
	void updateTriggered(K key, V value, UpdateTypeEnum updateLocation);
	
	void deletedTriggered(K key, V value, UpdateTypeEnum updateLocation);
}
