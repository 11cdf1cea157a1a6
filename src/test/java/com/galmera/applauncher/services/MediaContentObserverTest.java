/*
 * Checks that ProcessMonitorService's media observer counts each new MediaStore image or video as
 * a notification for the gallery app set in preferences and moves that app to the head of the
 * recents. It counts only items taken after the last one it saw. newMedia inserts a row with a
 * rising DATE_TAKEN, signals the change and runs the main looper so the observer reacts.
 */
package com.galmera.applauncher.services;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.galmera.applauncher.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static com.galmera.applauncher.AppHost.app;
import static com.galmera.applauncher.services.NotificationListenerTest.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A new photo or video raises the gallery's count and moves the gallery first. */
@RunWith(RobolectricTestRunner.class)
public class MediaContentObserverTest {

	/**
	 * The external image and video collections, both watched by the service.
	 */
	static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	SharedPreferences prefs;
	ServiceController<ProcessMonitorService> service;
	/**
	 * DATE_TAKEN of the next item; it rises by one per insert, so each item is newer than the one
	 * before.
	 */
	long taken = 1000;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(app());
		// The gallery starts second in the recents, so a move to the front shows.
		prefs.edit().putString("galleryPackage", "g.p").putString("recentPackages", "a.b;g.p;").commit();
		// Started, not only created, so the media observer is registered before any insert.
		service = Robolectric.buildService(ProcessMonitorService.class).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		service.destroy();
		AppHost.reset();
	}

	/** The camera saves a new item into MediaStore, which tells its observers. */
	private void newMedia(Uri uri) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "m" + taken + (uri == IMAGES ? ".jpg" : ".mp4"));
		// Post-increment: the first item is taken at 1000, the next at 1001.
		values.put(MediaStore.MediaColumns.DATE_TAKEN, taken++);
		app().getContentResolver().insert(uri, values);
		// Signals the change explicitly so the registered observers are called.
		app().getContentResolver().notifyChange(uri, null);
		shadowOf(app().getMainLooper()).idle();
	}

	@Test
	public void newPhotoOrVideoRaisesGalleryCountAndMovesGalleryFirst() {
		newMedia(IMAGES);
		assertEquals(1, count("g.p"));
		assertEquals("g.p;a.b;", prefs.getString("recentPackages", ""));
		newMedia(VIDEOS);
		assertEquals(2, count("g.p"));
	}

	@Test
	public void onlyMediaNewerThanTheLastSeenCountsAlsoPastTheTenthItem() {
		for (int i = 1; i <= 9; i++)
			newMedia(IMAGES);
		assertEquals(9, count("g.p"));
		// A change signal with no newer item must not raise the count: it stays 9.
		app().getContentResolver().notifyChange(IMAGES, null);
		shadowOf(app().getMainLooper()).idle();
		assertEquals(9, count("g.p"));
		// The tenth item is newer than the last one seen, so the count goes from 9 to 10.
		newMedia(IMAGES);
		assertEquals(10, count("g.p"));
	}

	@Test
	public void withNoGalleryAppSetNewMediaLeavesRecentListWhole() {
		// An empty gallery package must leave "a.b;g.p;" as it was.
		prefs.edit().putString("galleryPackage", "").commit();
		newMedia(IMAGES);
		assertEquals("a.b;g.p;", prefs.getString("recentPackages", ""));
	}
}
