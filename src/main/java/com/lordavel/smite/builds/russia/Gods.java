/*
 * Shows one god's details from the local SQLite database "LocalDB" and opens pop-up dialogs for
 * choosing a god, recommended builds, one build, skins and lore. The chosen god lives in the
 * static Id, and each loader builds its SQL query from it, so Id must be set before showGodInfo,
 * showBuilds, showSkins or showLore runs. onCreateView finds the views, opens the database and
 * then either shows the god passed in the arguments or opens the selection dialog. Picking a god
 * sets Id and calls showGodInfo, which fills the fields, makes the hidden panel visible and
 * rebuilds the spell tabs.
 */
package com.lordavel.smite.builds.russia;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Gods extends SherlockFragment {

	/**
	 * Value -1 means no god chosen, and changeGodsF skips drawing in that case; being static, the
	 * value is shared by every Gods instance and outlives a single fragment.
	 */
	public static int Id = -1; /* ID значение выбранного бога для отображения информации */

	/* Переменные */
	View view;
	/**
	 * Set from getActivity() in onCreateView and cast to Activity in several places, so the
	 * fragment must be attached to an Activity before any loader runs.
	 */
	Context context;
	/**
	 * Kept as a field so the tile click listeners built in CallGodSelectDialog can close the
	 * dialog that holds them.
	 */
	Dialog god_dialog;
	/**
	 * Saved state from onCreateView, handed to the LocalActivityManager in setSpellTabs.
	 */
	Bundle state;
	Dialog skins_dialog;
	Dialog lore_dialog;
	Dialog builds_dialog;
	Dialog build_dialog;
	/**
	 * Opened once in onCreateView; every query in this class goes through it.
	 */
	SQLiteDatabase db;

	/* Массивы для хранения Умений */
	RelativeLayout spell[] = new RelativeLayout[5];
	ImageView spell_img[] = new ImageView[5];
	TextView spell_title[] = new TextView[5];
	TextView spell_text[] = new TextView[5];

	/* Объявление ссылок переменных, присвоенных кнопкам, текстовым полям и
	   др. на view интерфейса */
	TextView godname, godtitle, godpantheon, godcost; // Общая информация
	Button skins, readlore, builds, recbuilds; // Основные кнопки
	TextView health, mana, atts, mspeed, cdreduction, attack_dmg, attack_crit, attack_lifesteal, attack_pen,
			magical_power, magical_lifesteal, magical_pen, physical_p, magical_p, hp5, mp5; // Бонусы на старте
	TextView healthlvl, manalvl, attslvl, attack_dmglvl, attack_critlvl, attack_lifesteallvl, attack_penlvl,
			magical_powerlvl, magical_lifesteallvl, magical_penlvl, physical_plvl, magical_plvl, hp5lvl, mp5lvl; // Бонусы за уровень
	RelativeLayout invis_god; // Слой, скрытый до выбора бога
	ImageButton select_god; // Кнопка выбора бога. Отображает портрет текущего бога

	/* Создание фрагмента с переданным ID бога */
	public static Gods newInstance(int godId) {

		// The god ID is stored under "godId", the key onCreateView reads back.
		Gods fragment = new Gods();
		Bundle args = new Bundle();
		args.putInt("godId", godId);
		fragment.setArguments(args);
		return fragment;
	}

	/* Функция, срабатывающая при прорисовке фрагмента */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Kept for setSpellTabs, which runs later and needs it for dispatchCreate.
		state = savedInstanceState;
		this.context = getActivity();
		this.view = inflater.inflate(R.layout.activity_gods, container, false);

		// Must run before changeGodsF, because showGodInfo writes into the view fields this call
		// assigns.
		getViewsFromLayout();
		db = context.openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);

		/* Попытка получения ID бога из аргументов фрагмента */
		try {

			// If arguments exist but lack the key, Bundle.getInt returns 0, so Id becomes 0 and no
			// dialog opens; a null getArguments() throws and lands in the catch below.
			Id = getArguments().getInt("godId");
			changeGodsF();
		}

		/* Если ID не получен, вызываем диалоговое окно выбора бога */
		catch (Exception e) {

			// Any exception while reading the arguments or drawing the god falls back to letting
			// the user pick one.
			CallGodSelectDialog();
		}

		return view;
	}

	/* Установка (вставка) Умений во вкладки Умений */
	public void setSpellTabs() {

		// Tab contents here are Activity intents, which TabHost can only host after setup is given
		// a LocalActivityManager that has received dispatchCreate.
		TabHost tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		LocalActivityManager mLocalActivityManager = new LocalActivityManager((Activity) context, false);
		mLocalActivityManager.dispatchCreate(state);
		tabHost.setup(mLocalActivityManager);
		// Called on every god change, so old spell tabs are removed instead of piling up next to
		// the new ones.
		tabHost.clearAllTabs();

		// Reads the god's row only for RESIMG, the base name shared by its spell icons.
		Cursor cursor = db.rawQuery("SELECT * FROM GODS WHERE rowid = " + Id, null);
		((Activity) context).startManagingCursor(cursor);
		cursor.moveToFirst();

		/* Объявление Tab для управления ими в целом */
		TabSpec[] spell_spec = new TabSpec[5];
		Intent[] spell_intent = new Intent[5];

		// Each tab passes its activity a two-int array: the god's ID and the spell index, for
		// example {7, 2} for the third spell of god 7.
		int[][] extra = new int[5][2];

		for (int i = 0; i < 5; i++) {

			extra[i][0] = Id;
			extra[i][1] = i;
			// Every tab starts the same Spells activity; only the extra tells them apart.
			spell_intent[i] = new Intent().setClass(context, Spells.class);
			spell_intent[i].putExtra("spell", extra[i]);
			spell_intent[i].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The tab icon resource name is RESIMG with the index appended, so RESIMG "abc" gives
			// drawables abc0 to abc4, and all five must exist.
			spell_spec[i] = tabHost
					.newTabSpec("Spell" + i)
					.setIndicator(
							"",
							getResources().getDrawable(getResources().getIdentifier(
									"com.lordavel.smite.builds.russia:drawable/" + cursor.getString(cursor.getColumnIndex("RESIMG"))
											+ i, null, null))).setContent(spell_intent[i]);
			tabHost.addTab(spell_spec[i]);
			// Applied after addTab, because getChildAt(i) only returns the indicator once the tab
			// has been added.
			tabHost.getTabWidget().getChildAt(i).setPadding(10, 10, 10, 20); // Установка границ изображений умения
		}
	}

	/* Отображение информации, если бог выбран */
	public void changeGodsF() {

		// Guards against drawing with the "none chosen" value, which would query a row that does
		// not exist.
		if (Id != -1) {

			showGodInfo();
		}
	}

	/* Функция отображения информации о выбранном Божестве */
	public void showGodInfo() {

		// Fills the upper panel and the stat table from the one GODS row whose rowid equals Id,
		// then rebuilds the spell tabs for that god.
		Cursor cursor = db.rawQuery("SELECT * FROM GODS WHERE rowid = " + Id, null);
		((Activity) context).startManagingCursor(cursor);
		cursor.moveToFirst();

		/* Загрузка изображения Бога в ImageButton */
		int id = getResources().getIdentifier(
				"com.lordavel.smite.builds.russia:drawable/" + cursor.getString(cursor.getColumnIndex("RESIMG")) + "_v", null, null);
		// The portrait resource is RESIMG plus "_v" and is shown on the selection button, so
		// tapping the portrait reopens the chooser.
		select_god.setImageResource(id);

		/* Заполнение данных об общей информации о выбранном Боге */
		godname.setText(cursor.getString(cursor.getColumnIndex("NAME")));
		godtitle.setText(cursor.getString(cursor.getColumnIndex("TITLE")));
		godpantheon.setText(cursor.getString(cursor.getColumnIndex("PANTHEON")));

		// COST_F of 0 shows "Free"; otherwise both prices are shown, for example COST_F 5500 and
		// COST_G 200 give "5500 Favor / 200 Gems".
		String cost;

		/* Условия об отображении стоимости божества */
		if (cursor.getInt(cursor.getColumnIndex("COST_F")) == 0) {

			cost = "Free";
		}

		else {

			cost = cursor.getInt(cursor.getColumnIndex("COST_F")) + " Favor / " + cursor.getInt(cursor.getColumnIndex("COST_G")) + " Gems";
		}

		godcost.setText(cost);

		// The panel starts hidden in getViewsFromLayout and is revealed only here, once a god's
		// data is in place.
		invis_god.setVisibility(View.VISIBLE);

		/* Установка Умений для выбранного Бога */
		setSpellTabs();

		/* Установка фокуса на кнопку */
		select_god.setFocusableInTouchMode(true);
		// Gives the portrait button focus after the tabs are rebuilt.
		select_god.requestFocus();

		/* Установка значений для Развиваемых навыках Бога и
		   установка бонусов за уровень (улучшение) по бонусам */
		health.setText(cursor.getInt(cursor.getColumnIndex("HP")) + "");
		healthlvl.setText("+" + cursor.getInt(cursor.getColumnIndex("HP_L")) + "/lvl");

		mana.setText(cursor.getInt(cursor.getColumnIndex("MP")) + "");
		manalvl.setText("+" + cursor.getInt(cursor.getColumnIndex("MP_L")) + "/lvl");

		// Attack speed, HP5 and MP5 are read as doubles so fractions survive, for example 0.95
		// stays "0.95" instead of becoming 0.
		atts.setText(cursor.getDouble(cursor.getColumnIndex("ATTS")) + "");
		attslvl.setText("+" + cursor.getDouble(cursor.getColumnIndex("ATTS_L")) + "/lvl");

		mspeed.setText(cursor.getInt(cursor.getColumnIndex("MS")) + "");
		cdreduction.setText(cursor.getInt(cursor.getColumnIndex("CDR")) + "");

		attack_dmg.setText(cursor.getInt(cursor.getColumnIndex("AD")) + "");
		attack_dmglvl.setText("+" + cursor.getInt(cursor.getColumnIndex("AD_L")) + "/lvl");

		attack_crit.setText(cursor.getInt(cursor.getColumnIndex("CRIT")) + "");

		attack_lifesteal.setText(cursor.getInt(cursor.getColumnIndex("PL")) + "");

		attack_pen.setText(cursor.getInt(cursor.getColumnIndex("PPEN")) + "");

		magical_power.setText(cursor.getInt(cursor.getColumnIndex("AP")) + "");

		magical_lifesteal.setText(cursor.getInt(cursor.getColumnIndex("APL")) + "");

		magical_pen.setText(cursor.getInt(cursor.getColumnIndex("APPEN")) + "");

		physical_p.setText(cursor.getInt(cursor.getColumnIndex("PPROT")) + "");
		physical_plvl.setText("+" + cursor.getInt(cursor.getColumnIndex("PPROT_L")) + "/lvl");

		magical_p.setText(cursor.getInt(cursor.getColumnIndex("MPROT")) + "");
		magical_plvl.setText("+" + cursor.getInt(cursor.getColumnIndex("MPROT_L")) + "/lvl");

		hp5.setText(cursor.getDouble(cursor.getColumnIndex("HP5")) + "");
		hp5lvl.setText("+" + cursor.getDouble(cursor.getColumnIndex("HP5_L")) + "/lvl");

		mp5.setText(cursor.getDouble(cursor.getColumnIndex("MP5")) + "");
		mp5lvl.setText("+" + cursor.getDouble(cursor.getColumnIndex("MP5_L")) + "/lvl");
	}

	/* Функция для отображения диалогового окна с полем выбора бога из списка */
	public void CallGodSelectDialog() {

		// Builds a grid of god portraits inside a dialog, sized to the screen width, with each
		// tile sorted by name and tied to one GODS rowid.
		god_dialog = new Dialog(context);
		god_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		god_dialog.setContentView(R.layout.god_dialog);

		// Container for the rows; it comes from god_dialog's content, so setContentView must come
		// first.
		LinearLayout layout = (LinearLayout) god_dialog.findViewById(R.id.linear_god);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		ArrayList<String> godImg = new ArrayList<String>();
		ArrayList<String> godName = new ArrayList<String>();
		ArrayList<Integer> godId = new ArrayList<Integer>();

		// Sorted by name so tiles appear alphabetically; rowid is selected explicitly because
		// click handlers need it as the god ID.
		Cursor cursor = db.rawQuery("SELECT rowid, NAME, RESIMG FROM GODS" + " ORDER BY NAME ASC", null);
		((Activity) context).startManagingCursor(cursor);

		int num_gods = cursor.getCount();
		// Assumes about 140 px per tile over 90 percent of the width: a 720 px screen gives
		// floor(648 / 140) = 4 per row.
		int num_per_row = (int) Math.floor(width * 0.9 / 140);
		float dp = 6;

		// Wide screens are capped at 5 per row and get the smaller font base, for example 1080 px
		// gives 6, which is cut to 5 with dp 3.
		if (num_per_row > 5) {

			num_per_row = 5;
			dp = 3;
		}

		// Rounds up so a partial last row is still made: 23 gods at 4 per row give ceil(5.75) = 6
		// rows.
		int num_rows = (int) Math.ceil((double) num_gods / num_per_row);

		float fpixels = displaymetrics.density * dp;
		// Converts dp to pixels with rounding, for example density 2.0 and dp 6 give 12.5, cast to
		// 12.
		final int font = (int) (fpixels + 0.5f); // Размер шрифта в пикселях

		LinearLayout layout_hor[] = new LinearLayout[num_rows];
		LinearLayout layout_ver[] = new LinearLayout[num_gods];
		TextView god_name_display[];
		ImageButton god_img[];

		cursor.moveToFirst();

		// Reads before testing, so the GODS table must hold at least one row when moveToFirst
		// lands on it.
		do {

			godId.add(cursor.getInt(cursor.getColumnIndex("rowid")));
			godName.add(cursor.getString(cursor.getColumnIndex("NAME")));
			godImg.add(cursor.getString(cursor.getColumnIndex("RESIMG")));
		}

		while (cursor.moveToNext());

		// Sized to the number of gods so each grid position pos indexes straight into these
		// arrays.
		god_name_display = new TextView[godName.size()];
		god_img = new ImageButton[godName.size()];

		for (int i = 0; i < num_rows; i++) {

			layout_hor[i] = new LinearLayout(context);
			layout_hor[i].setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < num_per_row; j++) {

				// Slots beyond the last god, which occur only in the final row, get invisible
				// placeholders instead.
				if (i * num_per_row + j < num_gods) {

					// Flat index of this tile; it is final so the click listener can capture it.
					final int pos = i * num_per_row + j;

					layout_ver[pos] = new LinearLayout(context);
					layout_ver[pos].setOrientation(LinearLayout.VERTICAL);

					god_img[pos] = new ImageButton(context);

					int id = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/" + godImg.get(pos), null, null);

					// A god whose image resource is missing adds no tile, which leaves that row
					// one cell short.
					if (id != 0) {

						Bitmap original = BitmapFactory.decodeResource(getResources(), id);
						// Every portrait is scaled to 128x128 so tiles line up whatever the source
						// size.
						Bitmap bitmap = Bitmap.createScaledBitmap(original, 128, 128, false);
						Drawable drawable = new BitmapDrawable(getResources(), bitmap);
						god_img[pos].setImageDrawable(drawable);
						god_img[pos].setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Closes the chooser, records the picked rowid as the current god
								// and redraws the whole screen for it.
								god_dialog.dismiss();
								Id = godId.get(pos);
								showGodInfo();
							}
						});

						god_name_display[pos] = new TextView(context);
						god_name_display[pos].setText(godName.get(pos));
						god_name_display[pos].setGravity(Gravity.CENTER);
						god_name_display[pos].setTextSize(font);

						layout_ver[pos].addView(god_img[pos]);
						layout_ver[pos].addView(god_name_display[pos]);

						// Equal weight 1.0 makes the tiles share the row width evenly.
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						layout_hor[i].addView(layout_ver[pos], param);
					}
				}

				else {

					// A placeholder the same size as a real tile, so a short last row spreads its
					// tiles like the full rows above.
					LinearLayout layout_ver_dummy = new LinearLayout(context);
					layout_ver_dummy.setOrientation(LinearLayout.VERTICAL);
					ImageButton god_img_dummy = new ImageButton(context);

					Bitmap.Config conf = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = Bitmap.createBitmap(128, 128, conf);
					Drawable drawable = new BitmapDrawable(getResources(), bitmap);
					god_img_dummy.setImageDrawable(drawable);

					layout_ver_dummy.addView(god_img_dummy);
					// INVISIBLE keeps the placeholder's space in the layout, where GONE would let
					// the real tiles stretch.
					layout_ver_dummy.setVisibility(LinearLayout.INVISIBLE);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					layout_hor[i].addView(layout_ver_dummy, param);
				}
			}

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 5 px bottom margin separates rows.
			param.setMargins(0, 0, 0, 5);
			layout.addView(layout_hor[i], param);
		}

		god_dialog.show();
	}

	/* Функция для отображения всплывающего окна со списком рекомендованных билдов */
	public void showBuilds() {

		// Lists every RECBUILDS row for the current god, each with its name and eight item icons,
		// and opens showBuild for the tapped row.
		builds_dialog = new Dialog(context);
		builds_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builds_dialog.setContentView(R.layout.recbuilds_dialog);

		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		// rowid is selected explicitly so each list position can be mapped back to its build.
		Cursor cursor = db.rawQuery("SELECT rowid, * FROM RECBUILDS WHERE GOD_ID = " + Id, null);
		cursor.moveToFirst();

		int imgIdItem[] = new int[8];
		// Maps list position to RECBUILDS rowid; the click listener reads it by the position it is
		// given.
		final int rowIdBuild[] = new int[cursor.getCount()];

		for (int i = 0; i < cursor.getCount(); i++) {

			rowIdBuild[i] = cursor.getInt(cursor.getColumnIndex("rowid"));

			HashMap<String, String> hm = new HashMap<String, String>();

			// Slots 1 to 6 read ITEM1_ID to ITEM6_ID, and slots 7 and 8 read AITEM1_ID and
			// AITEM2_ID, each looked up in ITEMS for its image name.
			for (int j = 1; j <= 8; j++) {

				Cursor cursor_prime;

				if (j < 7) {

					cursor_prime = db.rawQuery("SELECT rowid, RESIMG FROM ITEMS WHERE rowid = "
							+ cursor.getInt(cursor.getColumnIndex("ITEM" + (j) + "_ID")), null);
				}

				else {

					cursor_prime = db.rawQuery("SELECT rowid, RESIMG FROM ITEMS WHERE rowid = "
							+ cursor.getInt(cursor.getColumnIndex("AITEM" + (j - 6) + "_ID")), null);
				}

				cursor_prime.moveToFirst();
				// Each referenced item must exist in ITEMS, because its RESIMG is read without
				// checking that moveToFirst found a row.
				imgIdItem[j - 1] = getResources().getIdentifier(
						"com.lordavel.smite.builds.russia:drawable/" + cursor_prime.getString(cursor_prime.getColumnIndex("RESIMG")), null, null);
				cursor_prime.close();
			}

			hm.put("name", cursor.getString(cursor.getColumnIndex("NAME")));

			for (int j = 1; j <= 8; j++) {

				// Resource IDs are stored as strings because SimpleAdapter binds ImageViews by
				// parsing the bound string as a resource ID.
				hm.put("item" + j, Integer.toString(imgIdItem[j - 1]));
			}

			aList.add(hm);

			cursor.moveToNext();
		}
		cursor.close();

		// The two arrays are parallel: item7 and item8 go to the two active-item slots, the rest
		// to the six regular item slots.
		String[] from = {"name", "item1", "item2", "item3", "item4", "item5", "item6", "item7", "item8"};
		int[] to =
		{
				R.id.mybuilds_name, R.id.mybuilds_item1, R.id.mybuilds_item2, R.id.mybuilds_item3, R.id.mybuilds_item4,
				R.id.mybuilds_item5,
				R.id.mybuilds_item6, R.id.mybuilds_active1, R.id.mybuilds_active2
		};

		SimpleAdapter adapter = new SimpleAdapter(context, aList, R.layout.recbuilds_item, from, to);
		ListView listView = (ListView) builds_dialog.findViewById(R.id.recbuildslist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {

				Log.i("Selected: ", rowIdBuild[i] + "");

				// Opens the full build view for the RECBUILDS row behind the tapped list position.
				showBuild(rowIdBuild[i]);
			}
		});

		builds_dialog.show();
	}

	/* Функция для отображения окна с выбранным билом (сборкой) */
	public void showBuild(int rowId) {

		// Builds the detail view in code: name and comment on top, then one block per item with a
		// separator line, icon, green name and cyan stats.
		build_dialog = new Dialog(context);
		build_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ScrollView build_scroll = new ScrollView(context);

		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(10, 10, 10, 10);

		Cursor cursor = db.rawQuery("SELECT * FROM RECBUILDS WHERE rowid = " + rowId, null);
		cursor.moveToFirst();

		TextView buildName = new TextView(context);
		buildName.setGravity(Gravity.CENTER_HORIZONTAL);
		buildName.setText(cursor.getString(cursor.getColumnIndex("NAME")) + "\n");
		buildName.setTextSize(25);
		buildName.setTextColor(Color.WHITE);
		main.addView(buildName);

		TextView buildDesc = new TextView(context);
		buildDesc.setText(cursor.getString(cursor.getColumnIndex("COMMENT")));
		buildDesc.setTextColor(Color.WHITE);
		main.addView(buildDesc);

		ImageView itemImage[] = new ImageView[8];
		LinearLayout horizontal[] = new LinearLayout[8];
		LinearLayout vertical[] = new LinearLayout[8];
		TextView itemName[] = new TextView[8];
		TextView itemStats[] = new TextView[8];
		View breakLine[] = new View[8];

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 1 px tall, full-width strip used as a separator above each item block.
		LinearLayout.LayoutParams breakParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		breakParam.setMargins(0, 8, 0, 0);
		textParam.setMargins(10, 0, 0, 0);
		nameParam.setMargins(10, 0, 0, 5);
		param.setMargins(0, 15, 0, 0);

		/* Цикл для работы с предметом, выбранным в билде */
		for (int j = 1; j <= 8; j++) {

			// The same j mapping as in showBuilds: slots 1 to 6 come from ITEM columns and slots 7
			// and 8 from AITEM columns.
			horizontal[j - 1] = new LinearLayout(context);
			horizontal[j - 1].setOrientation(LinearLayout.HORIZONTAL);

			itemImage[j - 1] = new ImageView(context);

			Cursor cursor_prime;

			if (j < 7) {

				cursor_prime = db.rawQuery("SELECT * FROM ITEMS WHERE rowid = " + cursor.getInt(cursor.getColumnIndex("ITEM" + (j) + "_ID")),
						null);
			}

			else {

				cursor_prime = db.rawQuery("SELECT * FROM ITEMS WHERE rowid = " + cursor.getInt(cursor.getColumnIndex("AITEM" + (j - 6) + "_ID")),
						null);
			}

			cursor_prime.moveToFirst();
			itemImage[j - 1].setImageResource(getResources().getIdentifier(
					"com.lordavel.smite.builds.russia:drawable/" + cursor_prime.getString(cursor_prime.getColumnIndex("RESIMG")), null, null));
			horizontal[j - 1].addView(itemImage[j - 1]);

			vertical[j - 1] = new LinearLayout(context);
			vertical[j - 1].setOrientation(LinearLayout.VERTICAL);
			horizontal[j - 1].addView(vertical[j - 1]);

			itemName[j - 1] = new TextView(context);
			itemName[j - 1].setText(cursor_prime.getString(cursor_prime.getColumnIndex("NAME")));
			itemName[j - 1].setTextColor(Color.GREEN);
			vertical[j - 1].addView(itemName[j - 1], nameParam);

			itemStats[j - 1] = new TextView(context);
			// buildStatsString reads the current ITEMS row, so it has to run before cursor_prime
			// is closed below.
			itemStats[j - 1].setText(buildStatsString(cursor_prime));
			itemStats[j - 1].setTextColor(Color.CYAN);
			vertical[j - 1].addView(itemStats[j - 1], textParam);

			breakLine[j - 1] = new View(context);
			breakLine[j - 1].setBackgroundColor(Color.rgb(51, 181, 229));
			// The separator is added first, so it sits above its item block, including the first
			// one.
			main.addView(breakLine[j - 1], breakParam);
			main.addView(horizontal[j - 1], param);
			cursor_prime.close();
		}
		cursor.close();

		build_scroll.addView(main);
		build_dialog.setContentView(build_scroll);
		build_dialog.show();
	}

	/* Функция для отображения скинов в диалоговом окне */
	public void showSkins() {

		// Lists every SKINS row for the current god, each as an image, a name and a price line,
		// stacked in a black scroll view.
		skins_dialog = new Dialog(context);
		skins_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		float dp = 10;
		float fpixels = displaymetrics.density * dp;
		// Base font of 10 dp in pixels with rounding, for example density 1.5 gives 15; the price
		// text uses two less.
		int font = (int) (fpixels + 0.5f);

		ScrollView skinsscroll = new ScrollView(context);
		skinsscroll.setBackgroundColor(Color.BLACK);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		Cursor cursor = db.rawQuery("SELECT * FROM SKINS WHERE GOD_ID = " + Id, null);
		((Activity) context).startManagingCursor(cursor);
		cursor.moveToFirst();

		TextView skinName[] = new TextView[cursor.getCount()];
		TextView skinCost[] = new TextView[cursor.getCount()];
		ImageView skinImg[] = new ImageView[cursor.getCount()];

		for (int i = 0; i < cursor.getCount(); i++) {

			skinImg[i] = new ImageView(context);
			int id = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/" + cursor.getString(cursor.getColumnIndex("PATH")), null, null);
			skinImg[i].setImageResource(id);

			skinName[i] = new TextView(context);
			skinName[i].setText(cursor.getString(cursor.getColumnIndex("SKIN_NAME")));
			skinName[i].setTextSize(font);
			skinName[i].setGravity(Gravity.CENTER);

			skinCost[i] = new TextView(context);
			// COST_F doubles as a code: -1 shows "Limited Edition", -2 "Marketing Promotion", 0 a
			// gem-only price such as "400 Gems", and any other value shows favor and gems.
			String cost = "";

			/* Варианты в цене отображения скина */
			if (cursor.getInt(cursor.getColumnIndex("COST_F")) == -1) {

				cost = "Limited Edition";
			}

			else if (cursor.getInt(cursor.getColumnIndex("COST_F")) == -2) {

				cost = "Marketing Promotion";
			}

			else if (cursor.getInt(cursor.getColumnIndex("COST_F")) == 0) {

				cost = cursor.getInt(cursor.getColumnIndex("COST_G")) + " Gems";
			}

			else {

				cost = cursor.getInt(cursor.getColumnIndex("COST_F")) + " Favor / " + cursor.getInt(cursor.getColumnIndex("COST_G"))
						+ " Gems";
			}

			skinCost[i].setText(cost);
			skinCost[i].setTextSize(font - 2);
			skinCost[i].setGravity(Gravity.CENTER);

			ll.addView(skinImg[i]);
			ll.addView(skinName[i]);
			ll.addView(skinCost[i]);

			cursor.moveToNext();
		}

		skinsscroll.addView(ll);
		skins_dialog.setContentView(skinsscroll);
		skins_dialog.show();
	}

	/* Функция для отображения для отображения предыстории (Лора). Для выбранного Бога */
	public void showLore() {

		// Shows the LORE text of the current god's GODS row in a scrollable dialog.
		lore_dialog = new Dialog(context);
		lore_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ScrollView lorescroll = new ScrollView(context);

		RelativeLayout rl = new RelativeLayout(context);

		Cursor cursor = db.rawQuery("SELECT * FROM GODS WHERE rowid = " + Id, null);
		cursor.moveToFirst();
		((Activity) context).startManagingCursor(cursor);

		TextView lore = new TextView(context);
		lore.setText(cursor.getString(cursor.getColumnIndex("LORE")));

		LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;//Ширина в пикселях
		// The margin on every side is one twentieth of the screen width, for example 36 px on a
		// 720 px screen.
		int margin = width / 20;
		param.setMargins(margin, margin, margin, margin);
		lore.setLayoutParams(param);

		rl.setGravity(Gravity.CENTER);
		rl.addView(lore);
		lorescroll.addView(rl);
		lore_dialog.setContentView(lorescroll);
		lore_dialog.show();
	}

	/* Функция взаимодействия с View интерфейса */
	private void getViewsFromLayout() {

		/* Инициализация ссылок на переменные с view Интерфейса */
		invis_god = (RelativeLayout) view.findViewById(R.id.invis_god);
		// Stays hidden until showGodInfo has data to put in it.
		invis_god.setVisibility(View.GONE);

		godname = (TextView) view.findViewById(R.id.godname);
		godtitle = (TextView) view.findViewById(R.id.godtitle);
		godpantheon = (TextView) view.findViewById(R.id.godpantheon);
		godcost = (TextView) view.findViewById(R.id.godcost);

		builds = (Button) view.findViewById(R.id.best_builds);
		builds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the current Id to the community builds screen under the same "godId" key
				// used for fragment arguments.
				Intent intent = new Intent(context, CommunityBuildsActivity.class);
				intent.putExtra("godId", Id);
				context.startActivity(intent);
			}
		});

		recbuilds = (Button) view.findViewById(R.id.rec_builds);
		recbuilds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showBuilds();
			}
		});

		skins = (Button) view.findViewById(R.id.skins);
		skins.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showSkins();
			}
		});

		readlore = (Button) view.findViewById(R.id.readlore);
		readlore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showLore();
			}
		});

		health = (TextView) view.findViewById(R.id.health_g);
		mana = (TextView) view.findViewById(R.id.mana_g);
		atts = (TextView) view.findViewById(R.id.attacks_g);
		mspeed = (TextView) view.findViewById(R.id.mspeed_g);
		cdreduction = (TextView) view.findViewById(R.id.cdreduction_g);
		attack_dmg = (TextView) view.findViewById(R.id.attackd_g);
		attack_crit = (TextView) view.findViewById(R.id.attackcrit_g);
		attack_lifesteal = (TextView) view.findViewById(R.id.attackls_g);
		attack_pen = (TextView) view.findViewById(R.id.attackpen_g);
		magical_power = (TextView) view.findViewById(R.id.magicalp_g);
		magical_lifesteal = (TextView) view.findViewById(R.id.magicalls_g);
		magical_pen = (TextView) view.findViewById(R.id.magicalpen_g);
		physical_p = (TextView) view.findViewById(R.id.pprotection_g);
		magical_p = (TextView) view.findViewById(R.id.mprotection_g);
		hp5 = (TextView) view.findViewById(R.id.hp5_g);
		mp5 = (TextView) view.findViewById(R.id.mp5_g);
		healthlvl = (TextView) view.findViewById(R.id.healthlvl_g);
		manalvl = (TextView) view.findViewById(R.id.manalvl_g);
		attslvl = (TextView) view.findViewById(R.id.attackslvl_g);
		attack_dmglvl = (TextView) view.findViewById(R.id.attackdlvl_g);
		physical_plvl = (TextView) view.findViewById(R.id.pprotectionlvl_g);
		magical_plvl = (TextView) view.findViewById(R.id.mprotectionlvl_g);
		hp5lvl = (TextView) view.findViewById(R.id.hp5lvl_g);
		mp5lvl = (TextView) view.findViewById(R.id.mp5lvl_g);
		// The portrait button reopens the chooser, so the god can be changed at any time.
		select_god = (ImageButton) view.findViewById(R.id.select_god_g);
		select_god.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				CallGodSelectDialog();
			}
		});
	}

	/**
	 * Turns one ITEMS row into multi-line text; the cursor must already sit on that row, and
	 * zero-valued stats are left out.
	 */
	public String buildStatsString(Cursor cursor) {

		String stats = "";

		// Active items start with their EFFECT text before any stat lines.
		if (cursor.getString(cursor.getColumnIndex("TYPE")).equals("active")) {

			stats = stats + cursor.getString(cursor.getColumnIndex("EFFECT")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("HP")) != 0) {

			stats = stats + "Health: " + cursor.getInt(cursor.getColumnIndex("HP")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("MP")) != 0) {

			stats = stats + "Mana: " + cursor.getInt(cursor.getColumnIndex("MP")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("AD")) != 0) {

			stats = stats + "Attack Damage: " + cursor.getInt(cursor.getColumnIndex("AD")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("ATTS")) != 0) {

			stats = stats + "Attack Speed: " + cursor.getInt(cursor.getColumnIndex("ATTS")) + "%\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("CRIT")) != 0) {

			stats = stats + "Critical Chance: " + cursor.getInt(cursor.getColumnIndex("CRIT")) + "%\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("PL")) != 0) {

			stats = stats + "Physical Lifesteal: " + cursor.getInt(cursor.getColumnIndex("PL")) + "%\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("PPEN")) != 0) {

			stats = stats + "Physical Penetration: " + cursor.getInt(cursor.getColumnIndex("PPEN")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("AP")) != 0) {

			stats = stats + "Ability Power: " + cursor.getInt(cursor.getColumnIndex("AP")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("MP5")) != 0) {

			stats = stats + "Mana/5seconds: " + cursor.getInt(cursor.getColumnIndex("MP5")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("APL")) != 0) {

			stats = stats + "Magical Lifesteal: " + cursor.getInt(cursor.getColumnIndex("APL")) + "%\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("APPEN")) != 0) {

			stats = stats + "Magical Penetration: " + cursor.getInt(cursor.getColumnIndex("APPEN")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("PPROT")) != 0) {

			stats = stats + "Physical Protection: " + cursor.getInt(cursor.getColumnIndex("PPROT")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("MPROT")) != 0) {

			stats = stats + "Magical Protection: " + cursor.getInt(cursor.getColumnIndex("MPROT")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("HP5")) != 0) {

			stats = stats + "Health/5seconds: " + cursor.getInt(cursor.getColumnIndex("HP5")) + "\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("MS")) != 0) {

			stats = stats + "Movement Speed: " + cursor.getInt(cursor.getColumnIndex("MS")) + "%\n";
		}

		if (cursor.getInt(cursor.getColumnIndex("CDR")) != 0) {

			stats = stats + "Cooldown Reduction: " + cursor.getInt(cursor.getColumnIndex("CDR")) + "%\n";
		}

		// The cost line is always last and has no trailing newline, for example HP 200, CDR 10 and
		// COST 2000 give "Health: 200\nCooldown Reduction: 10%\nCost: 2000".
		stats = stats + "Cost: " + cursor.getInt(cursor.getColumnIndex("COST"));

		return stats;
	}
}
