/*
 * Robolectric tests that drive the build maker through its views. openWithAnubis opens RealBuilder
 * from the side menu and picks the first god. put taps a slot and picks an item in the latest
 * dialog. The tests then check RealBuilder.item, the LOCALBUILDS table and the stats dialog text.
 * Every test starts from Stubs.mainScreen, which imports the data set the picker positions rely
 * on.
 */
package com.lordavel.smite.builds.russia;

import static com.lordavel.smite.builds.russia.Stubs.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The build maker's item rules, My builds and the build's stats. */
@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

	// Passives by name: 0 Амулет мудреца, 1 Большой Меч Крови (SAME_ITEMS names Меч Крови), 2 Жезл тота,
	// 3 Латный доспех, 4 Лук охотника, 5 Меч Крови, 6 Сапоги воина, 7 Сапоги мага (both boots), 8 Щит эльфов.
	// Actives by name: 0 Великий Телепорт, 1 Очищение, 2 Телепорт (both teleports), 3 Щит героя.
	private FragmentChangeActivity main;
	/**
	 * Set by openWithAnubis; its item array holds the ITEMS IDs per slot: six passives, then two
	 * actives.
	 */
	private RealBuilder builder;

	private void openWithAnubis() throws Exception {
		main = openWithAnubis(Stubs.mainScreen());
		builder = (RealBuilder) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the build maker from the side menu and picks Anubis in its god picker. */
	static FragmentChangeActivity openWithAnubis(FragmentChangeActivity main) throws Exception {
		((ListView) main.findViewById(R.id.list)).performItemClick(null, 1, 1);
		Stubs.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RealBuilder);
		Dialog picker = ShadowDialog.getLatestDialog();
		// The first button in the god picker, which the stats test shows to be ANUBIS.
		Stubs.views(picker.findViewById(R.id.linear_god), ImageButton.class).get(0).performClick();
		// Robolectric's Activity.getCurrentFocus answers only what the test sets; RealBuilder put
		// the focus on builder_main when it resumed.
		shadowOf(main).setCurrentFocus(main.findViewById(R.id.builder_main));
		return main;
	}

	/** Taps the slot and the item at that position of its picker; true when the item was taken. */
	private boolean put(int slot, int position) {
		return put(main, slot, position);
	}

	static boolean put(FragmentChangeActivity main, int slot, int position) {
		main.findViewById(slot).performClick();
		Dialog items = ShadowDialog.getLatestDialog();
		ListView list = (ListView) items.findViewById(R.id.itemslist);
		// performItemClick calls the list's click listener directly, and the wait after it lets
		// posted work run.
		list.performItemClick(null, position, position);
		Stubs.waitFor(() -> true);
		// The item dialog stays open when the item is refused, so a closed dialog means the slot
		// took the item.
		return !items.isShowing();
	}

	private static long savedBuilds() {
		SQLiteDatabase db = app().openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);
		try {
			// Counts rows through a connection of its own, which is closed in finally even if the
			// count throws.
			return DatabaseUtils.queryNumEntries(db, "LOCALBUILDS");
		} finally {
			db.close();
		}
	}

	private ListView myBuilds() {
		// The button opens a dialog, and its list is the latest dialog's recbuildslist.
		main.findViewById(R.id.my_builds).performClick();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.recbuildslist);
	}

	@Test
	public void sameItemsRulesRefuseDoublesAndRivals() throws Exception {
		openWithAnubis();
		assertTrue(put(R.id.item1, 5));
		// Picking the same item for a second slot is refused.
		assertTrue(!put(R.id.item2, 5));
		assertEquals("Вы не можете выбрать этот предмет, потому что он уже содержится в билде!", ShadowToast.getTextOfLatestToast());
		// Position 1 is refused because the build already holds its rival from SAME_ITEMS at
		// position 5.
		assertTrue(!put(R.id.item2, 1));
		assertEquals("Вы не можете выбрать этот предмет, потому что билд уже содержит Меч Крови!", ShadowToast.getTextOfLatestToast());
		assertTrue(put(R.id.item2, 6));
		// Positions 6 and 7 are both boots, so the second one is refused.
		assertTrue(!put(R.id.item3, 7));
		assertEquals("Вы не можете выбрать этот предмет, потому что билд уже содержит ботинки!", ShadowToast.getTextOfLatestToast());
		assertTrue(put(R.id.trinket1, 2));
		assertTrue(!put(R.id.trinket2, 0));
		assertEquals("Вы не можете выбрать этот предмет, потому что билд уже содержит один из видов Телепорта!",
				ShadowToast.getTextOfLatestToast());
		// The slot being filled does not count: its own item or its rival may replace it.
		assertTrue(put(R.id.item1, 1));
		assertTrue(put(R.id.trinket1, 0));
		// The array holds ITEMS IDs, not picker positions: slot 1 holds 4 from position 1, slot 2
		// holds 1 from position 6, and the first active holds 11 from position 0.
		assertArrayEquals(new int[] { 4, 1, 0, 0, 0, 0, 11, 0 }, builder.item);
	}

	@Test
	public void myBuildsSaveLoadUpdateAndDelete() throws Exception {
		openWithAnubis();
		put(R.id.item1, 2);
		put(R.id.item2, 7);
		put(R.id.trinket2, 1);
		((EditText) main.findViewById(R.id.buildName)).setText("Мой маг");
		((EditText) main.findViewById(R.id.buildDescript)).setText("Для средней линии");
		main.findViewById(R.id.saveMyBuild).performClick();
		// A second tap on the unchanged build still leaves one row.
		assertEquals(1, savedBuilds());
		main.findViewById(R.id.saveMyBuild).performClick();
		assertEquals(1, savedBuilds());

		main.findViewById(R.id.reset_builder).performClick();
		// Reset clears all eight slots to 0 and empties the name.
		assertArrayEquals(new int[8], builder.item);
		assertEquals("", ((EditText) main.findViewById(R.id.buildName)).getText().toString());

		ListView list = myBuilds();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Мой маг", Stubs.texts(list.getAdapter().getView(0, null, list)).get(0));
		// Loading a saved build fills its slots, name and description, and turns the save button
		// into an update.
		list.performItemClick(null, 0, 0);
		// Positions 2, 7 and 1 picked above are stored as IDs 6, 2 and 12; trinket2 is the last
		// slot.
		assertArrayEquals(new int[] { 6, 2, 0, 0, 0, 0, 0, 12 }, builder.item);
		assertEquals("Мой маг", ((EditText) main.findViewById(R.id.buildName)).getText().toString());
		assertEquals("Для средней линии", ((EditText) main.findViewById(R.id.buildDescript)).getText().toString());
		assertEquals("Обновить билд", ((Button) main.findViewById(R.id.saveMyBuild)).getText().toString());

		put(R.id.item3, 0);
		main.findViewById(R.id.saveMyBuild).performClick();
		// Two saves after the change still leave one row, because the loaded build is updated in
		// place.
		main.findViewById(R.id.saveMyBuild).performClick();
		assertEquals(1, savedBuilds());
		list = myBuilds();
		list.performItemClick(null, 0, 0);
		assertArrayEquals(new int[] { 6, 2, 9, 0, 0, 0, 0, 12 }, builder.item);

		list = myBuilds();
		// The delete button is tapped on a fresh row view from the adapter; MyListAdapter removes
		// the build from LOCALBUILDS and from its list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.mybuilds_delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, savedBuilds());
	}

	@Test
	public void statsAddTheItemsToTheGod() throws Exception {
		openWithAnubis();
		put(R.id.item1, 5);
		put(R.id.item2, 6);
		put(R.id.item3, 4);
		main.findViewById(R.id.stats_builder).performClick();
		// The dialog's only TextView holds the whole stats text; splitting on new lines gives the
		// name first, then one stat per line.
		List<String> stats = Arrays.asList(Stubs.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0).split("\n"));
		assertEquals("ANUBIS", stats.get(0));
		assertTrue(stats.contains("Здоровье: 360 (+71/lvl)"));
		assertTrue(stats.contains("Урон от атак: 95 (+1/lvl)"));
		assertTrue(stats.contains("Скорость атаки: 1.032 (+0.009/lvl)"));
		// Movement speed is scaled by the item percent rather than added to, and this line carries
		// no per-level part.
		assertTrue(stats.contains("Скорость передвижения: 424.8"));
		// Percent stats keep the % suffix that SUFFIXES gives them.
		assertTrue(stats.contains("Шанс критического удара: 10%"));
		assertTrue(stats.contains("Физический вампиризм: 15%"));
		assertTrue(stats.contains("Физическая защита: 9 (+2/lvl)"));
		assertTrue(stats.contains("Здоровье/5секунд: 7 (+0.47/lvl)"));
	}
}
