/*
 * Stand-in for android.test.ActivityInstrumentationTestCase2 (the served android-test jar holds
 * only "Stub!" bodies): a JUnit 3 test case that launches its activity through Robolectric with
 * the intent set beforehand.
 */
package android.test;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;

import junit.framework.TestCase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityInstrumentationTestCase2<T extends Activity> extends TestCase {
	private final Class<T> mActivityClass;
	private Intent mActivityIntent;
	private T mActivity;

	public ActivityInstrumentationTestCase2(String pkg, Class<T> activityClass) {
		mActivityClass = activityClass;
	}

	public Instrumentation getInstrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	public void setActivityIntent(Intent intent) {
		mActivityIntent = intent;
	}

	public T getActivity() {
		if (mActivity == null) {
			mActivity = Robolectric.buildActivity(mActivityClass, mActivityIntent).setup().get();
		}
		return mActivity;
	}
}
