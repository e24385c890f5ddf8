package com.beltetor.sdk.test.comm;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.RequestResult;
import com.beltetor.sdk.comm.ServicesException;
import com.beltetor.sdk.response.PurchaseFailedResponse;
import com.beltetor.sdk.response.PurchaseSucceededResponse;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************
 * 
 * Callbacks for purchase requests: a failed request posts a purchase
 * failed response, a successful one posts a purchase succeeded response.
 * An "insufficient funds" failure is reported to the test as a failure.
 *
 ******************************************************/
class PurchaseCallbacks extends AsyncTestBase.DefaultCallbacks {
	/**
	 * Kept so the failure path can notify the waiting test with its own pass or fail result.
	 */
	final TestTransactionService owner;
	
	PurchaseCallbacks(TestTransactionService owner) {
		owner.super();
		
		this.owner = owner;
	}
	
	@Override
	public void serviceRequestFailed(Exception ex, String requestId, CommContext commContext) {
		// Remains true for every failure except insufficient funds, so only that case reports the
		// test as failed.
		boolean assumeSuccess = true;
		
		try {
			System.out.println(String.format("Request %1$s on CommContext %2$s resulted in a call to serviceRequestFailed()", requestId, commContext == null?"":commContext.getCommContextId()));
			if (ex != null) {
				/*
				 * This is very fragile, we're digging around in the hierarchic nature of the response... but
				 * it's for the purpose of unit testing, so it shall stand.
				 */
				JSONObject json = null;
				
				if(ex instanceof ServicesException) {
    				json = ((ServicesException)ex).getRequestResult().getResponseJson();
    						
    				// Follows the path error.exception.message and matches on its prefix only.
    				if(json.has("error")
    						&& ((JSONObject)json.get("error")).has("exception")
    						&& ((JSONObject)((JSONObject)json.get("error")).get("exception")).has("message")
    						&& ((JSONObject)((JSONObject)json.get("error")).get("exception")).getString("message").startsWith("User hasn't sufficient funds")) {
    					assumeSuccess = false;
    					
    					System.out.println("There are insufficient funds for the purchase");
    				}
				}
				
				if(assumeSuccess) {
					ex.printStackTrace();
				}
			}
		} catch (JSONException jex) {
			jex.printStackTrace();
		} finally {
			// Runs even if reading the JSON throws, so a purchase failed response is always
			// attempted.
			try {
				/*
				 * Post a purchase failed response
				 */
				commContext.postResponse(new PurchaseFailedResponse("ProductId", 0L, "ProductName", "TransactionId"));
			} catch (Exception e) {
				e.printStackTrace();
				commContext.addException(e);
			} finally {
				// In the inner finally so the waiting test is released even when postResponse
				// throws.
				this.owner.asyncTestNotify(assumeSuccess);
			}
		}
	}

	@Override
	public void serviceRequestSucceeded(RequestResult resultDetails, String requestId, CommContext commContext) {
		try {
			/*
			 * Post a purchase succeeded response
			 */
			commContext.postResponse(new PurchaseSucceededResponse("ProductId", 0L, "ProductName", "TransactionId"));
		} catch (Exception e) {
			e.printStackTrace();
			commContext.addException(e);
		} finally {
			// Delegates in finally so the base callbacks run whether or not posting succeeded.
			super.serviceRequestSucceeded(resultDetails, requestId, commContext);
		}
	}

}
