package com.beltetor.sdk.comm;

import android.util.Log;

import com.beltetor.sdk.response.ErrorResponse;
import com.beltetor.sdk.response.FailureRetryResponse;
import com.beltetor.sdk.utilities.StringUtility;

import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * The ServiceRequestRunnable is used for making service requests.
 * 
 * It automatically performs retries where appropriate and posts Responses
 * on the associated CommContext
 */
public class ServiceRequestRunnable
	implements Runnable {

	/**
	 * Initializes an instance of the ServiceRequestRunnable class
	 * 
	 * @param urlStr [Required] The urlStr to fetch
	 * @param method [Required] The HTTP method to use
	 * @param postData [Optional] The post data to use
	 * @param requestId [Required] The ServiceRequestId associated with this request
	 * @param commContext [Required] The CommContext associated with the
	 *        request
	 * @param serviceProxy [Required] A ServiceProxy instance to use for handling
	 *		  the request
	 * @param callbacks [Required] The callbacks to call on success/failure
	 */
	public ServiceRequestRunnable(String urlStr, String method, Map postData, String requestId,
		CommContext commContext, ServiceProxyBase serviceProxy, CallbackInterface callbacks) {

		if (StringUtility.isNullOrEmpty(urlStr)) {
			throw new IllegalArgumentException("'urlStr' can not be NULL or empty");
		}

		if (StringUtility.isNullOrEmpty(method)) {
			throw new IllegalArgumentException("'method' can not be NULL or empty");
		}

		if (StringUtility.isNullOrEmpty(requestId)) {
			throw new IllegalArgumentException("'requestId' can not be NULL or empty");
		}

		if (commContext == null) {
			throw new IllegalArgumentException("'commContext' can not be NULL");
		}

		if (serviceProxy == null) {
			throw new IllegalArgumentException("'serviceProxy' can not be NULL");
		}

		if (callbacks == null) {
			throw new IllegalArgumentException("'callbacks' can not be NULL");
		}

		this._urlStr = urlStr;
		this._method = method;
		this._postData = postData;

		this._requestId = requestId;
		this._commContext = commContext;
		this._callbacks = callbacks;
		this._serviceProxy = serviceProxy;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Recorded so getUnderlyingThread returns the executing thread; it stays null until run
		// starts.
		this._underlyingThread = Thread.currentThread();
		// A cancelRequest made while the runnable was still queued is kept, so the first check
		// below ends it before any request is sent.

		int retryCount = 0;
		boolean networkFailure = false;
		boolean serviceFailure = false;
		RequestResult requestResult = null;

		while (true) {
			boolean retryable;

			try {
				if (this._cancelRequest) {
					doCancelCallback();
					return;
				}

				// The attempt number is one-based: retryCount 0 is attempt 1, and retryCount 5 is
				// the sixth and last attempt.
				String info = String.format("Starting request %1$s for CommContext %2$s [Attempt %3$d]",
						this._requestId, this._commContext.getCommContextId(), (retryCount + 1));
				// Any attempt after the first is logged at error level so retries stand out.
				if (retryCount > 0) {
					Log.e("GetJar SDK", info);
				} else {
					Log.d("GetJar SDK", info);
				}

				if (this._cancelRequest) {
					doCancelCallback();
					return;
				}

				// The success callback runs inside the try, so an exception it throws is handled
				// by the catch blocks below as if the request had failed.
				this._callbacks.serviceRequestSucceeded(this._serviceProxy.makeBlockingWebRequestForJson(
						this._commContext, this._urlStr, this._method, this._postData,
						_SocketTimeoutInMilliseconds, _SocketTimeoutInMilliseconds), this._requestId,
						this._commContext);

				return;
			} catch (ServicesException e) {
				/*
				 * ServicesExceptions indicate that the api itself reported an
				 * error
				 */
				requestResult = e.getRequestResult();

				// Server-reported errors are never retried. They end the loop after a single
				// ErrorResponse and failure callback.
				this._commContext.postResponse(new ErrorResponse());
				this._callbacks.serviceRequestFailed(e, this._requestId, this._commContext);
				networkFailure = false;
				serviceFailure = true;
				retryable = false;
			} catch (Exception e) {
				retryable = ServiceRequestRunnable.checkForRetryOnException(e);

				// With _MaxRetries at 5, a retryable failure on attempts 1 to 5 is retried, and a
				// failure on attempt 6 is reported as final.
				if (retryable && (retryCount < _MaxRetries)) {
					if (this._cancelRequest) {
						doCancelCallback();
						return;
					}

					this._commContext.postResponse(new FailureRetryResponse());
					this._callbacks.serviceRequestRetry(e, this._requestId, this._commContext, retryCount);

					try {
						// Five retries add at most 5 × 2000 ms = 10 s of waiting on top of the
						// request time.
						Thread.sleep(_SleepTimeBetweenRetriesInMilliseconds);
					} catch (InterruptedException e1) {
						// An interrupt only ends the wait early. The interrupt status is cleared
						// here and the loop goes on to the next attempt.
						e1.printStackTrace();
					}
				} else {
					this._commContext.postResponse(new ErrorResponse());
					this._callbacks.serviceRequestFailed(e, this._requestId, this._commContext);
				}
				// Set on every generic failure, including retried ones. It is read only after the
				// loop ends, so it reflects the last attempt.
				networkFailure = true;
				serviceFailure = false;
			}

			// Checked again after a failed attempt so a cancellation made during the request or
			// the wait stops further attempts.
			if (this._cancelRequest) {
				doCancelCallback();
				return;
			}

			if (!retryable || (retryCount >= _MaxRetries)) {
				break;
			}

			retryCount++;
		}

		if (networkFailure) {
			this._commContext.makeNetworkFailureCallbacks();
		} else if (serviceFailure) {
			// requestResult comes from the ServicesException and may be null if the exception
			// carried none.
			this._commContext.makeServiceFailureCallbacks(requestResult);
		}
	}

	/**
	 * Notifies the ServiceRequestRunnable that it should cancel the fetch
	 * operation and any retries. Any retries will be prevented and the
	 * CallbackInterface.serviceRequestFailed method will be called with a
	 * RequestCancelledException as the underlying Exception
	 */
	public void cancelRequest() {
		_cancelRequest = true;
	}

	/**
	 * Gets the requestId for this request
	 * 
	 * @return The requestId for this request
	 */
	public String getRequestId() {
		return this._requestId;
	}

	/**
	 * Gets the underlying thread upon which this Runnable was executed
	 * 
	 * @return The underlying thread upon which this Runnable was executed
	 */
	public Thread getUnderlyingThread() {
		return this._underlyingThread;
	}

	/**
	 * Invokes the CallbackInterface.serviceRequestFailed method on _callbacks and
	 * provides a RequestCancelledException as the underlying Exception
	 */
	private void doCancelCallback() {
		this._callbacks.serviceRequestFailed(
				new RequestCancelledException(String.format("Request %1$s on CommContext %2$s was canceled",
						this._requestId, this._commContext)), this._requestId, this._commContext);
	}

	/**
	 * The HTTP method your request should use
	 */
	private String _method;

	/**
	 * The location or resource path your request should fetch
	 */
	private String _urlStr;
	/**
	 * The post data your request should use
	 */
	private Map _postData;
	/**
	 * An id associated with a particular request
	 */
	private String _requestId;
	/**
	 * The communication context to use for the request
	 */
	private CommContext _commContext;
	/**
	 * The callbacks to call for this request
	 */
	private CallbackInterface _callbacks;
	/**
	 * The ServiceProxyBase instance used to make the request
	 */
	private ServiceProxyBase _serviceProxy;
	/**
	 * The underlying thread upon which the Runnable was executed
	 */
	private Thread _underlyingThread = null;

	/**
	 * A flag indicating whether the ServiceRequestRunnable should cancel its
	 * fetch operation and any retries and instead call
	 * CallbackInterface.serviceRequestFailed. This is set via
	 * ServiceRequestRunnable.cancelRequest
	 */
	private volatile boolean _cancelRequest = false;

	/**
	 * Checks whether the given request failure should be retried
	 * 
	 * @param failureException The failure exception reported
	 * @return Returns whether or not the exception is appropriate to retry
	 */
	public static boolean checkForRetryOnException(Exception failureException) {
		boolean retVal = false;

		// This name check must come first. Otherwise a timeout class under org.apache.http, such
		// as org.apache.http.conn.ConnectTimeoutException, would match the prefix test below and
		// be retried.
		if (failureException.getClass().getName().contains("Timeout")) {
			// Timeouts are not retried
		} else if (failureException.getClass().getName().startsWith("org.apache.http")) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof java.net.ConnectException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof java.net.BindException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof java.net.HttpRetryException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof java.net.NoRouteToHostException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof java.net.PortUnreachableException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof java.net.ProtocolException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof java.net.SocketException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof java.net.UnknownHostException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof java.net.UnknownServiceException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof SSLException) {
			failureException.printStackTrace();
			retVal = true;
		} else if (failureException instanceof NetworkUnavailableException) {
			failureException.printStackTrace();
			retVal = true;
		}

		// Any exception type not listed here returns false and is not retried. A null argument
		// throws NullPointerException.
		return retVal;
	}

	/**
	 * The number of milliseconds to use for socket transmission timeouts
	 */
	private static final int _SocketTimeoutInMilliseconds = 30 * 1000;

	/**
	 * This is the number of retries, not the number of attempts, so a request is tried at most 6
	 * times.
	 */
	private static final int _MaxRetries = 5;

	private static final int _SleepTimeBetweenRetriesInMilliseconds = 2000;
}
