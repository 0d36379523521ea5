/*
 * Posts a reminder to run a scan, at most once per chosen interval. On each start it checks
 * pref_notification (default true), maps the chosen interval label to a day count, converts that
 * to seconds, and asks AppPrefs.isTimeToShowNotification whether that long has passed. If so, it
 * posts notification id 0, which opens ScanActivity marked as coming from the scan notification.
 * Either way the service stops itself and is not restarted.
 */
package com.security.protection.av.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.security.protection.R;
import com.security.protection.ScanActivity;
import com.security.protection.preferences.AppPrefs;

import java.util.Arrays;
import java.util.List;

public class UpdateNotificationService extends Service{

	private NotificationManager mManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		super.onStartCommand(intent, flags, startId);
		
		Context ctx = getApplicationContext();
		Resources res = getResources();
		String[] notifIntervals = res.getStringArray(R.array.pref_notif_intervals);
		int[] notifIntervalsValues = res.getIntArray(R.array.pref_notif_time_interval_values);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(sharedPref.getBoolean("pref_notification", true)){
			List<String> notifTime = Arrays.asList(notifIntervals);
			// Labels in pref_notif_intervals index into pref_notif_time_interval_values, so the
			// two arrays must stay the same length and order. A missing or unknown label gives -1.
			int position = notifTime.indexOf(sharedPref.getString("pref_notificationInterval", ""));
			
			float nextTimeToShowInSeconds;
			if(position == -1) {
				// three days
				nextTimeToShowInSeconds = 259200.0F; 	
			} else {
				// Integer arithmetic, then widened: 7 gives 7*24*60*60 = 604800 seconds.
				nextTimeToShowInSeconds = notifIntervalsValues[position] * 24 * 60 * 60;
			}
			
			boolean isTimeElapsedToShow = AppPrefs.isTimeToShowNotification(nextTimeToShowInSeconds, ctx);
	        
			if(isTimeElapsedToShow){
				mManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);		
				Intent notifIntent = new Intent(ctx, ScanActivity.class);
				notifIntent.putExtra(ScanActivity.EXTRA_ORIGIN , ScanActivity.ORIGIN_SCAN_NOTIF);
	
				Notification notification;
				
				// Older platforms get a plain notification; newer ones use the builder with high
				// priority and the default notification sound.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					notification = new Notification(R.drawable.ic_launcher, 
						getResources().getString(R.string.notifscan_first_text),
						System.currentTimeMillis());
				} else {
					Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					notification = new Notification.Builder(ctx)
				        .setContentText(getResources().getString(R.string.notifscan_first_text))
				        .setSmallIcon(R.drawable.ic_launcher)
				        .setPriority(Notification.PRIORITY_HIGH)
				        .setSound(alarmSound)	               
				        .setWhen(System.currentTimeMillis())
				        .build();
				}
						
				// Reuses an existing ScanActivity at the top of the task instead of stacking a new
				// one.
				notifIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
				// FLAG_UPDATE_CURRENT refreshes the extras of any existing pending intent with the
				// same request code.
				PendingIntent pendingNotificationIntent = PendingIntent.getActivity(ctx, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				
				// Sets the title, message and tap target on either kind, overwriting the builder's
				// content text.
				notification.setLatestEventInfo(ctx, 
						getResources().getString(R.string.notifscan_title), 
						getResources().getString(R.string.notifscan_message), pendingNotificationIntent);
										
		        // Id 0 differs from the install receiver's id 1, so the two notifications never
		        // replace each other.
		        mManager.notify(0, notification);
			}
		}
		// Stops only if no newer start request has arrived since this one.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
