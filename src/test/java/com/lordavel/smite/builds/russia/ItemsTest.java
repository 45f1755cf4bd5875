/*
 * Checks the item list as the type and stat spinners narrow it, and the dialog for a tapped item.
 * The stat spinner only matters for some types: it is hidden for the first and third types tested
 * and shown for the second, and its choice filters within the chosen type. A row tap opens an
 * ItemDialog whose stats text has one line per shown stat.
 */
package com.lordavel.smite.builds.russia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The item list under its type and stat filters, and the item dialog. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

	/**
	 * Reads each row's item_name by building the row's view from the adapter.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_name)).getText().toString());
		}
		return names;
	}

	private static void select(Spinner spinner, int position) {
		// The empty wait lets the selection's listener run before the list is read.
		spinner.setSelection(position);
		Stubs.waitFor(() -> true);
	}

	@Test
	public void filtersByTypeAndStatThenTheDialogShowsTheItem() throws Exception {
		FragmentChangeActivity main = Stubs.mainScreen();
		((ListView) main.findViewById(R.id.list)).performItemClick(null, 3, 3);
		Stubs.waitFor(() -> main.findViewById(R.id.itemslist) != null);
		Stubs.waitFor(() -> ((ListView) main.findViewById(R.id.itemslist)).getAdapter() != null);
		ListView items = (ListView) main.findViewById(R.id.itemslist);
		Spinner type = (Spinner) main.findViewById(R.id.itemsspinner);
		Spinner stats = (Spinner) main.findViewById(R.id.statsspinner);

		// With no filter, all thirteen items are listed by name.
		assertEquals(Arrays.asList("Амулет мудреца", "Большой Меч Крови", "Великий Телепорт", "Жезл тота", "Латный доспех",
				"Лук охотника", "Меч Крови", "Очищение", "Сапоги воина", "Сапоги мага", "Телепорт", "Щит героя", "Щит эльфов"),
				names(items));
		assertEquals(View.GONE, stats.getVisibility());

		// Type 1 keeps nine items and reveals the stat spinner.
		select(type, 1);
		assertEquals(View.VISIBLE, stats.getVisibility());
		assertEquals(Arrays.asList("Амулет мудреца", "Большой Меч Крови", "Жезл тота", "Латный доспех", "Лук охотника",
				"Меч Крови", "Сапоги воина", "Сапоги мага", "Щит эльфов"), names(items));
		assertEquals("Урон от способностей", stats.getAdapter().getItem(8).toString());
		select(stats, 8);
		// Stat 8 narrows type 1's nine items to the two with that stat; choosing stat 15 replaces
		// that filter rather than adding to it.
		assertEquals(Arrays.asList("Жезл тота", "Сапоги мага"), names(items));
		select(stats, 15);
		assertEquals(Arrays.asList("Сапоги воина", "Сапоги мага"), names(items));

		// Type 2 hides the stat spinner again and lists its own four items.
		select(type, 2);
		assertEquals(View.GONE, stats.getVisibility());
		assertEquals(Arrays.asList("Великий Телепорт", "Очищение", "Телепорт", "Щит героя"), names(items));

		// Row 1 of type 2's list is "Очищение", the second name above.
		items.performItemClick(null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ItemDialog);
		assertEquals("Очищение", ((TextView) dialog.findViewById(R.id.item_dialog_name)).getText().toString());
		assertEquals("Снимает все эффекты контроля.", ((TextView) dialog.findViewById(R.id.item_dialog_effect)).getText().toString());
		String[] lines = ((TextView) dialog.findViewById(R.id.item_dialog_stats)).getText().toString().split("\n");
		assertEquals(3, lines.length);
		assertEquals("Снимает контроль", lines[0]);
		// Only the stats with a value are printed, so three lines and none ending in ": 0".
		assertTrue(lines[1].endsWith(": 5"));
		assertTrue(lines[2].endsWith(": 700"));
		for (String line : lines) {
			assertFalse(line.endsWith(": 0"));
		}
	}
}
