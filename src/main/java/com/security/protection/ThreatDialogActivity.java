/*
 * Shows which package the install check flagged, taking the name from the EXTRA_PCK_NAME extra,
 * and lets the user remove it or dismiss the screen. Uninstall hands the package to the system's
 * delete screen and then closes this one; ignore only closes it.
 */
package com.security.protection;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.security.protection.av.receivers.InstallServiceReceiver;

/** Names the malicious package that the install check found and offers to uninstall it. */
public class ThreatDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threat_dialog);

		final String packageName = getIntent().getStringExtra(InstallServiceReceiver.EXTRA_PCK_NAME);
		((TextView) findViewById(R.id.tv_threat_message)).setText(
				getString(R.string.threat_message, packageName));

		findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_DELETE names the app through a "package:" URI; finish() follows at once,
				// so this screen closes whether or not the removal goes ahead.
				startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
				finish();
			}
		});
		findViewById(R.id.btn_ignore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
