package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void firstStartEventOnceAndSessionsReachTheTracker() {
		GoogleAnalyticsTracker t = GoogleAnalyticsTracker.getInstance();
		// the tracker is shared by the tests run before: count from here
		int firstStarts = 0, sessions = t.sessions.size();
		for (String h : t.dispatched) if (h.startsWith("event:AppFirstStart/")) firstStarts--;
		for (int run = 0; run < 2; run++) {
			Robolectric.buildActivity(AppCtrl.class).setup();
			Analytics.start();
			Analytics.trackFirstStart();
			assertTrue(t.active);
			Analytics.trackPageView("/buy_vitamin");
			Analytics.stop();
			assertFalse(t.active);
		}
		for (String h : t.dispatched) if (h.startsWith("event:AppFirstStart/")) firstStarts++;
		assertEquals(1, firstStarts);
		// first start: its own session, then the app session; second start: the app session only
		assertEquals(sessions + 3, t.sessions.size());
		assertEquals(ServerConfig.getValue(""), t.sessions.get(sessions + 2));
		assertEquals(2, t.pending.size());
	}
}
