/*
 * Makes threads for a download pool, all in one ThreadGroup named at construction; each thread is
 * named after the group plus a dash and a counter starting at 1, and the atomic counter keeps
 * names distinct across concurrent calls.
 */
package com.teltario.lib.cv.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThreadFactory implements ThreadFactory {
	final ThreadGroup mThreadGroup;
	final AtomicInteger mThreadNumber = new AtomicInteger(1);
	
	DownloadThreadFactory(String name) {
		mThreadGroup = new ThreadGroup(name);
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(mThreadGroup, r, mThreadGroup.getName() + "-" + mThreadNumber.getAndIncrement());
		return thread;
	}

	public String getThreadGroupName(){
		return mThreadGroup.getName();
	}
}
