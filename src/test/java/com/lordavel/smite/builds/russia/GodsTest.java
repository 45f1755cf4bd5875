/*
 * Checks the god page after picking gods in the picker dialog. It covers the header fields, the
 * base stats, the five spell tabs, and the skins, lore and recommended-build dialogs. The shared
 * main screen is created by the first pick and reused by later picks in the same test. Dialog
 * contents are read as the flat list of texts that Stubs.texts collects, in order.
 */
package com.lordavel.smite.builds.russia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The god page, its spells, skins and lore, and the recommended builds. */
@RunWith(RobolectricTestRunner.class)
public class GodsTest {

	/**
	 * Null until the first pick in each test; pick fills it.
	 */
	private FragmentChangeActivity main;

	/** Opens Gods from the side menu and picks the god in the picker (gods sorted by name). */
	private void pick(int position) throws Exception {
		// The first pick opens Gods through menu entry 2 and waits for its fragment. Later picks
		// reopen the picker with the page's own button.
		if (main == null) {
			main = Stubs.mainScreen();
			((ListView) main.findViewById(R.id.list)).performItemClick(null, 2, 2);
			Stubs.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Gods);
		} else {
			main.findViewById(R.id.select_god_g).performClick();
		}
		Dialog picker = ShadowDialog.getLatestDialog();
		List<ImageButton> gods = Stubs.views(picker.findViewById(R.id.linear_god), ImageButton.class);
		// The picker buttons follow name order, so position 0 is ANUBIS and 2 is ZEUS.
		assertEquals(Arrays.asList("ANUBIS", "ARES", "ZEUS"), Stubs.texts(picker.findViewById(R.id.linear_god)).subList(0, 3));
		gods.get(position).performClick();
		// Waiting for the picker to close makes sure the page has been filled before the caller
		// reads it.
		Stubs.waitFor(() -> !picker.isShowing());
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the tab's label line and spell name; the empty wait lets the switched tab's content
	 * settle first.
	 */
	private List<String> spellTab(TabHost tabs, int tab) {
		tabs.setCurrentTab(tab);
		Stubs.waitFor(() -> true);
		View spell = tabs.getCurrentView();
		return Arrays.asList(((TextView) spell.findViewById(R.id.passive)).getText().toString(),
				((TextView) spell.findViewById(R.id.spellname)).getText().toString());
	}

	@Test
	public void pickingAGodFillsThePageAndItsSpellTabs() throws Exception {
		pick(2);
		// The god section is shown only once a god is picked.
		assertEquals(View.VISIBLE, main.findViewById(R.id.invis_god).getVisibility());
		assertEquals("ZEUS", text(R.id.godname));
		assertEquals("Царь богов", text(R.id.godtitle));
		assertEquals("Греческий", text(R.id.godpantheon));
		assertEquals("Free", text(R.id.godcost));
		assertEquals("380", text(R.id.health_g));
		assertEquals("+72/lvl", text(R.id.healthlvl_g));
		assertEquals("0.9", text(R.id.attacks_g));
		assertEquals("+0.01/lvl", text(R.id.attackslvl_g));
		assertEquals("+1/lvl", text(R.id.attackdlvl_g));
		assertEquals("7.4", text(R.id.hp5_g));
		assertEquals("355", text(R.id.mspeed_g));

		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 0 is the passive and tab 4 the ultimate, so five tabs in all.
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals(Arrays.asList("Пассивка", "Статический заряд"), spellTab(tabs, 0));
		assertEquals(Arrays.asList("Клавиша 2", "Эгида"), spellTab(tabs, 2));
		assertEquals(Arrays.asList("Клавиша 4 (Ульта)", "Удар молнии"), spellTab(tabs, 4));

		pick(0);
		assertEquals("ANUBIS", text(R.id.godname));
		assertEquals("5500 Favor / 200 Gems", text(R.id.godcost));
		// Picking a second god into the same TabHost still gives five tabs, so the tabs are
		// replaced, not added to.
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals(Arrays.asList("Пассивка", "Хватка смерти"), spellTab(tabs, 0));
	}

	@Test
	public void skinsLoreAndRecommendedBuildsOfTheGod() throws Exception {
		pick(0);
		main.findViewById(R.id.skins).performClick();
		// Each skin appears as a name followed by its cost.
		assertEquals(Arrays.asList("Стандартный", "0 Gems", "Тёмный страж", "Limited Edition", "Фараон", "Marketing Promotion",
				"Золотой", "400 Gems", "Песчаный", "9000 Favor / 300 Gems"), Stubs.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

		main.findViewById(R.id.readlore).performClick();
		assertEquals(Arrays.asList("Анубис хранит врата загробного мира и взвешивает сердца умерших."),
				Stubs.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

		main.findViewById(R.id.rec_builds).performClick();
		ListView builds = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.recbuildslist);
		assertEquals(2, builds.getAdapter().getCount());
		// Each recommended build row shows only the build's name.
		assertEquals(Arrays.asList("Маг урона"), Stubs.texts(builds.getAdapter().getView(0, null, builds)));
		assertEquals(Arrays.asList("Маг защиты"), Stubs.texts(builds.getAdapter().getView(1, null, builds)));
		builds.performItemClick(null, 1, 1);
		List<String> build = Stubs.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals("Маг защиты\n", build.get(0));
		assertEquals("Живучий маг.", build.get(1));
		// As in the community details, item names sit at even positions from 2 and each is
		// followed by its stats text, so 3 is the first item's text and 15 the seventh's.
		assertEquals(Arrays.asList("Сапоги мага", "Латный доспех", "Щит эльфов", "Жезл тота", "Амулет мудреца", "Лук охотника",
				"Щит героя", "Очищение"), Arrays.asList(build.get(2), build.get(4), build.get(6), build.get(8), build.get(10),
				build.get(12), build.get(14), build.get(16)));
		assertEquals("Ability Power: 30\nMovement Speed: 18%\nCost: 1500", build.get(3));
		assertTrue(build.get(15).startsWith("Даёт щит на 150 здоровья.\nHealth: 50\n"));
	}
}
