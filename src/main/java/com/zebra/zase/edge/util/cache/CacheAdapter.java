package com.zebra.zase.edge.util.cache;

import java.util.concurrent.ExecutionException;

public interface CacheAdapter<K, V> {

	/**
	 * Only put declares checked exceptions; the other mutators report the outcome through their
	 * return value or not at all.
	 */
	void put(K key, V value) throws InterruptedException, ExecutionException;
	
	boolean putIfAbsent(K key, V value);
	
	boolean replace(K key, V value);
	
	/**
	 * Will return the value for a given key from the cache store.  
	 * If the stored value is not found within the cache store then null is returned.
	 */
	V get(K key);
	
	/**
	 * Will return the value asynchronously from the cache store.
	 * If the stored value is not found within the cache store then null is returned.
	 */
	V getAsync(K key) throws Exception;
	
	void remove(K key);
	
	/**
	 * Async counterpart of getOrCreate. The class argument lets an implementation build a missing
	 * value.
	 */
	V getOrCreateAsync(K key, Class<V> clazz);
	
	V getOrCreate(K key, Class<V> clazz);
		
}
