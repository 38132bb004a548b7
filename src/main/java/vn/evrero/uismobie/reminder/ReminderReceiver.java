/*
 * Turns a reminder broadcast into a notification. The Reminder parcel arrives under "reminder" and
 * is re-wrapped under "data" for ActivityReminder. That activity sits behind a PendingIntent that
 * opens it when the notification is tapped. The notification shows a custom layout with
 * HTML-rendered text plus the plain title and text. Failures, such as missing extras, are printed
 * and no notification appears.
 */
package vn.evrero.uismobie.reminder;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.widget.RemoteViews;

import vn.evrero.uismobie.R;

public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Reminder reminder = intent.getExtras().getParcelable("reminder");
			Intent i = new Intent(context, ActivityReminder.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", reminder);
			i.putExtras(bundle);

			// The reminder id is the request code, so each notification keeps its own reminder's
			// extras; FLAG_UPDATE_CURRENT only refreshes those of the same reminder.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, reminder.id, i, PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_notify_reminder);
			// Title and content may carry HTML markup. The custom view renders it, while
			// setContentTitle and setContentText receive the raw strings.
			rv.setTextViewText(R.id.title, Html.fromHtml(reminder.title));
			rv.setTextViewText(R.id.content, Html.fromHtml(reminder.content));
			
			// Auto-cancel removes the notification once it is tapped, and the default notification
			// sound plays.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setAutoCancel(true)
					.setContent(rv)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentTitle(reminder.title)
					.setContentText(reminder.content)
					.setContentIntent(pendingIntent);

			NotificationManagerCompat manager = NotificationManagerCompat.from(context);
			// Using the reminder id as the notification id means a later broadcast for the same
			// reminder replaces its earlier notification instead of stacking a second one.
			manager.notify(reminder.id, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
