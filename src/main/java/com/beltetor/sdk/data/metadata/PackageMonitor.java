/*
 * Builds and posts a reward notification through the Android NotificationManager, opening
 * NotificationUIMsg when tapped.
 */
package com.beltetor.sdk.data.metadata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.rewards.NotificationUIMsg;

/**
 * Tells the user of an application whose install earned a reward.
 */
public class PackageMonitor {
	private static final String CHANNEL_ID = "getjar_rewards";

	/**
	 * Posts a notification for the package and amount; tapping it opens NotificationUIMsg.
	 */
	private void pushSuccessNotification(CommContext commContext, String packageName, long amount) {
		Context context = commContext.getAndroidContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Registering the channel on every post changes nothing once it exists.
		// NotificationChannel and this Builder constructor need API 26 or later.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Rewards", NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, NotificationUIMsg.class),
				PendingIntent.FLAG_IMMUTABLE);
		// The text reads, for example, "org.sample.app installed: 50 earned".
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle("Reward earned")
				.setContentText(String.format("%1$s installed: %2$d earned", packageName, amount))
				.setContentIntent(contentIntent).setAutoCancel(true).build();
		// The notification id comes from the package name, so a later reward for the same package
		// replaces its notification rather than adding a second one.
		manager.notify(packageName.hashCode(), notification);
	}
}
