/*
 * Builds the form parameters of the transaction calls and starts each one as a POST through
 * startRequest, returning its request id. The earn call and the managed purchase share itemCall,
 * which adds the item id and the dependency data as a JSON string. The unmanaged purchase adds
 * product fields and the price instead. All three start from transactionParameters and post to the
 * transaction endpoint with the path appended directly after it.
 */
package com.beltetor.sdk.comm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Calls of the transaction service (endpoint: config directive
 * service.transaction_service.endpoint): earn an item, buy a managed offer (an item) or an
 * unmanaged one (a product described by the caller).
 */
public class TransactionServiceProxy extends AuthorizedServiceProxyBase {
	private static final TransactionServiceProxy _Instance = new TransactionServiceProxy();

	/**
	 * Every caller shares this one instance.
	 */
	public static TransactionServiceProxy getInstance() {
		return _Instance;
	}

	public String earn(CommContext commContext, String itemId, String transactionId, Map dependencyData,
			Map trackingData, CallbackInterface callbacks) {
		return itemCall(commContext, "earn", itemId, transactionId, dependencyData, trackingData, callbacks);
	}

	public String purchaseOffer(CommContext commContext, String itemId, String transactionId, Map dependencyData,
			Map trackingData, CallbackInterface callbacks) {
		return itemCall(commContext, "purchase", itemId, transactionId, dependencyData, trackingData, callbacks);
	}

	/**
	 * Posts to the same "purchase" path as the managed call and differs only in its parameters:
	 * product_id, product_name, product_description and amount, with no item_id or
	 * dependency_data.
	 */
	public String purchaseOffer(CommContext commContext, String productId, String productName,
			String productDescription, int price, String transactionId, Map trackingData, CallbackInterface callbacks) {
		Map<String, String> parameters = transactionParameters(transactionId, trackingData);
		parameters.put("product_id", productId);
		parameters.put("product_name", productName);
		parameters.put("product_description", productDescription);
		// The price goes as decimal text, so 250 becomes "250". encodeParameters drops a null name
		// or description rather than sending it empty.
		parameters.put("amount", Integer.toString(price));
		return startRequest(commContext, getEndpoint(commContext, "service.transaction_service.endpoint") + "purchase",
				"POST", parameters, callbacks);
	}

	private String itemCall(CommContext commContext, String path, String itemId, String transactionId,
			Map dependencyData, Map trackingData, CallbackInterface callbacks) {
		Map<String, String> parameters = transactionParameters(transactionId, trackingData);
		parameters.put("item_id", itemId);
		// The dependency map is sent as a single JSON-text parameter, not as separate form fields.
		parameters.put("dependency_data", new JSONObject(dependencyData).toString());
		return startRequest(commContext, getEndpoint(commContext, "service.transaction_service.endpoint") + path, "POST",
				parameters, callbacks);
	}

	/**
	 * Uses a HashMap, so the order of parameters in the query is not fixed. A null transactionId
	 * is left out of the request.
	 */
	private static Map<String, String> transactionParameters(String transactionId, Map trackingData) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_transaction_id", transactionId);
		parameters.put("tracking_data", new JSONObject(trackingData).toString());
		return parameters;
	}
}
