/*
 * Tests the HTTP helpers, the two log transactions and the async transaction runners against a
 * locally started RewardsService that records each request line. count tallies recorded requests
 * by prefix. Because the list also holds earlier requests, tests compare counts taken before and
 * after an action. execute hands a transaction to an AsyncTransactionManager and idles the main
 * looper until the transaction's onResponseComplete sets a flag. The last two tests use failing
 * runs to check that a retry wait holds up no other AsyncTask and that a failed run is tried
 * again.
 */
package com.beltetor.sdk.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.beltetor.sdk.data.DBAdapterEvents;
import com.beltetor.sdk.events.Event.EventTypes;
import com.beltetor.sdk.rewards.AppData;
import com.beltetor.sdk.rewards.DBAdapterAppData;
import com.beltetor.standin.RewardsService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	private RewardsService service;
	private Context app;

	@Before
	public void startService() throws Exception {
		service = RewardsService.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Counts recorded request lines that start with prefix. Earlier tests' requests may be in the
	 * list, so callers compare before and after values.
	 */
	private int count(String prefix) {
		int n = 0;
		for (String request : service.requests) {
			n += request.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	/** Runs the transaction through AsyncTransactionManager and waits for onResponseComplete. */
	private static void execute(AsyncTransactionManager manager, final Transaction transaction, final boolean[] complete)
			throws Exception {
		manager.execute(transaction);
		// Up to 200 rounds of 25 ms, about 5 seconds. Idling the main looper lets callbacks posted
		// there, such as onResponseComplete, run on this thread.
		for (int i = 0; i < 200 && !complete[0]; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(complete[0]);
	}

	/** Image download then cache, POST with and without a return, GET, an unauthorized POST. */
	@Test
	public void httpRequestsReachTheService() throws Exception {
		String image = service.baseUrl + "image.png";
		// The second download must come from the cache: only one more image request may reach the
		// service.
		int downloads = count("GET /image.png");
		assertNotNull(HttpRequest.ImageDownloadRequest(image, app));
		assertTrue(HttpRequest.hasBitmap(image, app));
		assertNotNull(HttpRequest.ImageDownloadRequest(image, app));
		assertEquals(downloads + 1, count("GET /image.png"));

		Map authorized = HttpRequest.sendPostRequestwithReturn(service.baseUrl + "auth/authorize", "application_key=k".getBytes(), null);
		// The authorize answer's authorization value is the token used by the following calls.
		String token = (String) authorized.get("authorization");
		Map found = HttpRequest.sendPostRequestwithReturn(service.baseUrl + "auth/user_access/find", "installation_id=i".getBytes(), token);
		String userAccessId = (String) found.get("userAccessId");
		assertTrue(userAccessId.startsWith("ua-"));
		Map validated = HttpRequest.sendPostRequestWithNoReturn(service.baseUrl + "auth/user_access/validate",
				("user_access_id=" + userAccessId).getBytes(), token);
		assertEquals("200", validated.get("responseCode"));
		// A bogus token is refused by the service, and the helper must turn that into an
		// IOException.
		try {
			HttpRequest.sendPostRequestWithNoReturn(service.baseUrl + "auth/user_access/find", new byte[0], "bogus");
			fail();
		} catch (IOException unauthorized) {
		}

		// sendRequest's result is compared through toString with the response code 200.
		assertEquals("200", HttpRequest.sendRequest(service.baseUrl + "log?a=1", "agent", token, null).toString());
		assertTrue(HttpRequest.sendRequestForResult(service.baseUrl + "base_config/config?application_key=k", "agent", null, null)
				.toString().contains("service.auth_service.endpoint"));
		// A path the service does not know yields null rather than an exception.
		assertEquals(null, HttpRequest.sendRequestForResult(service.baseUrl + "nothing", "agent", null, null));
	}

	/** LogToServer sends unsynced app rows and marks them synced; LogEvent keeps unsent events. */
	@Test
	public void logTransactionsSendRowsAndMarkThemSynced() throws Exception {
		DBAdapterAppData appData = new DBAdapterAppData(app);
		// Two unsynced rows, so one LogToServer run must send both and mark both synced.
		AppData sample = new AppData("sample.pkg", AppData.AppStatus.INSTALLED, 10, "1.0", "4", 0, "Sample App", null);
		appData.appDataUpsert(sample);
		appData.appDataUpsert(new AppData("other.pkg", AppData.AppStatus.INSTALLED, 20, "2.0", "4", 0, "Other", null));
		final boolean[] complete = { false };
		execute(new AsyncTransactionManager(), new LogToServer(app) {
			@Override
			public void onResponseComplete() {
				complete[0] = true;
			}
		}, complete);
		assertTrue(appData.appDataLoadUnsynced().isEmpty());
		// Each row's fields appear in its log query, versionCode first; the installTime value is
		// left out of the prefix since it varies.
		assertEquals(1, count("GET /log?&versionCode=10&versionName=1.0&appLabel=Sample+App&targetSDK=4&installTime="));
		assertEquals(1, count("GET /log?&versionCode=20&versionName=2.0&appLabel=Other&targetSDK=4&installTime="));

		// The log URL property is saved here and restored in finally, so the following LogEvent
		// and later tests use the normal log endpoint.
		String logUrl = System.getProperty("beltetor.log.url");
		DBAdapterEvents events = new DBAdapterEvents(app);
		try {
			// Pointing the log at a path the service does not know makes the send fail, so the
			// INSTALLED event stays stored as unsynced.
			System.setProperty("beltetor.log.url", service.baseUrl + "unknown?");
			complete[0] = false;
			execute(new AsyncTransactionManager(), new LogEvent(app, sample, EventTypes.INSTALLED) {
				@Override
				public void onResponseComplete() {
					complete[0] = true;
				}
			}, complete);
			assertEquals(1, events.loadNonSyncedEvents().size());
		} finally {
			System.setProperty("beltetor.log.url", logUrl);
		}
		// Counted after the failed send, so the next comparison counts only what the USED run
		// sends.
		int sent = count("GET /log?");
		complete[0] = false;
		execute(new AsyncTransactionManager(), new LogEvent(app, sample, EventTypes.USED) {
			@Override
			public void onResponseComplete() {
				complete[0] = true;
			}
		}, complete);
		assertTrue(events.loadNonSyncedEvents().isEmpty());
		// The USED run sends both its own event and the one left unsent: two more log requests,
		// and no unsynced events remain.
		assertEquals(sent + 2, count("GET /log?"));
	}

	/** A failed transaction waiting to retry holds up no other AsyncTask. */
	@Test
	public void failedTransactionWaitsWithoutHoldingOtherTasks() throws Exception {
		// The thread running run is kept so the test can interrupt its retry waits later.
		final Thread[] worker = { null };
		final boolean[] complete = { false };
		final CountDownLatch failed = new CountDownLatch(1);
		final CountDownLatch other = new CountDownLatch(1);
		// run always throws, so onError fires and the transaction then waits before trying again.
		new AsyncTransaction() {
			@Override
			public StringBuffer run() {
				worker[0] = Thread.currentThread();
				throw new IllegalStateException("fails");
			}

			@Override
			public void onError(Error error) {
				failed.countDown();
			}

			@Override
			public void onResponseComplete() {
				complete[0] = true;
			}
		}.execute();
		assertTrue(failed.await(5, TimeUnit.SECONDS));
		// A second AsyncTask must run while the failed one waits. If the wait held the executor's
		// only thread, this latch would time out.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				other.countDown();
				return null;
			}
		}.execute();
		assertTrue(other.await(5, TimeUnit.SECONDS));
		// Interrupts end the retry waits, so the transaction completes now.
		for (int i = 0; i < 200 && !complete[0]; i++) {
			// Each pass interrupts the worker and idles the main looper until completion is
			// posted.
			worker[0].interrupt();
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(complete[0]);
	}

	/** AsyncTransactionManager runs a failed transaction again and completes once. */
	@Test
	public void asyncTransactionManagerRetriesAFailedRun() throws Exception {
		final int[] runs = { 0 };
		final int[] errors = { 0 };
		final boolean[] complete = { false };
		final StringBuffer[] processed = { null };
		AsyncTransactionManager manager = new AsyncTransactionManager();
		// mTimeToWait is private; setting it to 10 shortens the wait before the retry.
		Field wait = AsyncTransactionManager.class.getDeclaredField("mTimeToWait");
		wait.setAccessible(true);
		wait.setInt(manager, 10);
		execute(manager, new Transaction() {
			@Override
			public StringBuffer run() {
				// Only the first call throws: runs goes from 0 to 1 and fails, then from 1 to 2
				// and returns "done".
				if (runs[0]++ == 0) {
					throw new IllegalStateException("first run fails");
				}
				return new StringBuffer("done");
			}

			@Override
			public void processResponse(StringBuffer response) {
				processed[0] = response;
			}

			@Override
			public void onError(Error error) {
				errors[0]++;
			}

			@Override
			public void onResponseComplete() {
				complete[0] = true;
			}
		}, complete);
		// Two runs, one error, and the second run's response processed, all seen once execute has
		// observed completion.
		assertEquals(2, runs[0]);
		assertEquals(1, errors[0]);
		assertEquals("done", processed[0].toString());
	}
}
