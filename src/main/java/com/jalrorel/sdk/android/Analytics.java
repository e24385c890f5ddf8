/*
 * Holds one static analytics tracker and does nothing in the tracking methods while that tracker
 * is null. start creates the tracker only when the app holds both network permissions, and stop
 * ends its session. trackFirstStart sends a one-time first-start event in a short session and
 * records it in the activity's private preferences. It then opens the regular session that
 * trackPageView writes to. sessionState caches the preference lookup between calls.
 */
package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public final class Analytics {

    /**
     * Null until start finds both permissions; set back to null by stop, and by trackFirstStart
     * when no app id is configured.
     */
    private static GoogleAnalyticsTracker tracker = null;

    // 1: first start already tracked, 2: not tracked yet, 0: read from preferences
    private static byte sessionState = 0;
    /**
     * A stored true under this key means the first start was already reported.
     */
    private static String FIRST_START_KEY = "GA_INST";

    private static String packageName = null;

    public static final void start() {
        // Without either permission the tracker stays null and every tracking call is skipped.
        boolean toUse = AlertTask.hasPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                && AlertTask.hasPermission(android.Manifest.permission.INTERNET);
        if (toUse) {
            tracker = GoogleAnalyticsTracker.getInstance();
        }
    }

    public static final void stop() {
        if (tracker != null) {
            try {
                // If stopSession throws, the exception is printed and tracker keeps its reference.
                tracker.stopSession();
                tracker = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The game's page views (Main.trackPageView) go to the running session. */
    public static final void trackPageView(String page) {
        if (tracker != null) tracker.trackPageView(page);
    }

    public static final void trackFirstStart() {
        if (tracker != null) {
            try {
                boolean done = false;
                // A cached 1 or 2 skips the preference read. With 0 the preferences are read, and
                // if they are null the state stays 0, so the event is sent.
                if (sessionState > 0) {
                    done = (sessionState == 1);
                } else {
                    final SharedPreferences prefs = AppCtrl.context.getPreferences(Context.MODE_PRIVATE);
                    if (prefs != null) {
                        boolean exists = prefs.getBoolean(FIRST_START_KEY, false);
                        if (exists) {
                            sessionState = 1;
                        } else {
                            sessionState = 2;
                        }
                    }
                    done = (sessionState == 1);
                }

                if (!done) {
                    tracker.startNewSession(DataUtil.decodeString(new byte[]{}, true),
                    AppCtrl.context);
                    String appVersion = null;
                    try {
                        appVersion = AppCtrl.context.getPackageManager().getPackageInfo(AppCtrl.context.getPackageName(), 0).versionName;
                    } catch (Exception e) {
                    }
                    tracker.trackEvent("AppFirstStart", getPackageName(), appVersion, 0);
                    final SharedPreferences prefs = AppCtrl.context.getPreferences(Context.MODE_PRIVATE);
                    if (prefs != null) {
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putBoolean(FIRST_START_KEY, true);
                        prefsEditor.commit();
                        // The cache goes back to 0 so the next call re-reads the stored flag: the
                        // first call moves 2 to the event and then to 0, and the second call reads
                        // true, sets 1 and skips.
                        sessionState = 0;
                    }
                    tracker.dispatch();
                    // Blocks the calling thread for 700 ms between dispatching the queued event
                    // and stopping that session.
                    SystemClock.sleep(700);
                    tracker.stopSession();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Runs whether or not the first-start event was sent; a null or empty id drops the
                // tracker, so later page views are skipped.
                final String APP_ID = ServerConfig.getValue("");
                if (APP_ID != null && APP_ID.length() > 0) {
                    final int TEST_APP_PORT = 20;
                    tracker.startNewSession(APP_ID, TEST_APP_PORT, AppCtrl.context);

                } else {
                    tracker = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name is cached after the first lookup, and an empty name becomes "unknown"; if the
     * lookup throws, the name stays null and is tried again on the next call.
     */
    private static final String getPackageName() {
        if (packageName == null) {
            try {
                packageName = AppCtrl.context.getPackageName();
                if (packageName == null || packageName.length() <= 0) {
                    packageName = "unknown";
                }
            } catch (Exception e) {
            }
        }
        return packageName;
    }
}
