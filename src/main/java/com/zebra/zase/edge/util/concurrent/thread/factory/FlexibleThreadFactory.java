package com.zebra.zase.edge.util.concurrent.thread.factory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a flexible thread factory that builds threads by predetermined settings.  Use this factory to build
 * custom thread generators.  Instantiate with the nested Builder object and calling of setters.  The following
 * setters are available:
 * 		setClassLoader - sets the class loader of the new threads
 * 		setDaemon - allows denotation if the thread being created is a daemon thread
 * 		setPriority - allows setting of the priority of the threads to be created.
 * 		setThreadPrefix - allows you to specify a prefix to the thread of which a numbered appendage is added.
 * 		setUncaughtExceptionHandler - sets the uncaught exception handler of the new threads
 * 		printOnThreadCreation - has the thread factory print to the log when a thread is created.
 *
 */
public class FlexibleThreadFactory implements ThreadFactory {

	private static final Logger LOG = LoggerFactory.getLogger(FlexibleThreadFactory.class);
	
	/**
	 * Builder settings are read at each newThread, so setter calls after buildThreadFactory still
	 * affect later threads.
	 */
	private final FlexibleThreadFactoryBuilder builderObject;
	
	private FlexibleThreadFactory(FlexibleThreadFactoryBuilder builderObject) {
		this.builderObject = builderObject;
	}
	
	public Thread newThread(Runnable r) {
		Thread t =  new Thread(r);
		// Always set. Without setDaemon this is false, even when the creating thread is a daemon.
		t.setDaemon(this.builderObject.isDaemon());
		if(this.builderObject.getThreadPrefix() != null) {
			StringBuilder sb = new StringBuilder();
			// Names run prefix-1, prefix-2 and so on, e.g. "worker-1". The counter advances only
			// when a prefix is set.
			t.setName(sb.append(this.builderObject.getThreadPrefix()).append("-").append(this.builderObject.getNextThreadIdentifier()).toString());
		}
		// -1 means keep the priority inherited from the creating thread. Thread.setPriority throws
		// IllegalArgumentException outside 1..10, so a value such as 0 or 11 fails here, at thread
		// creation.
		if(this.builderObject.getPriority() > -1)
			t.setPriority(this.builderObject.getPriority());
		// Null keeps the context class loader inherited from the creating thread.
		if(this.builderObject.getClassLoader() != null)
			t.setContextClassLoader(this.builderObject.getClassLoader());
		if(this.builderObject.getUncaughtExceptionHandler() != null)
			t.setUncaughtExceptionHandler(this.builderObject.getUncaughtExceptionHandler());
		if(this.builderObject.printOnCreation()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Creating Thread in FlexibleThreadFactory: ").append("\n");
			if(t.getName() != null) sb.append("\t").append("Thread Name: ").append(t.getName()).append("\n");
			sb.append("\t").append("Thread ID: ").append(t.getId()).append("\n");
			sb.append("\t").append("Thread Priority: ").append(t.getPriority()).append("\n");
			sb.append("\t").append("Daemon State: ").append(t.isDaemon()).append("\n");
			// Logged as one multi-line info entry per thread.
			LOG.info(sb.toString());
		}
		
		return t;
	}
	
	/**
	 * This is the builder object for the FlexibleThreadFactory implementation.
	 */
	public static class FlexibleThreadFactoryBuilder {
		private String threadPrefix;
		private boolean isDaemon;
		private int priority = -1;
		private ClassLoader classLoader;
		private Thread.UncaughtExceptionHandler ueh;
		private boolean printOnCreation;
		/**
		 * Lives in the builder, so every factory built from it shares one numbering sequence.
		 */
		private final AtomicLong threadCounter = new AtomicLong(0);
		
		public FlexibleThreadFactoryBuilder setThreadPrefix(String threadPrefix) {
			this.threadPrefix = threadPrefix;
			return this;
		}
		
		/**
		 * Each call uses up a number, so calls from outside the factory leave gaps in thread
		 * names.
		 */
		public String getNextThreadIdentifier() {
			return Long.toString(this.threadCounter.incrementAndGet());
		}
		
		public FlexibleThreadFactoryBuilder setPriority(int priority) {
			this.priority = priority;
			return this;
		}
		
		/**
		 * Daemon mode cannot be switched off once set.
		 */
		public FlexibleThreadFactoryBuilder setDaemon() {
			this.isDaemon = true;
			return this;
		}
		
		public FlexibleThreadFactoryBuilder printOnThreadCreation() {
			this.printOnCreation = true;
			return this;
		}
		
		public FlexibleThreadFactoryBuilder setClassLoader(ClassLoader classLoader) {
			this.classLoader = classLoader;
			return this;
		}
		
		public FlexibleThreadFactoryBuilder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler ueh) {
			this.ueh = ueh;
			return this;
		}
		
		/**
		 * Each call returns a new factory tied to this same builder and counter.
		 */
		public FlexibleThreadFactory buildThreadFactory() {
			return new FlexibleThreadFactory(this);
		}
		
		private String getThreadPrefix() {
			return threadPrefix;
		}

		private boolean isDaemon() {
			return isDaemon;
		}

		private int getPriority() {
			return priority;
		}

		private ClassLoader getClassLoader() {
			return classLoader;
		}

		private Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
			return ueh;
		}
		
		private boolean printOnCreation() {
			return printOnCreation;
		}
	}
}
