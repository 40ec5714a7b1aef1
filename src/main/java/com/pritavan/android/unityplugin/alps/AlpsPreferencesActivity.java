/*
 * Hosts the wallpaper's settings screen and mirrors it to Unity. The theme, layout and preference
 * XML are optional app resources looked up by name, and the screen is bound to the "ALPS_PREFS"
 * file. Every change to that file is sent to the Unity object "ALPS" as onPlayerPrefsChanged with
 * the key, and the reset menu sends onPlayerPrefsReset and then relaunches the screen. The
 * activity registers itself with AlpsUnityInterface so enable and disable lists from Unity can
 * reach it, and it finishes whenever it is paused.
 */
package com.pritavan.android.unityplugin.alps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.unity3d.player.UnityPlayer;

public class AlpsPreferencesActivity extends PreferenceActivity {

	private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
	
	/**
	 * Keys with no matching preference are skipped. A key that appears in both arrays ends up
	 * disabled because the disabled loop runs second.
	 */
	public void updatePreferenceStates(String[] enabledKeys, String[] disabledKeys) {

		for (String enabledKey : enabledKeys) {
			Preference preference = findPreference(enabledKey);
			if (preference != null) preference.setEnabled(true);
		}
		for (String disabledKey : disabledKeys) {
			Preference preference = findPreference(disabledKey);
			if (preference != null) preference.setEnabled(false);
		}

		// Refresh the list so the enabled state changes become visible
		PreferenceScreen root = getPreferenceScreen();
		// Without the optional preference XML there is no screen and so no list to refresh.
		ListAdapter rootAdapter = root == null ? null : root.getRootAdapter();
		// Only a BaseAdapter has notifyDataSetChanged, so any other adapter type is left without a
		// refresh.
		if (rootAdapter instanceof BaseAdapter) {
			((BaseAdapter) rootAdapter).notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onCreate(Bundle saved) {
		// The theme must be applied before super.onCreate builds the window. getIdentifier returns
		// 0 when the app defines no such style, and then the default theme is kept.
		int customTheme = getResources().getIdentifier("ALPS_PreferencesTheme", "style", getPackageName());
		if (customTheme != 0) setTheme(customTheme);
		
		super.onCreate(saved);
		
		// Registered early so Unity calls through AlpsUnityInterface can target this instance.
		AlpsUnityInterface.registerPreferenceActivity(this);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		int customLayout = getResources().getIdentifier("alps_preferences", "layout", getApplicationContext().getPackageName());
		if (customLayout != 0) setContentView(customLayout);
		
		preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				UnityPlayer.UnitySendMessage("ALPS", "onPlayerPrefsChanged", key);
			}
		};
		// The name and mode must be set before the listener registers and the XML loads, so that
		// preferences read and write the same file AlpsUnityInterface opens in the wallpaper
		// service.
		getPreferenceManager().setSharedPreferencesName("ALPS_PREFS");
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);

		int customXML = getResources().getIdentifier("alps_preferences", "xml", getApplicationContext().getPackageName());
		if (customXML != 0) addPreferencesFromResource(customXML);
		
		// Runs after the XML is added so findPreference can find the keys. It applies the lists
		// Unity last sent, which start as empty arrays.
		updatePreferenceStates(AlpsUnityInterface.enabledKeys, AlpsUnityInterface.disabledKeys);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, android.R.id.undo, Menu.NONE, "Reset").setIcon(android.R.drawable.ic_popup_sync).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				handled = true;
				break;
			case android.R.id.undo:
		        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                switch (which){
		                    case DialogInterface.BUTTON_POSITIVE:
								UnityPlayer.UnitySendMessage("ALPS", "onPlayerPrefsReset", "");

		        		        dialog.dismiss();
								// Restart the activity so it shows the reset values
								AlpsPreferencesActivity.this.finish();
								AlpsPreferencesActivity.this.startActivity(new Intent(AlpsPreferencesActivity.this, AlpsPreferencesActivity.class));
								// Zero transition resources make the swap to the fresh instance
								// show no animation.
								AlpsPreferencesActivity.this.overridePendingTransition(0, 0);
		                    break;
		                    case DialogInterface.BUTTON_NEGATIVE:
		        		        dialog.dismiss();
		                    break;
		                }
		            }
		        };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure you want to reset to default settings?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
				handled = true;
				break;
		}
		return handled? true : super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen in any way ends it, so each open builds a fresh instance that
		// registers itself again; this one stops listening and lets Unity's calls skip it.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
		AlpsUnityInterface.preferenceActivity = null;
		finish();
	}
}
