package com.mitarel.mrani;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user choose the theme ("preftheme", "1" to "4"). Main reads it when this activity
 * returns.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
