/*
 * Runs NewsLoader against a loopback HTTP server that returns an XML news list built by serve. By
 * reflection the test swaps one ServerConfig setting for the server's URL, calls NewsLoader's
 * private static methods and reads its static arrays. After each step that starts the background
 * worker, it waits until the static instance field is null again, then reads the cached items for
 * a slot and URL. The @After method stops the server and puts the saved setting back.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news list from a loopback server, merged with the cache, marked read, kept per slot. */
@RunWith(RobolectricTestRunner.class)
public class NewsLoaderTest {
	private HttpServer server;
	private String xml;
	/**
	 * The static ServerConfig settings, held so stop can undo the change made to them.
	 */
	private Properties settings;
	private String newsUrl;

	@After
	public void stop() throws Exception {
		server.stop(0);
		// The settings are static, so the old value is restored for whatever runs next.
		settings.setProperty("", newsUrl);
	}

	/**
	 * Invokes a private static NewsLoader method; the null receiver means only static methods work
	 * here.
	 */
	private static Object call(String name, Class[] types, Object... args) throws Exception {
		Method m = NewsLoader.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	private static Object field(String name) throws Exception {
		Field f = NewsLoader.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static NewsItem[] cached(int slot, String url) throws Exception {
		// The items stored for one slot and server URL, as loadItems reads them back.
		return (NewsItem[]) call("loadItems", new Class[] { int.class, String.class }, slot, url);
	}

	private static void awaitWorker() throws Exception {
		// At most 200 waits of 50 ms, about 10 seconds; the worker counts as finished once the
		// static instance is null.
		for (int i = 0; i < 200 && field("instance") != null; i++)
			Thread.sleep(50);
		assertNull(field("instance"));
	}

	private void serve(int from, int to) {
		StringBuilder sb = new StringBuilder("<newsList>");
		// Ids run from "from" to "to" inclusive. Each item has a guid, title, description, a 4x3
		// image and a "more" element.
		for (int id = from; id <= to; id++)
			sb.append("<item><guid>" + id + "</guid><title>T" + id + "</title><description>D" + id + "</description>"
					+ "<image url=\"http://img/" + id + "\" width=\"4\" height=\"3\" cache=\"c\"/>"
					+ "<more text=\"More\" action=\"http://x/" + id + "\"/></item>");
		// The handler reads xml at each request, so calling serve again changes what the next
		// fetch receives.
		xml = sb.append("</newsList>").toString();
	}

	@Test
	public void itemsAreFetchedMergedMarkedReadAndKeptPerSlot() throws Exception {
		Robolectric.buildActivity(AppCtrl.class).setup();
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/news", ex -> {
			byte[] b = xml.getBytes("UTF-8");
			// The body is sent with its exact byte length as the content length.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		ServerConfig.getString("");
		Field s = ServerConfig.class.getDeclaredField("settings");
		s.setAccessible(true);
		settings = (Properties) s.get(null);
		newsUrl = settings.getProperty("");
		settings.setProperty("", "http://127.0.0.1:" + server.getAddress().getPort() + "/news");
		// The URL ServerConfig now selects; the cached items are stored under it.
		String url = ServerConfig.getServerUrls()[ServerConfig.getServerIndex()];

		serve(1, 15);
		NewsLoader.refreshServerUrls();
		awaitWorker();
		NewsItem[] news = cached(0, url);
		assertEquals(15, news.length);
		assertEquals("T7", news[6].title);
		assertEquals("D7", news[6].description);
		// Item 7 sits at index 6 because the ids start at 1; the image height comes from
		// height="3".
		assertEquals("http://img/7", news[6].image.url);
		assertEquals(3, news[6].image.h);
		// The more element becomes the item's first action, its text as the label and "more" as
		// its type.
		assertEquals("More", news[6].actions[0].label);
		assertEquals("more", news[6].actions[0].type);
		NewsLoader.checkSlots(); // the changed counts are taken over
		// Slot 0's saved counts read 15, 15, 15 once checkSlots has run.
		assertArrayEquals(new int[] { 15, 15, 15 }, ((int[][]) field("savedState"))[0]);

		Constructor<NewsLoader> c = NewsLoader.class.getDeclaredConstructor(int.class, int.class);
		c.setAccessible(true);
		// Items 2 and 3 come back marked read and item 4 unread, through the private two-int
		// constructor.
		c.newInstance(0, 0).onTaskComplete(new NewsItem[] { new NewsItem(2, null, null, null, null, null, null, true),
				new NewsItem(3, null, null, null, null, null, null, true), new NewsItem(4, null, null, null, null, null, null, false) });
		awaitWorker();
		news = cached(0, url);
		// Indices 1 to 3 hold ids 2 to 4.
		assertEquals(true, news[1].read);
		assertEquals(true, news[2].read);
		assertEquals(false, news[3].read);
		// 13, which is the 15 items less the two marked read.
		assertEquals(13, ((int[][]) field("slotStats"))[0][1]);
		// Marking read in slot 0 leaves item 2 unread in slot 1.
		assertEquals(false, cached(1, url)[1].read); // the other slot keeps its own

		AppCtrl.context.finish(); // a worker that finds the app gone lets the next request start one
		// Queues work while the activity is finished; the worker must still end and clear
		// instance.
		call("enqueue", new Class[] { int.class, int.class, Object.class }, 0, 1, null);
		awaitWorker();
		Robolectric.buildActivity(AppCtrl.class).setup();

		serve(15, 17); // a refresh asked for loads the slot again
		// The first constructor argument is 2 here and the result is null. checkSlots then starts
		// a fetch of the list 15 to 17.
		c.newInstance(2, 0).onTaskComplete(null);
		NewsLoader.checkSlots();
		awaitWorker();
		assertEquals(false, ((boolean[]) field("fetching"))[0]);
		news = cached(0, url);
		StringBuilder ids = new StringBuilder();
		for (NewsItem n : news)
			ids.append(n.id).append(',');
		// Worked through: the old list 1 to 15 loses the read items 2 and 3, keeps one 15, and
		// gains 16 and 17, leaving 15 ids.
		assertEquals("1,4,5,6,7,8,9,10,11,12,13,14,15,16,17,", ids.toString());
	}
}
