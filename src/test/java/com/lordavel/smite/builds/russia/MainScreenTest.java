/*
 * Checks that each side-menu entry puts its screen into the content frame, that switchToGod opens
 * the god page, and that Support us opens the app's store page. The menu positions checked here
 * are the ones the other tests click to reach Gods, Items, Wmb, Gallery and Timers.
 */
package com.lordavel.smite.builds.russia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The side menu switches the content frame's screen; Support us opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The shown screen is the fragment currently attached to content_frame.
	 */
	private static Fragment content(FragmentChangeActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void eachMenuEntryShowsItsScreen() throws Exception {
		FragmentChangeActivity main = Stubs.mainScreen();
		assertTrue(content(main) instanceof Builder);
		Class<?>[] screens = { Builder.class, RealBuilder.class, Gods.class, Items.class, Wmb.class, Gallery.class,
				SupportUs.class, Timers.class };
		ListView menu = (ListView) main.findViewById(R.id.list);
		assertEquals(screens.length, menu.getAdapter().getCount());
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Walking backwards means each click changes the screen. The first click leaves Builder,
		// and the last one comes back to it from Timers's neighbour.
		for (int i = screens.length - 1; i >= 0; i--) {
			// The drawer is reopened before each click, as a user would have to.
			drawer.openDrawer(Gravity.LEFT);
			menu.performItemClick(null, i, i);
			Stubs.waitFor(() -> true);
			assertEquals(screens[i], content(main).getClass());
			assertTrue(content(main).isVisible());
		}
	}

	@Test
	public void switchToGodShowsThatGod() throws Exception {
		FragmentChangeActivity main = Stubs.mainScreen();
		// God 2 is ZEUS, the same index the picker uses.
		main.switchToGod(2);
		Stubs.waitFor(() -> content(main) instanceof Gods);
		assertEquals("ZEUS", ((TextView) main.findViewById(R.id.godname)).getText().toString());
	}

	@Test
	public void supportUsOpensTheStorePage() throws Exception {
		FragmentChangeActivity main = Stubs.mainScreen();
		main.switchContent(new SupportUs());
		Stubs.waitFor(() -> content(main) instanceof SupportUs);
		main.findViewById(R.id.support_button).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		// The store page is a VIEW intent on a market URI carrying the app's own package name.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.lordavel.smite.builds.russia", store.getDataString());
	}
}
