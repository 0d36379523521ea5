/*
 * Starts both the scan-reminder notification service and the virus-definition download service on
 * every broadcast it receives, without checking the intent's action.
 */
package com.security.protection.av.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.protection.av.services.GetServerVirusDefsService;
import com.security.protection.av.services.UpdateNotificationService;

public class UpdateNotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, UpdateNotificationService.class));
		context.startService(new Intent(context, GetServerVirusDefsService.class));
	}
}
