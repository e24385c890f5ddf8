/*
 * Starts the local RewardsService and runs six JUnit 3 test classes as one suite inside a single
 * Robolectric test. The test fails unless the suite succeeds with exactly 30 tests run.
 */
package com.beltetor.sdk;

import static org.junit.Assert.assertTrue;

import com.beltetor.sdk.test.TestGeneral;
import com.beltetor.sdk.test.TestWebView;
import com.beltetor.sdk.test.comm.TestAuthorizationService;
import com.beltetor.sdk.test.comm.TestCommContext;
import com.beltetor.sdk.test.comm.TestTransactionService;
import com.beltetor.sdk.test.comm.TestUserService;
import com.beltetor.standin.RewardsService;

import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the SDK's own JUnit 3 suite (com.beltetor.sdk.test) inside Robolectric against the service
 * stand-in. TestComm is left out: all its methods are ignore* ones.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsSuiteTest {
	@Test
	public void sdkSuitePassesAgainstTheStandIn() throws Exception {
		// Started before the suite is built and run, so the service is up when the suite's tests
		// make their calls.
		RewardsService.start();
		TestSuite suite = new TestSuite();
		for (Class<?> c : new Class<?>[] { TestGeneral.class, TestCommContext.class, TestAuthorizationService.class,
				TestUserService.class, TestTransactionService.class, TestWebView.class }) {
			// asSubclass throws ClassCastException right away if a listed class is not a
			// junit.framework.TestCase.
			suite.addTestSuite(c.asSubclass(junit.framework.TestCase.class));
		}
		TestResult result = TestRunner.run(suite);
		// The message gives the run, failure and error counts. The exact count of 30 also fails
		// the test if a listed class gains or loses a test method.
		assertTrue(result.runCount() + " run, " + result.failureCount() + " failed, " + result.errorCount() + " errors",
				result.wasSuccessful() && result.runCount() == 30);
	}
}
