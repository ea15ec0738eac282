/*
 * Runs tasks on one thread pool shared by every BackgroundTask subclass.
 */
package com.mob.bbssdk.impl;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask {
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Example: 8 processors give min(7, 4) = 4 core threads, and 2 processors give max(2, 1) = 2.
	 */
	private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
	/**
	 * Never below 60: 8 processors give max(60, 17) = 60.
	 */
	private static final int MAX_POOL_SIZE = Math.max(60, CPU_COUNT * 2 + 1);
	private static final Executor EXECUTOR;

    static {
        // A SynchronousQueue holds no backlog, so each task needs an idle thread or a new one up
        // to the maximum; idle threads, core ones included, exit after 60 seconds.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(BackgroundTask.CORE_POOL_SIZE, BackgroundTask.MAX_POOL_SIZE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }
		
	public BackgroundTask(String tag) {
	}

	/**
	 * If the pool refuses the task, for example when every thread is busy at the maximum,
	 * onFailure runs on the calling thread.
	 */
	public void execute() {
		try {
			EXECUTOR.execute(new TaskRunnable(this));
		} catch (Throwable t) {
			onFailure(t);
		}
	}
	
	protected abstract void doInBackground() throws Throwable;
	
	protected abstract void onTimeout(Throwable t);
	
	protected abstract void onFailure(Throwable t);
	
}
