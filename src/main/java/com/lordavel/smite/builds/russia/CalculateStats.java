/*
 * Builds a dialog that lists a god's stats with a build's items added. onCreate first sums each
 * column named in COLUMNS over the non-empty item slots, reading rows from ITEMS, then reads the
 * god's row from GODS and joins each base value with its bonus. LABELS and SUFFIXES are indexed in
 * step with COLUMNS, so the three arrays must keep the same order and length. The whole text is
 * built before any view exists, and the database is closed before the dialog shows it.
 */
package com.lordavel.smite.builds.russia;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a build's stats: each stat is the god's value from GODS plus the sum over the build's
 * items from ITEMS. Attack speed and movement speed items add percents of the god's base value;
 * the god's per-level gains stand beside their stats.
 */
public class CalculateStats extends Dialog {

	/**
	 * Names of columns read from both ITEMS and GODS; index k here, in LABELS and in SUFFIXES
	 * means the same stat, so a new stat goes into all three arrays at the same position.
	 */
	private static final String[] COLUMNS = { "HP", "MP", "AD", "ATTS", "CRIT", "PL", "PPEN", "AP", "MP5", "APL",
			"APPEN", "PPROT", "MPROT", "HP5", "MS", "CDR" };
	private static final String[] LABELS = { "Здоровье", "Мана", "Урон от атак", "Скорость атаки",
			"Шанс критического удара", "Физический вампиризм", "Физическое пробивание", "Урон от способностей",
			"Мана/5секунд", "Магический Вампиризм", "Магическое Пробивание", "Физическая защита",
			"Магическая защита", "Здоровье/5секунд", "Скорость передвижения", "Снижение перезарядки" };
	/**
	 * The percent sign goes only on crit, the two lifesteals and cooldown reduction (indexes 4, 5,
	 * 9 and 15); every other stat prints as a bare number.
	 */
	private static final String[] SUFFIXES = { "", "", "", "", "%", "%", "", "", "", "%", "", "", "", "", "", "%" };

	Context context;
	int godId;
	/**
	 * ITEMS.ID per slot, as RealBuilder keeps them; 0 is an empty slot.
	 */
	int[] item;

	public CalculateStats(Context context, int godId, int[] item) {
		super(context);
		this.context = context;
		this.godId = godId;
		this.item = item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SQLiteDatabase db = context.openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);

		// One running total per column, indexed like COLUMNS; slots holding 0 are skipped, and an
		// ID with no ITEMS row adds nothing because moveToFirst fails.
		double[] bonus = new double[COLUMNS.length];
		for (int id : item) {
			if (id == 0) {
				continue;
			}
			Cursor cursor = db.rawQuery("SELECT * FROM ITEMS WHERE ID = ?", new String[] { Integer.toString(id) });
			if (cursor.moveToFirst()) {
				for (int k = 0; k < COLUMNS.length; k++) {
					// Item values are read as whole numbers and summed, so two items with ATTS 10
					// and 20 give a bonus of 30.
					bonus[k] += cursor.getInt(cursor.getColumnIndex(COLUMNS[k]));
				}
			}
			cursor.close();
		}

		// GODS is looked up by SQLite's rowid, not by an ID column, so godId must be that row's
		// rowid.
		Cursor god = db.rawQuery("SELECT * FROM GODS WHERE rowid = ?", new String[] { Integer.toString(godId) });
		god.moveToFirst();
		String stats = god.getString(god.getColumnIndex("NAME")) + "\n\n";
		for (int k = 0; k < COLUMNS.length; k++) {
			double value = god.getDouble(god.getColumnIndex(COLUMNS[k]));
			if (COLUMNS[k].equals("ATTS") || COLUMNS[k].equals("MS")) {
				// Attack speed and movement speed bonuses are percents of the base. For example, a
				// base of 0.86 with items adding 20 gives 0.86 * 120 / 100 = 1.032.
				value = value * (100 + bonus[k]) / 100;
			} else {
				value += bonus[k];
			}
			stats += LABELS[k] + ": " + format(value) + SUFFIXES[k];
			// A per-level column is the stat name plus "_L"; getColumnIndex answers -1 when GODS
			// has no such column, and the line then gets no per-level part. Per-level values come
			// from the god alone, with no item bonus.
			int perLevel = god.getColumnIndex(COLUMNS[k] + "_L");
			if (perLevel != -1) {
				stats += " (+" + format(god.getDouble(perLevel)) + "/lvl)";
			}
			stats += "\n";
		}
		god.close();
		db.close();

		ScrollView scroll = new ScrollView(context);
		TextView text = new TextView(context);
		text.setPadding(20, 20, 20, 20);
		text.setTextColor(Color.WHITE);
		text.setText(stats);
		scroll.addView(text);
		setContentView(scroll);
	}

	/**
	 * Whole values without decimals, others rounded to three places.
	 */
	private static String format(double value) {
		// Worked example: 1.0324 becomes round(1032.4) / 1000.0 = 1.032 and keeps its decimals,
		// while 95.0 equals its rint and prints as 95.
		double rounded = Math.round(value * 1000) / 1000.0;
		return rounded == Math.rint(rounded) ? Long.toString((long) rounded) : Double.toString(rounded);
	}
}
