package com.security.protection;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The install check, the scan reminder and its interval, kept in the default SharedPreferences. */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
