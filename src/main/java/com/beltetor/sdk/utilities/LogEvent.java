/*
 * Stores one event for the app's package in the local events table, then sends a request for each
 * event not yet synced and marks those answered with status 200 as synced. execute() runs this on
 * the shared background executor, and run always returns null, so processResponse receives null.
 */
package com.beltetor.sdk.utilities;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.beltetor.sdk.data.DBAdapterEvents;
import com.beltetor.sdk.events.Event;
import com.beltetor.sdk.events.Event.EventTypes;
import com.beltetor.sdk.rewards.AppData;
import com.beltetor.sdk.rewards.DBAdapterAppData;

import java.io.IOException;

public class LogEvent extends AsyncTransaction{
	private Logger log = new Logger(this);
	private Context mContext = null;
	private AppData appData = null;
	private EventTypes eventType = null;
	
	public LogEvent(Context mContext, AppData appData, EventTypes eventType) {
		super();
		this.mContext = mContext;
		this.appData = appData;
		this.eventType = eventType;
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
		DBAdapterEvents dbAdapterEvents = new DBAdapterEvents(mContext);
		DBAdapterAppData dbAdapterAppData = new DBAdapterAppData(mContext);
		try {
			Event event = new Event();
			event.setPackageName(appData.getPackageName());
			event.setEventType(eventType);
			// The new event is saved before the sync loop so this pass includes it; if its request
			// fails, it stays unsynced for a later run.
			dbAdapterEvents.addEvent(event);
			log.debug("unsynced event:"+dbAdapterEvents.loadNonSyncedEvents().size());
			for(Event unsyncedEvent : dbAdapterEvents.loadNonSyncedEvents()){
				String URL = System.getProperty("beltetor.log.url", "");
				StringBuffer response = HttpRequest.sendRequest(URL, "", null, null);
				// sendRequest returns the status code as text, so 200 comes back as "200"; any
				// other code leaves the event unsynced.
				if(response!=null && response.toString().equals("200")){
					log.debug("response:"+response);
					dbAdapterEvents.updateEventAsSynced(unsyncedEvent.getId());
					dbAdapterEvents.purgeSyncedEvents();
				} else {
					log.debug(String.format("GET failed for event logging [%1$s]", URL));
				}
			}
			
		} catch (SQLiteException | IOException e) {
			// An SQLite or network failure ends the pass early, and unsent events stay unsynced;
			// the finally block still closes both adapters.
			return null;
		} finally {
			dbAdapterEvents.close();
			dbAdapterAppData.close();
		}
		return null;
	}

}
