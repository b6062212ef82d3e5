package net.quanelix.pvstop;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: the preferred distance (prefered_distance, in metres) within which alerts are
 * shown and notified.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, and only that warning is
	 * silenced.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
	}
}
