package com.security.protection;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.security.protection.av.receivers.UpdateNotificationReceiver;
import com.security.protection.metrics.MetricsUtility;
import com.security.protection.preferences.AppPrefs;

/**
 * Shows the protection status and opens the scan, vulnerabilities and settings screens. It sets
 * the alarm that has UpdateNotificationReceiver check the scan reminder and the virus definitions.
 */
public class MainActivity extends Activity {

	private TextView tv_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MetricsUtility.onCreateMetrics(this);

		setContentView(R.layout.activity_main);

		tv_status = findViewById(R.id.tv_status);
		openOnClick(R.id.btn_scan, ScanActivity.class);
		openOnClick(R.id.btn_vulnerabilities, VulnerabilitiesActivity.class);
		openOnClick(R.id.btn_settings, SettingsActivity.class);

		setUpdateAlarm();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every return, as the install check may have found a threat meanwhile.
		boolean threat = "STATUS_ERROR".equals(AppPrefs.getInstance(this).getStatus());
		tv_status.setText(threat ? R.string.status_error : R.string.status_ok);
	}

	private void openOnClick(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MetricsUtility.setActivityJump(true, MainActivity.this);
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}

	/**
	 * Broadcasts to UpdateNotificationReceiver every hour; the services it starts decide whether
	 * the reminder or the download is due.
	 */
	private void setUpdateAlarm() {
		PendingIntent broadcast = PendingIntent.getBroadcast(this, 0,
				new Intent(this, UpdateNotificationReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
				AlarmManager.INTERVAL_HOUR, broadcast);
	}
}
