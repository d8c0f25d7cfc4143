/*
 * Each acquire variant first calls the matching Semaphore method and records the time only once
 * permits are actually held. The overloads that take a holder object then store that holder.
 * Release clears the holder before handing the permit back. Elapsed time and isInTransit both
 * depend on the holder, so a permit taken without a holder object is reported as not in transit,
 * with 0 elapsed.
 */
package com.zebra.zase.edge.util.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A single-permit Semaphore that remembers the object currently holding it and the time it was acquired.
 * This allows the using class to detect a resource that has been held for too long.
 *
 */
public class ResourceActivitySemaphore<T> extends Semaphore {

	private static final long serialVersionUID = 3996182448274620976L;

	/**
	 * Both fields are volatile because the thread that acquires writes them while another thread
	 * may read them to check how long the permit has been held.
	 */
	private volatile long inTransitStart;
	private volatile T inTransit;

	public ResourceActivitySemaphore(boolean fair) {
		super(1, fair);
	}

	@Override
	public void acquire() throws InterruptedException {
		super.acquire();
		inTransitStart = System.currentTimeMillis();
	}

	@Override
	public void acquire(int permits) throws InterruptedException {
		super.acquire(permits);
		inTransitStart = System.currentTimeMillis();
	}

	public void acquire(T inTransit) throws InterruptedException {
		// The holder is stored only after the permit is granted, so a thread still waiting never
		// overwrites the current holder.
		acquire();
		this.inTransit = inTransit;

	}

	public void acquire(int permits, T inTransit) throws InterruptedException {
		acquire(permits);
		this.inTransit = inTransit;
	}


	@Override public void acquireUninterruptibly() {
		super.acquireUninterruptibly();
		inTransitStart = System.currentTimeMillis();
	}

	@Override public void acquireUninterruptibly(int permits) {
		super.acquireUninterruptibly(permits);
		inTransitStart = System.currentTimeMillis();
	}

	public void acquireUninterruptibly(T inTransit) {
		acquireUninterruptibly();
		this.inTransit = inTransit;
	}


	public void acquireUninterruptibly(int permits, T inTransit) {
		acquireUninterruptibly(permits);
		this.inTransit = inTransit;
	}

	@Override public boolean tryAcquire() {
		if(super.tryAcquire()) {
			inTransitStart = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	@Override public boolean tryAcquire(int permits) {
		if(super.tryAcquire(permits)) {
			inTransitStart = System.currentTimeMillis();
			return true;
		}
		return false;

	}

	@Override public boolean tryAcquire(long timeout, TimeUnit unit) throws InterruptedException {
		if(super.tryAcquire(timeout, unit)) {
			inTransitStart = System.currentTimeMillis();
			return true;
		}
		return false;

	}

	@Override public boolean tryAcquire(int permits, long timeout, TimeUnit unit) throws InterruptedException {
		if(super.tryAcquire(permits, timeout, unit)) {
			inTransitStart = System.currentTimeMillis();
			return true;
		}
		return false;

	}

	public boolean tryAcquire(T inTransit) {
		// The holder is stored only on success; a failed attempt leaves the current holder and
		// start time unchanged.
		if(tryAcquire()) {
			this.inTransit = inTransit;
			return true;
		}
		return false;

	}

	public boolean tryAcquire(int permits, T inTransit) {
		if(tryAcquire(permits)) {
			this.inTransit = inTransit;
			return true;
		}
		return false;
	}

	public boolean tryAcquire(long timeout, TimeUnit unit, T inTransit) throws InterruptedException {
		if(tryAcquire(timeout, unit)) {
			this.inTransit = inTransit;
			return true;
		}
		return false;
	}

	public boolean tryAcquire(int permits, long timeout, TimeUnit unit, T inTransit) throws InterruptedException {
		if(tryAcquire(permits, timeout, unit)) {
			this.inTransit = inTransit;
			return true;
		}
		return false;
	}

	@Override
	public void release() {
		// The holder is cleared before the permit is returned. If the order were reversed, another
		// thread could acquire and set its holder, and this null would then wipe it out.
		inTransit = null;
		super.release();
	}

	@Override
	public void release(int permits) {
		inTransit = null;
		super.release(permits);
	}

	public boolean isInTransit() {
		return inTransit != null;
	}

	public T getInTransit() {
		return inTransit;
	}

	/**
	 * Milliseconds since the current holder acquired the permit, or 0 if nothing is in transit.
	 */
	public long getIntransitElapsedMillis() {
		// For example, a permit acquired with a holder at 1000 ms and checked at 1500 ms gives
		// 500; a permit held without a holder object gives 0.
		return isInTransit() ? System.currentTimeMillis() - inTransitStart : 0;
	}
}
