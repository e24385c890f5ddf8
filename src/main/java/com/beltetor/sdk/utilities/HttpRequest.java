package com.beltetor.sdk.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HttpRequest utility class provides static methods for basic HTTP
 * communication.
 */
public class HttpRequest {

	/**
	 * Character buffer size for every response reader in this class.
	 */
	private static final int BUF_SIZE = 8192;
	private static final String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

	public static final String UTF_8 = "UTF-8";
	public static final String ELAPSED_TIME = "elapsed_time";
	private static final String USER_AGENT = "User-Agent";
	private static final String CONTENT_TYPE = "Content-type";
	public static final String REQUEST_ID = "request_id";
	public static final String RETURN = "return";
	public static final String ID = "id";
	public static final String ERROR = "error";
	public static final String ERROR_CODE = "code";
	public static final String ERROR_MESSAGE = "message";
	/**
	 * Header name that sendRequest and sendRequestForResult use for their token. The POST methods
	 * use AUTH_HEADER instead.
	 */
	private static final String AUTH = "Authentication";
	public static final String AUTH_HEADER = "Authorization";
	public static final String OPERATION = "operation";
	public static final String GET = "GET";
	public static final String POST = "POST";

	/**
	 * @param urlString
	 *            String representation of the URL of the image to download.
	 * @return Bitmap of the given URL
	 */
	public static Bitmap ImageDownloadRequest(String urlString, Context applicationContext) {
		// The local cache is keyed by getImageName(urlString). A cached file is decoded without
		// any network access. Any exception, including one from a stream that would not decode,
		// yields null.
		Bitmap bitmap = null;
		try {
			if (!hasBitmap(urlString, applicationContext)) {
				URL url = new URL(urlString);
				URLConnection connection = url.openConnection();
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(new BufferedInputStream(input));
				input.close();
				String fileNameToStore = getImageName(urlString);
				// Creates the cache directory on first use.
				File file = new File(applicationContext.getFilesDir() + "/getjar/picons/");
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(applicationContext.getFilesDir() + "/getjar/picons/" + fileNameToStore + ".png");
				if (file.exists()) {
					file.delete();
				}
				file = new File(applicationContext.getFilesDir() + "/getjar/picons/" + fileNameToStore + ".png");
				OutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} else {
				bitmap = getBitmap(urlString, applicationContext);
			}
		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

	/**
	 * The getBitmap method is a public accessor method that returns a bitmap
	 * representation of an image given its name as a string and the application
	 * context.
	 * 
	 * @param imageName
	 *            String name of the image
	 * @param applicationContext
	 *            Context of the Application
	 * @return Bitmap of imageName
	 */
	public static Bitmap getBitmap(String imageName, Context applicationContext) {
		String fileName = getImageName(imageName);
		String fileNameToLookFor = applicationContext.getFilesDir() + "/getjar/picons/" + fileName + ".png";
		File toLook = new File(fileNameToLookFor);
		// A name that reduces to the text "null" is treated as having no cached image.
		if (!fileName.equals("null") && toLook.exists()) {
			return BitmapFactory.decodeFile(fileNameToLookFor);
		} else {
			return null;
		}
	}

	/**
	 * getImageName is a private helper method that creates a nice image name
	 * from a string representation of a name.
	 * 
	 * @param imageName
	 *            String name of the image
	 * @return String representation of valid image name
	 */
	private static String getImageName(String imageName) {
		String fileNameToStore = imageName.replace("/", "");
		fileNameToStore = fileNameToStore.replace(".", "");
		fileNameToStore = fileNameToStore.replace(":", "");
		return fileNameToStore;
	}

	/**
	 * The hasBitmap method determines if a bitmap exists in the device's local
	 * file system.
	 * 
	 * @param imageName
	 *            String name of image
	 * @param applicationContext
	 *            Context of the application
	 * @return true if bitmap exists, false if not
	 */
	public static boolean hasBitmap(String imageName, Context applicationContext) {
		String fileName = getImageName(imageName);
		String fileNameToLookFor = applicationContext.getFilesDir() + "/getjar/picons/" + fileName + ".png";
		File toLook = new File(fileNameToLookFor);
		// Only checks that the file exists. getBitmap can still return null if the file does not
		// decode.
		if (toLook.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Perform a POST to the specified URL, returning a HashMap containing the pertinent response data.
	 * Only a 200 response is considered as acceptable.
	 * @param url The URL of the POST request
	 * @param postData The body of the POST request
	 * @param basicAuthHeader Basic authentication string
	 * @return map with userAccessId, requestId, elapsedTime, authorization and responseCode
	 * @throws IOException
	 */

	public static HashMap sendPostRequestwithReturn(String url, byte[] postData, String basicAuthHeader) throws IOException {

		HashMap<String, String> responseData = new HashMap<String, String>();

		URL urlObject = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setRequestMethod(POST);
		urlConnection.setAllowUserInteraction(false);
		// Connecting and reading each get 10 seconds before a timeout exception.
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_X_WWW_FORM_URLENCODED);
		// Skipped for a null or empty string, so the request then goes without an Authorization
		// header.
		if (!StringUtility.isNullOrEmpty(basicAuthHeader)) {
			urlConnection.setRequestProperty(AUTH_HEADER, basicAuthHeader);
		}

		OutputStream outputStream = urlConnection.getOutputStream();

		outputStream.write(postData);
		outputStream.flush();
		outputStream.close();


		// For status 400 and above, getInputStream throws an IOException. The non-200 branch below
		// is therefore reached only for other codes, such as 201 or 204.
		BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), BUF_SIZE);
		StringBuffer resultBuffer = new StringBuffer();
		String line;

		// readLine drops line breaks, so the body is joined into a single line.
		try {
			while ((line = reader.readLine()) != null) {
				resultBuffer.append(line);
			}
		} finally {
			reader.close();
		}

		if (urlConnection.getResponseCode() == 200) {

			// parse the json result and extract just the values we need
			try {

				// Expected body:
				// {"operation":{"request_id":..,"elapsed_time":..,"return":{"id":..}}}. A missing
				// "operation" or "return" object throws, which becomes IllegalStateException. A
				// missing leaf field becomes "" through optString.
				JSONObject jsonObject = new JSONObject(resultBuffer.toString());
				JSONObject jsonObjectOperation = jsonObject.getJSONObject(OPERATION);
				JSONObject jsonObjectReturn = jsonObjectOperation.getJSONObject(RETURN);

				// get the return values
				responseData.put("userAccessId", jsonObjectReturn.optString(ID));

				// get the values from request
				responseData.put("requestId", jsonObjectOperation.optString(REQUEST_ID));
				responseData.put("elapsedTime", jsonObjectOperation.optString(ELAPSED_TIME));

			} catch (JSONException e) {
				throw new IllegalStateException("Wrong JSON format");
			}

			// getHeaderField returns null when the response has no Authorization header, so this
			// value can be null.
			responseData.put("authorization", urlConnection.getHeaderField(AUTH_HEADER));
			responseData.put("responseCode", Integer.toString(urlConnection.getResponseCode()));
			urlConnection.disconnect();

		} else {

			try {

				JSONObject jsonObject = new JSONObject(resultBuffer.toString());
				// Expected error body: {"error":{"code":..,"message":..},"operation":{...}}.
				JSONObject jsonError = jsonObject.getJSONObject(ERROR);
				responseData.put("errorCode", jsonError.optString(ERROR_CODE));
				responseData.put("errorMessage", jsonError.optString(ERROR_MESSAGE));

				JSONObject jsonObjectOperation = jsonObject.getJSONObject(OPERATION);
				responseData.put("requestId", jsonObjectOperation.optString(REQUEST_ID));
				responseData.put("elapsedTime", jsonObjectOperation.optString(ELAPSED_TIME));

			} catch (JSONException e) {
				throw new IllegalStateException("Wrong JSON format");
			}

			responseData.put("responseCode", Integer.toString(urlConnection.getResponseCode()));

			// Every non-200 status ends in this exception, even when the error body parsed.
			throw new IllegalStateException("response code is not " + 200);

		}

		return responseData;
	}

	/**
	 * Perform a POST to the specified URL, returning a HashMap containing the pertinent response data.
	 * Only a 200 response is considered as acceptable.
	 * @param url The URL of the POST request
	 * @param postData The body of the POST request
	 * @param basicAuthHeader Basic authentication string
	 * @return map with userAccessId, elapsedTime, authorization and responseCode
	 * @throws IOException
	 */

	public static HashMap sendPostRequestWithNoReturn(String url, byte[] postData, String basicAuthHeader) throws IOException {

		HashMap<String, String> responseData = new HashMap<String, String>();

		URL urlObject = new URL(url);

		HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setRequestMethod(POST);
		urlConnection.setAllowUserInteraction(false);
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_X_WWW_FORM_URLENCODED);
		if (!StringUtility.isNullOrEmpty(basicAuthHeader)) {
			urlConnection.setRequestProperty(AUTH_HEADER, basicAuthHeader);
		}

		OutputStream outputStream = urlConnection.getOutputStream();

		outputStream.write(postData);
		outputStream.flush();
		outputStream.close();


		BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), BUF_SIZE);
		StringBuffer resultBuffer = new StringBuffer();
		String line;

		try {
			while ((line = reader.readLine()) != null) {
				resultBuffer.append(line);
			}
		} finally {
			reader.close();
		}

		if (urlConnection.getResponseCode() == 200) {

			// parse the json result and extract just the values we need
			try {

				// Only "operation" is required here; no "return" object is read.
				JSONObject jsonObject = new JSONObject(resultBuffer.toString());

				JSONObject jsonObjectOperation = jsonObject.getJSONObject(OPERATION);
				// Under this method, "userAccessId" holds operation.request_id.
				// sendPostRequestwithReturn fills it from return.id.
				responseData.put("userAccessId", jsonObjectOperation.optString(REQUEST_ID));
				responseData.put("elapsedTime", jsonObjectOperation.optString(ELAPSED_TIME));

			} catch (JSONException e) {
				throw new IllegalStateException("Wrong JSON format");
			}

			responseData.put("authorization", urlConnection.getHeaderField(AUTH_HEADER));
			responseData.put("responseCode", Integer.toString(urlConnection.getResponseCode()));
			urlConnection.disconnect();


		} else {

			try {

				JSONObject jsonObject = new JSONObject(resultBuffer.toString());
				JSONObject jsonError = jsonObject.getJSONObject(ERROR);
				responseData.put("errorCode", jsonError.optString(ERROR_CODE));
				responseData.put("errorMessage", jsonError.optString(ERROR_MESSAGE));

				JSONObject jsonObjectOperation = jsonObject.getJSONObject(OPERATION);
				responseData.put("userAccessId", jsonObjectOperation.optString(REQUEST_ID));
				responseData.put("elapsedTime", jsonObjectOperation.optString(ELAPSED_TIME));

			} catch (JSONException e) {
				throw new IllegalStateException("Wrong JSON format");
			}


			responseData.put("responseCode", Integer.toString(urlConnection.getResponseCode()));

			throw new IllegalStateException("response code is not " + 200);

		} 

		return responseData;
	}


	/**
	 * Perform a request to the specified URL, returning the response code.
	 * @param Url is the target end point for the HTTP request.
	 * @return the HTTP response code returned when the request finishes.
	 * @throws IOException 
	 */

	public static StringBuffer sendRequest(String Url, String UserAgent, String AuthorizationToken, String ContentType) throws IOException {
		// Returns only the status code as text, e.g. "200". The body is never read.
		StringBuffer  responseCodeBuffer = new StringBuffer();
		URL url = new URL(Url);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setAllowUserInteraction(false);
		urlConnection.setRequestProperty(USER_AGENT, UserAgent);
		urlConnection.setRequestProperty(AUTH, AuthorizationToken);
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		// A null or empty ContentType falls back to form-urlencoded.
		if(ContentType != null && ContentType.length() > 0){
			urlConnection.setRequestProperty(CONTENT_TYPE, ContentType);
		} else {
			urlConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_X_WWW_FORM_URLENCODED);
		}
		// getResponseCode connects and sends the request. It yields -1 when the reply is not valid
		// HTTP.
		responseCodeBuffer.append(urlConnection.getResponseCode());
		urlConnection.disconnect();
		
		return responseCodeBuffer;
	}
	
	/**
	 * Perform a request to the specified URL, returning the response body on a 200 response
	 * and null otherwise.
	 */
	public static StringBuffer sendRequestForResult(String Url, String UserAgent, String AuthorizationToken, String ContentType) throws IOException {
		// Returns the body, with line breaks removed, only on status 200. Any other status gives
		// null.
		BufferedReader reader = null;
		StringBuffer  result   = new StringBuffer();
		URL url = new URL(Url);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setAllowUserInteraction(false);
		urlConnection.setRequestProperty(USER_AGENT, UserAgent);
		urlConnection.setRequestProperty(AUTH, AuthorizationToken);
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		if(ContentType != null && ContentType.length() > 0){
			urlConnection.setRequestProperty(CONTENT_TYPE, ContentType);
		} else {
			urlConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_X_WWW_FORM_URLENCODED);
		}
		if (urlConnection != null && urlConnection.getResponseCode() == 200) {
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), BUF_SIZE);
			try {
				String line;
				while ( (line = reader.readLine()) != null ) {
					result.append(line);
				}
			} finally { //close anything that needs closing
				// Closes the reader and disconnects even when readLine throws. The IOException
				// still reaches the caller.
				reader.close();
				urlConnection.disconnect();
			}
		} else {
			urlConnection.disconnect();
			result = null;
		}
		return result;
	}
}
