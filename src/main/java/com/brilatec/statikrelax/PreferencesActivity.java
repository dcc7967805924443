package com.brilatec.statikrelax;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

/**
 * Settings screen: power saving scheme, battery type and absolute EMG values (res/xml/prefs).
 */
public class PreferencesActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		// The stored values are the list positions, as MainActivity reads them.
		CharSequence[] sValues = { "0", "1", "2" };
		((ListPreference) findPreference("powerSavingScheme")).setEntryValues(sValues);
		((ListPreference) findPreference("batteryType")).setEntryValues(sValues);
	}
}
