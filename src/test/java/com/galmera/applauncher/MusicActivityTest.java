/*
 * Robolectric test that puts two apps both in the package manager and in the AppInfoDataSource
 * table, plus a recentPackages string, then starts MusicActivity and inspects the reordered
 * preference and the dialog it shows.
 */
package com.galmera.applauncher;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The headphones entry goes first and the installed music players are offered to open. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	@Test
	public void putsHeadphonesFirstAndOpensTheChosenMusicPlayer() {
		AppHost.install("com.spotify.music", "Spotify");
		AppHost.setAdaptiveIcon("com.spotify.music");
		AppHost.install("com.notes", "Notes");
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		// Both apps are stored, yet only Spotify is expected in the dialog, so Notes checks that
		// apps that are not music players are left out.
		data.saveAppInfoList(Arrays.asList(new AppInfo("Spotify", "com.spotify.music"), new AppInfo("Notes", "com.notes")));
		data.close();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		prefs.edit().putString("recentPackages", "a.b;com.galmera.applauncher.headphones;").commit();

		Robolectric.buildActivity(MusicActivity.class).setup();
		// The headphones entry moves from second to first and the other entries keep their order.
		assertEquals("com.galmera.applauncher.headphones;a.b;", prefs.getString("recentPackages", ""));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter players = dialog.getListView().getAdapter();
		assertEquals(1, players.getCount());
		// Each item joins package and label with ';', while the row shows only the label with an
		// icon at its left.
		assertEquals("com.spotify.music;Spotify", players.getItem(0));
		TextView row = (TextView) players.getView(0, null, dialog.getListView()).findViewById(android.R.id.text1);
		assertEquals("Spotify", row.getText().toString());
		assertNotNull(row.getCompoundDrawables()[0]);
		// Choosing the row launches an activity in Spotify's package.
		shadowOf(dialog).clickOnItem(0);
		assertEquals("com.spotify.music", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
	}
}
