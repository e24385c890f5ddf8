/*
 * Sends the form-encoded HTTP requests of each service proxy and decides what each answer leads
 * to. A proxy's public call builds its parameters and hands them to startRequest, which queues a
 * ServiceRequestRunnable on CommManager and returns the request id at once. The blocking call
 * checks the network, sends the request with the context's user agent and auth token, and returns
 * any 2xx answer. For other answers, the subclass's checkIfOperationShouldBeRetried chooses
 * between reauthorizing the context and sending again, or failing with a ServicesException.
 */
package com.beltetor.sdk.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltetor.sdk.utilities.StringUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;

/**
 * Internal class.
 * 
 * Base of the service proxies: starts requests on CommManager and makes the blocking JSON calls
 * that ServiceRequestRunnable runs. An answer outside 2xx ends in a ServicesException unless the
 * proxy says to retry it, which happens after the context is reauthorized.
 */
public abstract class ServiceProxyBase {
	/**
	 * Gets each non-2xx answer of makeBlockingWebRequestForJson. True makes that method
	 * reauthorize the context and send the same request again; false ends the call with a
	 * ServicesException. retries is the number of earlier resends, 0 on the first answer, and
	 * timeouts is always 0 from that caller.
	 */
	protected abstract boolean checkIfOperationShouldBeRetried(CommContext commContext, RequestResult result,
			int timeouts, int retries) throws JSONException;

	public RequestResult makeBlockingWebRequestForJson(CommContext commContext, String requestUrl,
			String requestMethod, Map<String, String> requestParameters, int requestTimeoutInMilliseconds,
			int connectTimeoutInMilliseconds) throws Exception {
		// A GET appends the query to the URL, so "/items?x=1" with "a=b" gives "/items?x=1&a=b",
		// and an empty query leaves the URL as it is. A POST sends the query as the body instead.
		String query = encodeParameters(requestParameters);
		boolean isPost = "POST".equals(requestMethod);
		String url = (isPost || query.length() == 0) ? requestUrl
				: requestUrl + (requestUrl.contains("?") ? "&" : "?") + query;

		// Loops until a 2xx answer returns or an exception leaves. Each pass opens a fresh
		// connection and counts one more retry.
		for (int retries = 0;; retries++) {
			NetworkInfo network = ((ConnectivityManager) commContext.getAndroidContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// Checked before every attempt, so a missing connection ends the call with
			// NetworkUnavailableException before any connection is opened.
			if (network == null || !network.isConnected()) {
				throw new NetworkUnavailableException("No network connection for " + url);
			}

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(requestMethod);
			connection.setConnectTimeout(connectTimeoutInMilliseconds);
			connection.setReadTimeout(requestTimeoutInMilliseconds);
			connection.setRequestProperty("User-Agent", commContext.getSdkUserAgent());
			// The token is read on every pass, so a resend after reauthorizeContext carries the
			// new token. With no token, as before CreateContextWorker has stored one, no
			// Authorization header is sent.
			String authToken = commContext.getAuthToken();
			if (!StringUtility.isNullOrEmpty(authToken)) {
				connection.setRequestProperty("Authorization", authToken);
			}
			if (isPost) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}

			int responseCode = connection.getResponseCode();
			// HttpURLConnection gives the body of a 4xx or 5xx answer only through the error
			// stream, which can be null. readText then returns null, and the result has no JSON.
			InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			RequestResult result = new RequestResult(readText(in), connection.getHeaderFields(), responseCode);
			connection.disconnect();

			if (responseCode >= 200 && responseCode < 300) {
				return result;
			}
			// Any code outside 200 to 299, 3xx included, is passed to the subclass.
			if (!checkIfOperationShouldBeRetried(commContext, result, 0, retries)) {
				throw new ServicesException(String.format("%1$s %2$s answered %3$d", requestMethod, url, responseCode), result);
			}
			// Reauthorizes before the next pass, so the loop's new connection picks up the fresh
			// token.
			CommManager.reauthorizeContext(commContext);
		}
	}

	/**
	 * Starts the request on CommManager and returns its id.
	 */
	protected String startRequest(CommContext commContext, String url, String method, Map<String, String> parameters,
			CallbackInterface callbacks) {
		// The id is made here and returned before the request runs. The same id is passed to
		// ServiceRequestRunnable.
		String requestId = UUID.randomUUID().toString();
		CommManager.startRequest(new ServiceRequestRunnable(url, method, parameters, requestId, commContext, this, callbacks));
		return requestId;
	}

	/**
	 * Uses the cached config without refreshing it. Gives null when the directive is absent or no
	 * directives could be loaded.
	 */
	protected static String getEndpoint(CommContext commContext, String directive) {
		return GetJarConfig.getInstance(commContext, false).getDirectiveValue(directive);
	}

	protected static String epochToISO8601(long epochMilliseconds) {
		// Makes a new formatter on each call because SimpleDateFormat is not thread-safe, and
		// Locale.US keeps the digits ASCII. For example, 0 gives "1970-01-01T00:00:00.000Z".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(epochMilliseconds));
	}

	private static String encodeParameters(Map<String, String> parameters) throws Exception {
		StringBuilder query = new StringBuilder();
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				// A pair whose value is null is left out entirely, and a null or empty map gives
				// "". URLEncoder encodes a space as "+", so {"a": "x y"} gives "a=x+y".
				if (entry.getValue() != null) {
					query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		return query.toString();
	}

	private static String readText(InputStream in) throws Exception {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until read returns -1 or 0. All bytes are decoded as UTF-8 at once, so a multibyte
		// character split across two buffers stays whole.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
