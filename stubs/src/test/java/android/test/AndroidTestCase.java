/*
 * Stand-in for android.test.AndroidTestCase (the served android-test jar holds only "Stub!"
 * bodies): a JUnit 3 test case whose context is the Robolectric application.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

import org.robolectric.RuntimeEnvironment;

public class AndroidTestCase extends TestCase {
	public Context getContext() {
		return RuntimeEnvironment.getApplication();
	}
}
