/*
 * Inflates the general preference screen and sets RESULT_OK at once, so every exit, Back included,
 * reports success while the preferences save their own values.
 */
package dk.norvovia.vireader;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the general preferences: colour scheme and font. The caller applies them on RESULT_OK.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
		setResult(Activity.RESULT_OK);
	}
}
