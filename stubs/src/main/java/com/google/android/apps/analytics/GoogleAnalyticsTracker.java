package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics v1 tracker library (not served by any registry here). It keeps
 * the sessions and the tracked hits on the device instead of sending them: trackEvent and
 * trackPageView queue a hit while a session runs, dispatch() moves the queue to the dispatched
 * list, by hand or every dispatchPeriod seconds when a session was started with one.
 */
public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	/** Account ids of the sessions started, in order. */
	public final List<String> sessions = new ArrayList<String>();
	public final List<String> pending = new ArrayList<String>();
	public final List<String> dispatched = new ArrayList<String>();
	public boolean active;
	private int dispatchPeriod;
	private long lastDispatch;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		startNewSession(accountId, -1, context);
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		sessions.add(accountId);
		this.dispatchPeriod = dispatchPeriod;
		lastDispatch = System.currentTimeMillis();
		active = true;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hit("event:" + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void trackPageView(String page) {
		hit("page:" + page);
	}

	private void hit(String h) {
		if (!active) return;
		pending.add(h);
		if (dispatchPeriod > 0 && System.currentTimeMillis() - lastDispatch >= dispatchPeriod * 1000L) dispatch();
	}

	/** Returns whether there was anything to send. */
	public synchronized boolean dispatch() {
		lastDispatch = System.currentTimeMillis();
		if (pending.isEmpty()) return false;
		dispatched.addAll(pending);
		pending.clear();
		return true;
	}

	public synchronized void stopSession() {
		active = false;
	}
}
