/*
 * Drives a repeating tick on the creating thread's Looper. Start posts a delayed message to an
 * internal Handler, and each tick forwards an empty message to the Handler given to setHandler,
 * counts it and reposts itself until the count reaches the maximum. A pending message 0 is the
 * only running state, so isRunning, Start and Stop all key on it.
 */
package com.brilatec.statikrelax.helperclasses;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
public class Timer {
	
	private int iRecurringTimeMs = 1000;
	
	public int getRecurringTimeMs() {
		return iRecurringTimeMs;
	}

	public void setRecurringTimeMs(int iRecurringTimeMs) {
		this.iRecurringTimeMs = iRecurringTimeMs;
	}



	private Handler hTask;
	
	public void Reset() {
		Reset(0);
	}
	public void Reset(int iEventCountValue) {
		Stop();
		// Stop runs first so that a pending tick cannot increment the counter after it is reset.
		iCounter = iEventCountValue;
	}
	
	private long iCounter = 0;
	public long getEventCounter() {
		return iCounter;
	}
	
	private long iMaxCount = Long.MAX_VALUE;
	public long getMaxCount() {
		return iMaxCount;
	}
	public void setMaxCount(long iMaxCount) {
		this.iMaxCount = iMaxCount;
	}
	
	public void setHandler(Handler hA) {
		hTask = hA;
	}
	
	public void Start() {
		if (!hTimer.hasMessages(0)) hTimer.sendEmptyMessageDelayed(0, iRecurringTimeMs);
	}
	
	public void Stop() {
		hTimer.removeMessages(0);
	}
	
	public boolean isRunning() {
		return hTimer.hasMessages(0);
	}
	
	
    @SuppressLint("HandlerLeak")
	private final Handler hTimer = new Handler() {
        public void handleMessage(Message msg) {
        		
        	if(iCounter < iMaxCount) {
        		if (hTask != null) hTask.obtainMessage().sendToTarget();
        		iCounter++;
            	
            	hTimer.sendEmptyMessageDelayed(0, iRecurringTimeMs);
        	}
        	else {
        		hTimer.removeMessages(0);
        	}
        	
        }
    };
 
	
}
