/*
 * Sends one request per app record not yet synced, with its version, label and either an install
 * or an uninstall time as query parameters. Records answered with status 200 are marked synced.
 * run is called on the background executor and always returns null. Any Throwable is logged, not
 * rethrown, so the manager's retry loop never runs for this task.
 */
package com.beltetor.sdk.utilities;

import android.content.Context;

import com.beltetor.sdk.rewards.AppData;
import com.beltetor.sdk.rewards.AppData.AppStatus;
import com.beltetor.sdk.rewards.DBAdapterAppData;

import java.net.URLEncoder;
import java.util.List;

public class LogToServer extends AsyncTransaction{
	private Logger log = new Logger(this);
	private Context mContext = null;

	public LogToServer(Context mContext) {
		super();
		this.mContext = mContext;
	}


	@Override
	public void onResponseComplete() {
		super.onResponseComplete();
	}


	@Override
	public void processResponse(StringBuffer responseData) {
		super.processResponse(responseData);
	}


	@Override
	public StringBuffer run() {
		DBAdapterAppData db = new DBAdapterAppData(mContext);
		try {
			List<AppData> unsyncedAppData = db.appDataLoadUnsynced();
			log.debug("size of AppData:"+unsyncedAppData.size());
			for (AppData appData : unsyncedAppData){
				String URL = System.getProperty("beltetor.log.url", "");
				// Parameters are appended with "&", so the base URL must already hold a query; for
				// example, versionCode 12 and versionName "1.0 beta" add
				// "&versionCode=12&versionName=1.0+beta".
				if(appData.getVersionCode() != null) URL +=  String.format("&versionCode=%1$d",appData.getVersionCode());
				if(appData.getVersionName() != null) URL += String.format("&versionName=%1$s", URLEncoder.encode(appData.getVersionName()));
				if(appData.getAppName()  != null) URL += String.format("&appLabel=%1$s", URLEncoder.encode(appData.getAppName()));
				// Any status other than UNINSTALLED counts as an install, and both times are the
				// clock at send time.
				if(appData.getStatus()  != AppStatus.UNINSTALLED){ //then this is an install and we should send targetSDK and install time
					if(appData.getTargetSDKVer()  != null) URL += String.format("&targetSDK=%1$s",  URLEncoder.encode(appData.getTargetSDKVer()));
					
					URL += String.format("&installTime=%1$d", System.currentTimeMillis());
				} else {
					URL += String.format("&uninstallTime=%1$d",System.currentTimeMillis());
				}
				log.debug("url:"+URL);
				StringBuffer response = HttpRequest.sendRequest(URL, null, null, null);
				if(response!=null && response.toString().equals("200")){
					log.debug("response:"+response);
					AppData dbAppData = db.appDataLoad(appData.getPackageName());
					// The record is reloaded and marked only if its status has not changed, so a
					// change made during the request stays unsynced for the next run.
					if(appData.getStatus()==dbAppData.getStatus()){
						log.debug("Mark Synced:"+appData.getPackageName());
						db.appDataMarkAsSynced(appData.getPackageName());
					}
				} else {
					log.debug(String.format("POST to server for %1$s failed [%2$s]",appData.getPackageName(),URL));
				}
			}
		} catch (Throwable e) {
			// Records handled before the failure keep their synced mark.
			log.Log(e);
		} finally {
		db.close();
		}
		return null;
	}


}
