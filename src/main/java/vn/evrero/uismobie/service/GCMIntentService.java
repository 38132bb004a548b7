/*
 * An IntentService whose single worker thread is named by the constructor's string; each started
 * intent reaches onHandleIntent on that thread in turn.
 */
package vn.evrero.uismobie.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

public class GCMIntentService extends IntentService {

	private NotificationManager mNotificationManager;

	public GCMIntentService() {
		super("GCMIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
