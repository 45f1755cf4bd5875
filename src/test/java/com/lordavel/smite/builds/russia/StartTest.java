package com.lordavel.smite.builds.russia;

import static com.lordavel.smite.builds.russia.Stubs.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first start downloads and imports the data set and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Opens the database again on each call and closes it afterwards, so each count reads what the
	 * app has written by then.
	 */
	private static long rows(String table) {
		SQLiteDatabase db = app().openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);
		try {
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	@Test
	public void firstStartImportsTheDataSetAndOpensTheMainScreen() throws Exception {
		Stubs.importData();
		assertEquals(3, rows("GODS"));
		assertEquals(7, rows("SKINS"));
		assertEquals(13, rows("ITEMS"));
		assertEquals(4, rows("RECBUILDS"));
		// Takes the intent LoadingScreen started and resolves its custom action through the
		// package manager, which checks that the manifest routes it to FragmentChangeActivity.
		Intent main = shadowOf((Application) app()).getNextStartedActivity();
		assertEquals("android.intent.action.MAIN_ACTR", main.getAction());
		ResolveInfo target = app().getPackageManager().resolveActivity(main, 0);
		assertEquals(FragmentChangeActivity.class.getName(), target.activityInfo.name);
	}

	@Test
	public void laterStartSkipsTheDownload() throws Exception {
		Stubs.importData();
		// Drops the first start's intent, so the later check sees only the intent from the second
		// start.
		shadowOf((Application) app()).clearNextStartedActivities();
		// With ITEMS emptied, a second download and import would bring the count back to 13; a
		// count of 0 shows that none ran.
		app().openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null).execSQL("DELETE FROM ITEMS");
		Robolectric.buildActivity(LoadingScreen.class).setup();
		Stubs.waitFor(() -> true);
		assertEquals("android.intent.action.MAIN_ACTR", shadowOf((Application) app()).getNextStartedActivity().getAction());
		// Gives any background task time to finish and post its work to the main looper before the
		// rows are counted.
		Thread.sleep(300);
		Stubs.waitFor(() -> true);
		assertEquals(0, rows("ITEMS"));
	}

	@Test
	public void badReplyShowsTheDialogAndRefreshDownloadsAgain() throws Exception {
		Stubs.start();
		LoadingScreen screen = Robolectric.buildActivity(LoadingScreen.class).get();
		screen.onCreate(null);
		// Passes an HTML error page where the data set reply is expected.
		screen.copyDB("<html>Service unavailable</html>");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("Internet connection error!", shadowOf(dialog).getTitle().toString());
		// Update14 is still false and no activity has started, so the import did not complete.
		assertFalse(app().getSharedPreferences("Bool", 0).getBoolean("Update14", false));
		assertNull(shadowOf((Application) app()).getNextStartedActivity());
		// The positive button starts the download again from the server started above; once
		// Update14 turns true, all 13 items are present.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stubs.waitFor(() -> app().getSharedPreferences("Bool", 0).getBoolean("Update14", false));
		assertEquals(13, rows("ITEMS"));
	}
}
