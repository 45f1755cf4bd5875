package com.lordavel.smite.builds.russia;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in, then the launcher activity by its MAIN/LAUNCHER
 * intent, which imports the data set and opens the main screen; a screenshot of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		FragmentChangeActivity main = Stubs.mainScreen();
		ListView news = (ListView) main.findViewById(R.id.newsList);
		Stubs.waitFor(() -> news.getAdapter() != null);
		Thread.sleep(1000);
		Stubs.waitFor(() -> true);
		System.out.println("Main screen screenshot: " + Stubs.screenshot(main.getWindow().getDecorView(), "main-screen"));
	}
}
