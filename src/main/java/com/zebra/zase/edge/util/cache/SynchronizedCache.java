package com.zebra.zase.edge.util.cache;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

/**
 * Keys are location ids as strings, and values must be Serializable.
 */
public interface SynchronizedCache<V extends Serializable> {

	/**
	 * Will return the local value for the gateway of the key that is passed in.  If the 
	 * key does not exists in the local cache, it check the remote cache and return that value
	 */
	V get(String locationId, boolean createAndReturnOnFailedGetFromRemote) throws ExecutionException, InterruptedException;
	
	/**
	 * 
	 * @param locationId gateway id
	 */
	void put(String locationId, V value)  throws InterruptedException, ExecutionException;
	
	/**
	 * Returns the removed value, unlike CacheAdapter.remove.
	 */
	V remove(String locationId);
	
	int localCacheSize();
	
	void clearLocalCache();
	
	/**
	 * Will still check local cache first, if not found, will go to the remote store and see if the value is in
	 * there.  If it is in the remote store, then that returned value will be placed into the local cache
	 * and true will be returned, else false.
	 */
	boolean synchContainsKey(String locationId) throws ExecutionException, InterruptedException;
	
	/**
	 * Declares no checked exceptions, unlike synchContainsKey.
	 */
	boolean containsKey(String locationId);
	
	/**
	 * Generic varargs: callers passing typed listeners get an unchecked generic array creation
	 * warning.
	 */
	void addCacheUpdateListener(CacheUpdateListener<String, V>...value);
}
