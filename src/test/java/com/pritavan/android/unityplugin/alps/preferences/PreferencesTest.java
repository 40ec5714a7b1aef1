/*
 * Checks the two custom preference rows through the views the settings list binds. The fog
 * checkbox stores its state in ALPS_PREFS as 1 or 0 and shows any non-zero value as checked. The
 * season row counts clicks and wraps after 100. setUp clears the store after the screen opens, and
 * reads default to -1 so an absent key differs from 0.
 */
package com.pritavan.android.unityplugin.alps.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;

import com.pritavan.android.unityplugin.alps.AlpsPreferencesActivity;
import com.pritavan.android.unityplugin.alps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private AlpsPreferencesActivity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AlpsPreferencesActivity.class).setup().get();
		prefs = activity.getSharedPreferences("ALPS_PREFS", 0);
		prefs.edit().clear().commit();
	}

	/** Binds the preference's row the way the settings list does. */
	private View row(String key) {
		Preference preference = activity.findPreference(key);
		// With no view to reuse, getView builds a fresh row from the stored value, so a later call
		// shows edits made straight to the store.
		return preference.getView(null, activity.getListView());
	}

	@Test
	public void checkboxStoresItsStateAsAnInt() {
		CheckBox checkBox = row("show_fog").findViewById(R.id.checkbox_pref_checkbox);
		assertFalse(checkBox.isChecked());
		checkBox.performClick();
		assertEquals(1, prefs.getInt("show_fog", -1));
		checkBox.performClick();
		assertEquals(0, prefs.getInt("show_fog", -1));
		// 7 is neither 0 nor 1, yet the rebuilt row must still show it as checked.
		prefs.edit().putInt("show_fog", 7).commit();
		assertTrue(((CheckBox) row("show_fog").findViewById(R.id.checkbox_pref_checkbox)).isChecked());
	}

	@Test
	public void clickCountWrapsAfterOneHundred() {
		View row = row("change_season");
		row.performClick();
		// The first click on an absent key stores 1.
		assertEquals(1, prefs.getInt("change_season", -1));
		prefs.edit().putInt("change_season", 100).commit();
		row.performClick();
		// A click at 100 wraps to 0 instead of reaching 101.
		assertEquals(0, prefs.getInt("change_season", -1));
	}
}
