/*
 * Fetches an application's configuration directives from a remote config service and flattens them
 * into one JSON object. A single lazily created instance builds the URL from the application key
 * and makes one blocking GET through the base class. It then converts the "metadata" array under
 * "return" into a map-backed object.
 */
package com.beltetor.sdk.comm;

import com.beltetor.sdk.utilities.Logger;
import com.beltetor.sdk.utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigServiceProxy extends ServiceProxyBase {
        private Logger log = new Logger(this);

        private ConfigServiceProxy() {
        }

        /**
         * Returning false means a failed config request is attempted only once.
         */
        @Override
        protected boolean checkIfOperationShouldBeRetried(CommContext commContext, RequestResult requestResult, int callNumber, int totalCallAttempts) {
                return false;
        }

        public JSONObject getConfigDirectives(final CommContext commContext)
                throws UnsupportedEncodingException, JSONException {
                if (commContext == null) {
                        throw new IllegalArgumentException("The required parameter 'theCommContext' was not provided");
                }

                // The template joins the base URL, the config path and the contract version,
                // leaving the %1$s slot in the query for the key; the key is URL-encoded here, so
                // "a b" becomes "a+b".
                String formattedURL = String.format(_URL_TEMPLATE_GETCONFIG, URLEncoder.encode(commContext.getApplicationKey(), "UTF-8"));

                JSONObject configInfo = null;

                try {
                	// Both timeouts are 4000, and any exception thrown inside this try is caught
                	// below.
                	RequestResult response = this.makeBlockingWebRequestForJson(commContext, formattedURL, "GET", null, 4000, 4000);
                	
                	configInfo = response.getResponseJson();
                } 
                catch (Exception e) {
                	this.log.error("getConfigDirectives() -- ERROR: " + e.toString());
                	// A failed request is logged and yields null rather than an exception, so
                	// callers must handle a null return.
                	configInfo = null;
                }
                
                if (configInfo != null) {
                	// These lookups sit outside the try, so a response lacking "return" or
                	// "metadata" throws JSONException to the caller.
                	JSONObject json = configInfo.getJSONObject("return");
                	
                	JSONArray array = json.getJSONArray("metadata");
                	
                	Map<String, Object> map = Utility.jsonArrayToMap(array);
                	
                	// The raw response is replaced, so callers see only the converted metadata.
                	configInfo = new JSONObject(map);
                }
                
                return configInfo;
        }

        /*************************************************
         * Singleton access *
         ************************************************/

        private static volatile ConfigServiceProxy _Instance = null;

        public static ConfigServiceProxy getInstance() {
                // This is an unsynchronized fast path; the volatile field makes a published
                // instance visible to other threads.
                if (ConfigServiceProxy._Instance == null) {
                        ConfigServiceProxy.makeTheInstance();
                }

                return ConfigServiceProxy._Instance;
        }

        private static synchronized void makeTheInstance() {
                // The check is repeated under the class lock so that concurrent first callers
                // create only one instance.
                if (ConfigServiceProxy._Instance == null) {
                        ConfigServiceProxy._Instance = new ConfigServiceProxy();
                }
        }

        /*************************************************
         * Private Constants *
         ************************************************/

        // Base URL prefix that goes at the beginning of all URLs
        // that call into this service: the setting beltetor.service.base.
        //
        private static final String DEFAULT_CONFIG_SERVICE_BASEURL = System.getProperty("beltetor.service.base", "tbd/");

        // This is the contract version used for the APIs in this file.
        private static final String _CONTRACT_VERSION = "20120327";

        // Template for get config URL ::
        // All components are split out for readability
        private static final String _URL_TEMPLATE_GETCONFIG = String.format(
                "%1$s%2$s%3$s", DEFAULT_CONFIG_SERVICE_BASEURL,
                "base_config/config?application_key=%1$s&provider_filter=device&version=",
                _CONTRACT_VERSION);
}
