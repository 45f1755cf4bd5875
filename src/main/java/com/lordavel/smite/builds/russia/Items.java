/*
 * Lists the game items stored in the ITEMS table of a local SQLite database and narrows the list
 * with two spinners. onCreateView opens the database and wires both spinners to this fragment's
 * onItemSelected. Each selection stores its position in subclass or statsclass and rebuilds the
 * list through getItems. getItems picks a query, either directly or through filterItems, then
 * walks the cursor to fill three parallel arrays and the adapter rows, using buildStatsString for
 * each row's stat text. Tapping a row opens an ItemDialog built from two of those arrays, and
 * showItemDialog builds a similar dialog from an item ID and a stats string.
 */
package com.lordavel.smite.builds.russia;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Items extends SherlockFragment implements OnItemSelectedListener {
	
	View view;
	Context context;
	SQLiteDatabase db;
	/**
	 * Item ID column values, indexed by list position, so a tapped position maps back to its
	 * database row.
	 */
	int[] posMap;
	/**
	 * Stat text per list position, built by buildStatsString in the same pass as posMap and
	 * imgMap.
	 */
	String[] statsMap;
	/**
	 * Drawable resource ids per list position, kept alongside posMap so the click handler needs no
	 * second lookup.
	 */
	private int[] imgMap;
	Spinner stats_spinner;
	/**
	 * Type spinner position: 0 lists all items, 1 lists passive items filtered by statsclass, and
	 * 2 lists active items.
	 */
	int subclass;
	/**
	 * Stats spinner position from 0 to 16, read only by filterItems.
	 */
	int statsclass;
	Dialog item_dialog;
	
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		context = getActivity();	
		view = inflator.inflate(R.layout.activity_items, container, false);	
		// The queries below expect an ITEMS table with the columns this class reads; opening the
		// database creates no table.
		db = context.openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);
		// getItems touches stats_spinner, so both spinners must be set up before any selection
		// callback reaches it.
		setTypeSpinner();
		setStatsSpinner();
		return view;
	}
	
	public void getItems() {		
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		
		Cursor cur_items = null;
		
		// For any subclass other than 0, 1 or 2, no branch runs and cur_items stays null.
		if (subclass == 0) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS ORDER BY NAME ASC",null);
			stats_spinner.setVisibility(View.GONE);
		}else if(subclass == 1){
			stats_spinner.setVisibility(View.VISIBLE);
			// The null cursor is passed only as a starting value; filterItems replaces it with its
			// own query result.
			cur_items = filterItems(cur_items);
			}else if(subclass == 2) {
				cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'active' ORDER BY NAME ASC",null);
				stats_spinner.setVisibility(View.GONE);
			}
		
		// All three arrays are sized to the row count, so index i here matches the list position
		// pos in the click handler.
		posMap = new int[cur_items.getCount()];
		statsMap = new String [cur_items.getCount()];
		imgMap = new int[cur_items.getCount()];
		
		// On an empty result the count is 0 and the loop body never reads from the cursor.
		cur_items.moveToFirst();
				
		for(int i = 0; i < cur_items.getCount(); i++) {
			// The ID column, not the selected rowid, is what the dialog later receives.
			posMap[i] = cur_items.getInt(cur_items.getColumnIndex("ID"));
			statsMap[i] = buildStatsString(cur_items);
			HashMap<String, String> hm = new HashMap<String, String>();
			
			// The drawable is resolved by the name stored in RESIMG, so a RESIMG value of "x"
			// looks up drawable "x" in this package; getIdentifier returns 0 when no such drawable
			// exists.
			final int imgId = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/"+ cur_items.getString(cur_items.getColumnIndex("RESIMG")), null, null);
			
			imgMap[i] = imgId;
			hm.put("txt", cur_items.getString(cur_items.getColumnIndex("NAME")));
			// The id goes in as a string because each row map holds only strings.
			hm.put("img", Integer.toString(imgId));
			hm.put("stats_descript", statsMap[i]);
			aList.add(hm);
			cur_items.moveToNext();
		}
		cur_items.close();
		
		// A new adapter is built on every call, replacing whatever list the previous selection
		// showed.
		CustomAdapterItem adapter = new CustomAdapterItem(getActivity(), aList);
		ListView lv = (ListView) view.findViewById(R.id.itemslist);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// posMap and imgMap are read when the row is tapped, so they match the adapter set
				// by the latest getItems call.
				ItemDialog idialog = new ItemDialog(context, posMap[pos], imgMap[pos]);
				idialog.show();
			}
			});
	}
	
	/**
	 * rowid is matched against the ID column, and stats must end with the four characters that
	 * buildStatsString appends.
	 */
	public void showItemDialog(int rowid, String stats) {

		item_dialog = new Dialog(context);
		item_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		item_dialog.setContentView(R.layout.item_dialog);
		
		// The query and the cursor read are both needed before close, since the name, image and
		// effect all come from this single row.
		Cursor cur_item = db.rawQuery("SELECT * FROM ITEMS WHERE ID = " + rowid,null);
		cur_item.moveToFirst();
		
		TextView item_name = (TextView) item_dialog.findViewById(R.id.item_dialog_name);
		item_name.setText(cur_item.getString(cur_item.getColumnIndex("NAME")));
		
		ImageView item_image = (ImageView) item_dialog.findViewById(R.id.item_dialog_image);
		final int imgId = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/"+ cur_item.getString(cur_item.getColumnIndex("RESIMG")), null, null);
		item_image.setImageResource(imgId);
		
		TextView item_stats = (TextView) item_dialog.findViewById(R.id.item_dialog_stats);
		// drop the trailing " ..." added by buildStatsString
		item_stats.setText(stats.subSequence(0, stats.length()-4));
		
		TextView item_effect = (TextView) item_dialog.findViewById(R.id.item_dialog_effect);
		item_effect.setText(cur_item.getString(cur_item.getColumnIndex("EFFECT")));
		cur_item.close();
		
		item_dialog.show();
	}

	public void setTypeSpinner() {
		Spinner spinner = (Spinner) view.findViewById(R.id.itemsspinner);
		spinner.setOnItemSelectedListener(this);
		// Entry positions in type_array become subclass values, so their order decides which query
		// getItems runs.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.type_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	public void setStatsSpinner() {
		stats_spinner = (Spinner) view.findViewById(R.id.statsspinner);
		stats_spinner.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.stats_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stats_spinner.setAdapter(adapter);
		// Hidden at first; getItems shows it only while subclass is 1.
		stats_spinner.setVisibility(View.GONE);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Both spinners share this listener, so the parent's view id tells them apart.
		if(parent.getId()==R.id.itemsspinner){
			subclass = pos;
			getItems();
			// Resetting to position 0 clears any stat filter. If the spinner is already at 0, no
			// second callback fires; otherwise the list is rebuilt once more with statsclass 0.
			stats_spinner.setSelection(0);
		}else {
			// When subclass is not 1, getItems reruns the same query and statsclass has no effect.
			statsclass = pos;
			getItems();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {	
	}
	
	/**
	 * Reads only the cursor's current row and does not move it. Active items start with their
	 * SHORT text. Each nonzero stat then adds one line in a fixed order, with a % suffix for ATTS,
	 * CRIT, PL, APL, MS and CDR. The cost line always comes last. For example, HP 200, CRIT 20,
	 * COST 1500 and every other stat 0 give "Здоровье: 200\nШанс критического удара: 20%\nЦена:
	 * 1500 ...".
	 */
	public String buildStatsString(Cursor cur_items) {
		String stats = "";
		if(cur_items.getString(cur_items.getColumnIndex("TYPE")).equals("active")) {
			stats += cur_items.getString(cur_items.getColumnIndex("SHORT")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("HP")) != 0) {
			stats += "Здоровье: " + cur_items.getInt(cur_items.getColumnIndex("HP")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("MP")) != 0) { 
			stats += "Мана: " + cur_items.getInt(cur_items.getColumnIndex("MP")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("AD")) != 0) {
			stats += "Урон от атак: " + cur_items.getInt(cur_items.getColumnIndex("AD")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("ATTS")) != 0) {
			stats += "Скорость атаки: " + cur_items.getInt(cur_items.getColumnIndex("ATTS")) +"%\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("CRIT")) != 0) {
			stats += "Шанс критического удара: " + cur_items.getInt(cur_items.getColumnIndex("CRIT")) +"%\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("PL")) != 0) {
			stats += "Физический вампиризм: " + cur_items.getInt(cur_items.getColumnIndex("PL")) +"%\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("PPEN")) != 0) {
			stats += "Физическое пробивание: " + cur_items.getInt(cur_items.getColumnIndex("PPEN")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("AP")) != 0) {
			stats += "Урон от способностей: " + cur_items.getInt(cur_items.getColumnIndex("AP")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("MP5")) != 0) {
			stats += "Мана/5секунд: " + cur_items.getInt(cur_items.getColumnIndex("MP5")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("APL")) != 0) {
			stats += "Магический Вампиризм: " + cur_items.getInt(cur_items.getColumnIndex("APL")) +"%\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("APPEN")) != 0) {
			stats += "Магическое Пробивание: " + cur_items.getInt(cur_items.getColumnIndex("APPEN")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("PPROT")) != 0) {
			stats += "Физическая защита: " + cur_items.getInt(cur_items.getColumnIndex("PPROT")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("MPROT")) != 0) {
			stats += "Магическая защита: " + cur_items.getInt(cur_items.getColumnIndex("MPROT")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("HP5")) != 0) {
			stats += "Здоровье/5секунд: " + cur_items.getInt(cur_items.getColumnIndex("HP5")) +"\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("MS")) != 0) {
			stats += "Скорость передвижения: " + cur_items.getInt(cur_items.getColumnIndex("MS")) +"%\n";
			}
		if(cur_items.getInt(cur_items.getColumnIndex("CDR")) != 0) {
			stats += "Снижение перезарядки: " + cur_items.getInt(cur_items.getColumnIndex("CDR")) +"%\n";
			}
		// The " ..." ending is the marker that showItemDialog strips before display.
		stats += "Цена: " + cur_items.getInt(cur_items.getColumnIndex("COST")) + " ...";
		return stats;
	}
	
	// passive items that have the stat picked in the stats spinner
	public Cursor filterItems(Cursor cur_items) {	
		
		// Position 0 applies no stat filter; each position from 1 to 16 keeps only passive items
		// with a nonzero value in one column. These positions must line up with the entries of
		// R.array.stats_array, or the list will not match the label shown.
		if(statsclass == 0) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' ORDER BY NAME ASC",null);
		}
		if(statsclass == 1) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(HP = 0) ORDER BY NAME ASC",null);
		}	
		if(statsclass == 2) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(MP = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 3) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(AD = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 4) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(ATTS = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 5) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(CRIT = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 6) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(PL = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 7) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(PPEN = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 8) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(AP = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 9) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(MP5 = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 10) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(APL = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 11) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(APPEN = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 12) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(PPROT = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 13) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(MPROT = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 14) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(HP5 = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 15) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(MS = 0) ORDER BY NAME ASC",null);
		}
		if(statsclass == 16) {
			cur_items = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' and not(CDR = 0) ORDER BY NAME ASC",null);
		}
		
		// When statsclass matches none of 0 to 16, the argument comes back unchanged.
		return cur_items;
	}
	
}
