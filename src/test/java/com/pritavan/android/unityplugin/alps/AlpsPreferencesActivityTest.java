/*
 * Checks the wallpaper's settings screen under Robolectric: the service's wallpaper metadata must
 * name it as the settings activity, edits must reach the preference store and be announced to
 * Unity, leaving or pausing must close it, reset must ask first, and key lists from Unity must
 * enable or disable rows. setUp builds the service, empties both key lists and starts capturing
 * standard output. Each test then reads the UnitySendMessage lines the player prints through
 * EngineHost.recorded().
 */
package com.pritavan.android.unityplugin.alps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlpsPreferencesActivityTest {

	private AlpsWallpaperService service;

	@Before
	public void setUp() {
		// Creating the service registers it with AlpsUnityInterface, so preference reads and
		// writes made through that class have a store to use.
		service = Robolectric.buildService(AlpsWallpaperService.class).create().get();
		// The key lists persist on AlpsUnityInterface between tests, so emptying them stops the
		// last test's disabled keys from leaking into the next one.
		AlpsUnityInterface.setPreferenceKeysActivation("", "");
		// Recording starts after the service is built, so its start-up lines are not part of the
		// first recorded() text.
		EngineHost.record();
	}

	@Test
	public void settingsScreenMirrorsChangesToUnity() throws Exception {
		// This resolves the service declared for the wallpaper interface with its metadata, which
		// WallpaperInfo parses to find the settings activity; get(0) needs at least one match.
		ResolveInfo wallpaper = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		assertEquals(AlpsPreferencesActivity.class.getName(), new WallpaperInfo(service, wallpaper).getSettingsActivity());

		ActivityController<AlpsPreferencesActivity> controller = Robolectric.buildActivity(AlpsPreferencesActivity.class).setup();
		AlpsPreferencesActivity activity = controller.get();
		// Opening the screen must register it on AlpsUnityInterface.
		assertSame(activity, AlpsUnityInterface.preferenceActivity);
		// This discards what opening printed, so the next check sees only the edit's output.
		EngineHost.recorded();
		// commit() writes at once, so any change listener has run before the asserts read the
		// store and the output.
		activity.findPreference("show_fog").getEditor().putInt("show_fog", 1).commit();
		assertEquals(1, AlpsUnityInterface.getPrefInt("show_fog", 0));
		// The message's argument is the changed key.
		assertTrue(EngineHost.recorded().contains("UnitySendMessage(ALPS, onPlayerPrefsChanged, show_fog)"));

		// The home button must finish the screen, and pausing must finish a fresh one too, so the
		// screen never stays open after it leaves view.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		controller = Robolectric.buildActivity(AlpsPreferencesActivity.class).setup();
		controller.pause();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void resetAsksBeforeTellingUnity() {
		AlpsPreferencesActivity activity = Robolectric.buildActivity(AlpsPreferencesActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(android.R.id.undo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling must close the dialog, keep the screen open and send no reset.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the dialog's dismissal, posted to the main thread, finish before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertFalse(EngineHost.recorded().contains("onPlayerPrefsReset"));

		shadowOf(activity).clickMenuItem(android.R.id.undo);
		// Confirming sends onPlayerPrefsReset with an empty argument, finishes the screen and
		// starts a new instance of it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(EngineHost.recorded().contains("UnitySendMessage(ALPS, onPlayerPrefsReset, )"));
		assertTrue(activity.isFinishing());
		assertEquals(AlpsPreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keyListsFromUnityEnableAndDisablePreferences() {
		// The first list names keys to enable and the second keys to disable, comma-separated.
		AlpsUnityInterface.setPreferenceKeysActivation("change_season", "show_fog");
		AlpsPreferencesActivity activity = Robolectric.buildActivity(AlpsPreferencesActivity.class).setup().get();
		assertTrue(activity.findPreference("change_season").isEnabled());
		assertFalse(activity.findPreference("show_fog").isEnabled());
		// Applied at once to the open screen; a key in both lists ends disabled, unknown keys are skipped.
		AlpsUnityInterface.setPreferenceKeysActivation("show_fog,unknown,change_season", "change_season");
		// Idling lets any update posted to the main thread reach the open screen before it is
		// checked.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.findPreference("show_fog").isEnabled());
		assertFalse(activity.findPreference("change_season").isEnabled());
	}
}
