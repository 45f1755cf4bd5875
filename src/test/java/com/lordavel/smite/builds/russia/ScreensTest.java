/*
 * Checks three screens reached from the side menu: the lore dialog, the paged fan-art gallery, and
 * the jungle timers. Gallery tests read the fragment's count and task fields to know when a page
 * of downloads has finished. They also cover leaving the screen, recreating it, and downloads
 * failing with the server stopped. The timer test replaces media playback with a provider that
 * records each sound, then advances the main looper's clock to check the warning and end sounds.
 */
package com.lordavel.smite.builds.russia;

import static com.lordavel.smite.builds.russia.Stubs.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The lore dialog, the fan-art gallery and the jungle timers. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Opens a side-menu entry on a fresh main screen and lets the switch run.
	 */
	private static FragmentChangeActivity open(int entry) throws Exception {
		FragmentChangeActivity main = Stubs.mainScreen();
		((ListView) main.findViewById(R.id.list)).performItemClick(null, entry, entry);
		Stubs.waitFor(() -> true);
		return main;
	}

	/**
	 * Builds the same data source the app's player gets for a raw sound, so recorded sources can
	 * be compared with equals.
	 */
	private static DataSource sound(int raw) {
		return DataSource.toDataSource(app(), Uri.parse("android.resource://" + app().getPackageName() + "/" + raw));
	}

	@After
	public void resetMediaInfo() {
		// Clears the media provider set in the timer test so it does not carry over into other
		// tests.
		ShadowMediaPlayer.resetStaticState();
	}

	@Test
	public void wmbOpensTheLoreDialog() throws Exception {
		// Menu entry 4 is Wmb.
		FragmentChangeActivity main = open(4);
		main.findViewById(R.id.wmb_lore).performClick();
		assertTrue(Stubs.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0).startsWith("Красавица Чан Э"));
	}

	@Test
	public void galleryPagesThreePicturesAtATimeAndSetsOrSavesOne() throws Exception {
		FragmentChangeActivity main = open(5);
		Gallery gallery = (Gallery) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		LinearLayout pictures = (LinearLayout) main.findViewById(R.id.maingallery);
		// The first page loads three pictures, followed by the button that loads more.
		Stubs.waitFor(() -> gallery.count == 3);
		assertEquals(3, Stubs.views(pictures, ImageView.class).size());
		Button more = (Button) pictures.getChildAt(pictures.getChildCount() - 1);
		assertEquals("Загрузить больше картинок!", more.getText().toString());
		more.performClick();
		Stubs.waitFor(() -> gallery.count == 6);
		// Three pictures stay on screen; the sixth is the last, so no button follows it.
		assertEquals(6, pictures.getChildCount());
		assertTrue(pictures.getChildAt(5) instanceof ImageView);

		pictures.getChildAt(5).performLongClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stubs.waitFor(() -> true);
		WallpaperManager wallpapers = WallpaperManager.getInstance(app());
		// The positive button sets the long-pressed picture as the system wallpaper.
		assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
		// The wallpaper is the screen width less 20 pixels: on a 480-pixel screen it is 460 wide.
		assertEquals(main.getResources().getDisplayMetrics().widthPixels - 20,
				shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

		pictures.getChildAt(5).performLongClick();
		choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Сохранить", choice.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Stubs.waitFor(() -> true);
		// The neutral button saves the picture as one .jpg file in external storage.
		File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		// The file starts with the JPEG start-of-image bytes, so the picture was written as JPEG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
	}

	/** Native graphics, as on a device: a failed download's null stream decodes to no bitmap. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryGoesOnAfterLeavingOrRotatingAndSkipsFailedPictures() throws Exception {
		// Runs the data import, then opens the main screen from the intent the application started
		// last.
		Stubs.importData();
		ActivityController<FragmentChangeActivity> controller = Robolectric
				.buildActivity(FragmentChangeActivity.class, shadowOf((Application) app()).getNextStartedActivity()).setup();
		((ListView) controller.get().findViewById(R.id.list)).performItemClick(null, 5, 5);
		Stubs.waitFor(() -> true);
		Gallery gallery = (Gallery) controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);

		// Leaving while a picture downloads, then coming back: the pictures load on.
		Stubs.waitFor(() -> gallery.task != null);
		// The picture download is still running when the screen is paused and stopped.
		assertEquals(AsyncTask.Status.RUNNING, ((AsyncTask<?, ?, ?>) gallery.task).getStatus());
		controller.pause().stop();
		controller.restart().resume();
		Stubs.waitFor(() -> gallery.count == 3);
		LinearLayout pictures = (LinearLayout) controller.get().findViewById(R.id.maingallery);
		assertEquals(3, Stubs.views(pictures, ImageView.class).size());

		// Rotating once all six have loaded shows them again from the first.
		pictures.getChildAt(pictures.getChildCount() - 1).performClick();
		Stubs.waitFor(() -> gallery.count == 6);
		controller.recreate();
		// Recreating the activity shows the first page again, so count drops back to 3.
		Stubs.waitFor(() -> gallery.count == 3);
		LinearLayout rotated = (LinearLayout) controller.get().findViewById(R.id.maingallery);
		assertEquals(3, Stubs.views(rotated, ImageView.class).size());

		// Pictures that fail to download leave no spinner behind.
		Stubs.stop();
		try {
			rotated.getChildAt(rotated.getChildCount() - 1).performClick();
			// Count still reaches 6 when all three downloads fail.
			Stubs.waitFor(() -> gallery.count == 6);
			assertEquals(0, Stubs.views(rotated, ProgressBar.class).size());
			// The failed pictures get no ImageView and no spinner is left behind, so only the
			// first page's three remain.
			assertEquals(3, Stubs.views(rotated, ImageView.class).size());
		} finally {
			Stubs.start();
		}
	}

	@Test
	public void timerCountsDownWarnsOnceSoundsAtTheEndAndRestarts() throws Exception {
		List<DataSource> played = new ArrayList<DataSource>();
		// Each source the app plays is recorded; the 100 ms duration keeps each sound short.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		FragmentChangeActivity main = open(7);
		Button fireGiant = (Button) main.findViewById(R.id.button9);
		// Pressing the button starts its countdown; the background dims to alpha 180 while it
		// runs.
		fireGiant.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(180, fireGiant.getBackground().getAlpha());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		// After 100 s the shown count is at most 200 seconds.
		assertTrue(Integer.parseInt(fireGiant.getText().toString()) <= 200);
		assertEquals(0, played.size());
		// At 281 s in total the warning sound has played, and at 291 s it has still played only
		// once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		assertEquals(1, played.size());
		assertEquals(sound(R.raw.firegiant_soon), played.get(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, played.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// By 301 s the end sound plays, the text clears and the button is fully opaque again.
		assertEquals(2, played.size());
		assertEquals(sound(R.raw.firegiant_up), played.get(1));
		assertEquals("", fireGiant.getText().toString());
		assertEquals(255, fireGiant.getBackground().getAlpha());

		// A new press restarts the countdown: 5 s later the count is below 300 again.
		fireGiant.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(180, fireGiant.getBackground().getAlpha());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Integer.parseInt(fireGiant.getText().toString()) < 300);
	}
}
