/*
 * A process-wide singleton keeps at most one repeating Timer. Each scheduleTask call cancels the
 * current timer before anything else happens.
 */
package com.miterix.api.ads;

import java.util.Timer;
import java.util.TimerTask;

public class MiterixAdViewScheduler {
	
	private static MiterixAdViewScheduler instance;
	private Timer timer;

	private MiterixAdViewScheduler() {
		// Create a default Timer
		timer = new Timer();
	}
	
	static MiterixAdViewScheduler getInstance() {
        if (instance == null) { 
        	synchronized (MiterixAdViewScheduler.class) {
                if (instance == null) {
                	instance = new MiterixAdViewScheduler();
                }
        	}
        } 
        return instance;
	}
	
	/**
	 * The interval is in seconds. For example, 30 gives a first run after 30000 ms and then
	 * repeats every 30000 ms. Zero or a negative value leaves no timer running.
	 */
	synchronized void scheduleTask(TimerTask task, int refreshInterval) {   
		// Destroy the old timer
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// Schedule the task only if the refreshInterval is valid
		if (refreshInterval > 0) {
			// A new Timer is needed because a cancelled one accepts no further tasks.
			timer = new Timer();
			timer.schedule(task, refreshInterval * 1000, refreshInterval * 1000);			
		}
	}		
	
}
