/*
 * Reacts to package install and add broadcasts. When pref_installCheck is on (default true), it
 * posts a scanning notification, blocks for two seconds, then looks up the new package and checks
 * it with ApkScan.isBlackListed. A flagged package sets the shared status to STATUS_ERROR, opens
 * ThreatDialogActivity with the package name, and replaces the notification with a malicious-app
 * one. Otherwise the notification becomes a scan-complete message. All three notifications use id
 * 1, so each replaces the last, and any exception during lookup or scanning cancels it.
 */
package com.security.protection.av.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.security.protection.MainActivity;
import com.security.protection.R;
import com.security.protection.ScanActivity;
import com.security.protection.ThreatDialogActivity;
import com.security.protection.preferences.AppPrefs;
import com.security.protection.utils.ApkScan;

public class InstallServiceReceiver extends BroadcastReceiver {
    /**
     * Extra key under which the flagged package name is handed to ThreatDialogActivity.
     */
    public static final String EXTRA_PCK_NAME = "EXTRA_PCK_NAME";
	
	private AppPrefs preferences;
	
	/**
	 * These fields are overwritten on each broadcast and only hold values for the current
	 * onReceive call.
	 */
	PendingIntent destIntent;
	String message;
    String appFile;
	Intent targetIntent;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = AppPrefs.getInstance(context);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);	
		boolean checkInstall = sharedPref.getBoolean("pref_installCheck", true);
		Uri app = intent.getData();
		// The data URI as text, such as "package:com.example.app"; it is shown in notifications
		// and also parsed for the package name.
		String appName = app.toString();
		String action = intent.getAction();
		// Removals are excluded, so only INSTALL or ADDED actions get past this test.
		if (!action.equals(Intent.ACTION_PACKAGE_REMOVED)
				&& (action.equals(Intent.ACTION_PACKAGE_INSTALL)
						|| action.equals(Intent.ACTION_PACKAGE_ADDED))) {
				if(checkInstall){
					
					//New target intent
					targetIntent = new Intent(context, ScanActivity.class);
					targetIntent.putExtra(ScanActivity.EXTRA_ORIGIN, ScanActivity.ORIGIN_APP_INSTALLED_NOTIF);
		
					//Get handle to notification service
					Resources res = context.getResources();
					NotificationManager mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Shows the raw URI text, prefix included, after the scanning string.
					Notification notification = new Notification(R.drawable.ic_launcher, res.getString(R.string.notifinstall_scanning)+" "+appName, System.currentTimeMillis());	
					destIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
					notification.setLatestEventInfo(context, res.getString(R.string.notifinstall_title), res.getString(R.string.notifinstall_scanning)+" "+appName,  destIntent);
					// Id 1 is reused by both result notifications below, so the scanning message
					// is replaced in place rather than stacked.
					mManager.notify(1, notification);
								
					//Pause for 2 seconds
					SystemClock.sleep(2000);

					//Get info and scan app installed
					try{

						PackageManager packageManager = context.getPackageManager();
						// Keeps the text after the last colon: "package:com.example.app" gives
						// "com.example.app"; with no colon, lastIndexOf returns -1 and the whole
						// string is kept.
						String packageName = appName.substring(appName.lastIndexOf(":") + 1);
						// Throws NameNotFoundException if the package is gone, which lands in the
						// catch below and removes the notification.
						ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
						
                        // APK full path
						appFile = appInfo.sourceDir;
						
						if(ApkScan.isBlackListed(context, packageName)){
							preferences.setStatus("STATUS_ERROR");
							targetIntent = new Intent(context, ThreatDialogActivity.class);
							// Needed because an activity is started from a receiver context rather
							// than an activity.
							targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							targetIntent.putExtra(EXTRA_PCK_NAME, packageName);
							context.startActivity(targetIntent);
							
			            	targetIntent = new Intent(context, MainActivity.class);
							destIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
			            	
							message = appName+ " " +res.getString(R.string.notifinstall_is_malicious);
			            	Notification notification2 = new Notification(R.drawable.ic_launcher, message,  System.currentTimeMillis());
			            	notification2.setLatestEventInfo(context,  res.getString(R.string.notifinstall_title), message, destIntent);
			            	// Assigned rather than or-ed, so this is the only flag; tapping
			            	// dismisses the alert. The safe-result notification in the else branch
			            	// does not set it.
			            	notification2.flags = Notification.FLAG_AUTO_CANCEL;  
			            	mManager.notify(1, notification2);
			            }
			            else{	
			            	
			            	targetIntent = new Intent(context, MainActivity.class);
							destIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
			            	
							message = res.getString(R.string.notifinstall_scan_completed)+" \n"+appName+ " " +res.getString(R.string.notifinstall_is_safe);
			            	Notification notification2 = new Notification(R.drawable.ic_launcher, message,  System.currentTimeMillis());
			            	notification2.setLatestEventInfo(context,  res.getString(R.string.notifinstall_title), message, destIntent);
			            	mManager.notify(1, notification2);
			            }
					}
					catch(Exception e){
						e.printStackTrace();
						// Whatever failed, the scanning notification is removed instead of being
						// left showing.
						mManager.cancel(1);
					}	
				}
		}
	}
		
}
