/*
 * Decides at launch whether the local SQLite database must be rebuilt from a downloaded JSON
 * payload before the main screen opens. onCreate reads a boolean in the "Bool" preferences under
 * the key held in update. When it is unset, onCreate starts a DownloadDB task. Otherwise it starts
 * the MAIN_ACTR activity at once. copyDB drops and recreates the GODS, SKINS, ITEMS and RECBUILDS
 * tables and inserts one row per JSON array entry. It sets the flag only after all four arrays are
 * inserted, while a JSONException shows a retry dialog that starts a fresh DownloadDB. onResume
 * finishes the activity on every resume after the first, so coming back here from the main screen
 * closes it.
 */
package com.lordavel.smite.builds.russia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingScreen extends Activity {

	/**
	 * Opened in copyDB and closed on both its success path and its JSONException path; it stays
	 * null until copyDB first runs.
	 */
	SQLiteDatabase db;

	/**
	 * Task started from onCreate; the retry dialog creates its own instance instead of reusing
	 * this field.
	 */
	DownloadDB ddb;

	TextView display;

	/**
	 * Private preferences file "Bool" holds the import-done flag, and editor writes it at the end
	 * of a successful copyDB.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	/**
	 * Key of the import-done flag. onCreate reads it with a default of false, so changing this
	 * string makes every install see it as unset and rebuild the database on its next launch.
	 */
	String update = "Update14";
	/**
	 * True until the first onResume, so onResume can tell the resume that follows onCreate apart
	 * from a later return to this screen.
	 */
	boolean firstTimeOpened = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it sits first after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading_screen);

		display = (TextView) findViewById(R.id.display);
		pref = getApplicationContext().getSharedPreferences("Bool", MODE_PRIVATE);
		editor = pref.edit();

		// A false or absent flag (fresh install, a failed earlier import, or a new key) means the
		// tables must be built. True means the data for this key is already stored.
		if (!pref.getBoolean(update, false)) {
			ddb = new DownloadDB(this);
			ddb.execute();
		} else {
			// Starts the activity that declares this custom action. This screen stays in the back
			// stack, and onResume closes it when the user returns to it.
			Intent main = new Intent("android.intent.action.MAIN_ACTR");
			startActivity(main);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loading_screen, menu);
		return true;
	}

	/**
	 * Expects result to be the text of a JSON object holding arrays GODS, SKINS, ITEMS and
	 * RECBUILDS; any missing array or required field ends in the JSONException handler below.
	 */
	public void copyDB(String result) { // recreates the local database tables
										// and fills them with the downloaded
										// JSON data
		db = openOrCreateDatabase("LocalDB", MODE_PRIVATE, null);

		// Each table is dropped before it is created, so it is always empty and on this schema
		// when inserts start; running the import again replaces rows rather than adding
		// duplicates.
		db.execSQL("DROP TABLE IF EXISTS GODS;");
		db.execSQL("CREATE TABLE IF NOT EXISTS `GODS` ("
				+ "`NAME` varchar(100) NOT NULL, "
				+ "`TITLE` varchar(100) NOT NULL, "
				+ "`PANTHEON` varchar(100) NOT NULL, "
				+ "`LORE` text NOT NULL, " + "`COST_F` int(11) NOT NULL, "
				+ "`COST_G` int(11) NOT NULL, " + "`HP` int(11) NOT NULL, "
				+ "`HP_L` int(11) NOT NULL, " + "`MP` int(11) NOT NULL, "
				+ "`MP_L` int(11) NOT NULL, " + "`AD` int(11) NOT NULL, "
				+ "`AD_L` int(11) NOT NULL, " + "`ATTS` double NOT NULL, "
				+ "`ATTS_L` double NOT NULL, " + "`PPEN` int(11) NOT NULL, "
				+ "`CRIT` int(11) NOT NULL, " + "`PL` int(11) NOT NULL, "
				+ "`AP` int(11) NOT NULL, " + "`APL` int(11) NOT NULL, "
				+ "`APPEN` int(11) NOT NULL, " + "`MP5` double NOT NULL, "
				+ "`MP5_L` double NOT NULL, " + "`CDR` int(11) NOT NULL, "
				+ "`PPROT` int(11) NOT NULL, "
				+ "`PPROT_L` int(11) NOT NULL, " + "`MPROT` int(11) NOT NULL, "
				+ "`MPROT_L` int(11) NOT NULL, " + "`HP5` double NOT NULL, "
				+ "`HP5_L` double NOT NULL, " + "`MS` int(11) NOT NULL, "
				+ "`S0` varchar(100) NOT NULL, " + "`S0_T` text NOT NULL, "
				+ "`S1` varchar(100) NOT NULL, " + "`S1_T` text NOT NULL, "
				+ "`S2` varchar(100) NOT NULL, " + "`S2_T` text NOT NULL, "
				+ "`S3` varchar(100) NOT NULL, " + "`S3_T` text NOT NULL, "
				+ "`S4` varchar(100) NOT NULL, " + "`S4_T` text NOT NULL, "
				+ "`RESIMG` varchar(100) NOT NULL) " + ";");

		db.execSQL("DROP TABLE IF EXISTS SKINS;");
		db.execSQL("CREATE TABLE IF NOT EXISTS `SKINS` ("
				+ "`GOD_ID` int(11) NOT NULL, "
				+ "`SKIN_NAME` varchar(100) NOT NULL, "
				+ "`COST_F` int(11) NOT NULL, "
				+ "`COST_G` int(11) NOT NULL, " + "`PATH` varchar(100) NOT NULL) "
				+ ";");

		db.execSQL("DROP TABLE IF EXISTS ITEMS;");
		// SHORT is the only column in the four tables without NOT NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS `ITEMS` ( " + "`ID` int(11) NOT NULL, "
				+ "`NAME` varchar(100) NOT NULL, "
				+ "`TYPE` varchar(20) NOT NULL, " + "`HP` int(11) NOT NULL, "
				+ "`MP` int(11) NOT NULL, " + "`AD` int(11) NOT NULL, "
				+ "`ATTS` int(11) NOT NULL, " + "`CRIT` int(11) NOT NULL, "
				+ "`PL` int(11) NOT NULL, " + "`PPEN` int(11) NOT NULL, "
				+ "`AP` int(11) NOT NULL, " + "`MP5` int(11) NOT NULL, "
				+ "`APL` int(11) NOT NULL, " + "`APPEN` int(11) NOT NULL, "
				+ "`PPROT` int(11) NOT NULL, " + "`MPROT` int(11) NOT NULL, "
				+ "`HP5` int(11) NOT NULL, " + "`MS` int(11) NOT NULL, "
				+ "`SAME_ITEMS` int(11) NOT NULL, "
				+ "`CDR` int(11) NOT NULL, " + "`EFFECT` text NOT NULL, "
				+ "`COST` int(11) NOT NULL, "
				+ "`RESIMG` varchar(50) NOT NULL, " + "`SHORT` varchar(150));");

		db.execSQL("DROP TABLE IF EXISTS RECBUILDS;");
		db.execSQL("CREATE TABLE IF NOT EXISTS `RECBUILDS` ("
				+ "`GOD_ID` int(11) NOT NULL, "
				+ "`NAME` varchar(50) NOT NULL, "
				+ "`ITEM1_ID` int(11) NOT NULL, "
				+ "`ITEM2_ID` int(11) NOT NULL, "
				+ "`ITEM3_ID` int(11) NOT NULL, "
				+ "`ITEM4_ID` int(11) NOT NULL, "
				+ "`ITEM5_ID` int(11) NOT NULL, "
				+ "`ITEM6_ID` int(11) NOT NULL, "
				+ "`AITEM1_ID` int(11) NOT NULL, "
				+ "`AITEM2_ID` int(11) NOT NULL, "
				+ "`COMMENT` text NOT NULL );");

		try {
			JSONObject mainJSON = new JSONObject(result);
			// All four arrays are fetched before any insert, so a payload missing one of them
			// fails before any rows are written. The tables have already been dropped and
			// recreated by then.
			JSONArray godArray = mainJSON.getJSONArray("GODS");
			JSONArray skinArray = mainJSON.getJSONArray("SKINS");
			JSONArray itemsArray = mainJSON.getJSONArray("ITEMS");
			JSONArray recBuildsArray = mainJSON.getJSONArray("RECBUILDS");

			// InsertHelper prepares an insert for the named table. getColumnIndex turns a column
			// name into its bind position, and prepareForInsert resets the bindings before each
			// row.
			DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(db,
					"GODS");
			try {
				// One transaction per table, so the rows of the whole array are written together
				// on commit instead of one implicit transaction per insert.
				db.beginTransaction();
				// Any get call on a missing or mistyped key throws inside this loop. That skips
				// setTransactionSuccessful, endTransaction then discards this table's rows, and
				// the exception reaches the outer catch.
				for (int i = 0; i < godArray.length(); i++) {
					JSONObject json_data = godArray.getJSONObject(i);
					iHelp.prepareForInsert();

					iHelp.bind(iHelp.getColumnIndex("NAME"),
							json_data.getString("NAME"));
					iHelp.bind(iHelp.getColumnIndex("TITLE"),
							json_data.getString("TITLE"));
					iHelp.bind(iHelp.getColumnIndex("PANTHEON"),
							json_data.getString("PANTHEON"));
					iHelp.bind(iHelp.getColumnIndex("LORE"),
							json_data.getString("LORE"));
					iHelp.bind(iHelp.getColumnIndex("COST_F"),
							json_data.getInt("COST_F"));
					iHelp.bind(iHelp.getColumnIndex("COST_G"),
							json_data.getInt("COST_G"));
					iHelp.bind(iHelp.getColumnIndex("HP"),
							json_data.getInt("HP"));
					iHelp.bind(iHelp.getColumnIndex("HP_L"),
							json_data.getInt("HP_L"));
					iHelp.bind(iHelp.getColumnIndex("MP"),
							json_data.getInt("MP"));
					iHelp.bind(iHelp.getColumnIndex("MP_L"),
							json_data.getInt("MP_L"));
					iHelp.bind(iHelp.getColumnIndex("AD"),
							json_data.getInt("AD"));
					iHelp.bind(iHelp.getColumnIndex("AD_L"),
							json_data.getInt("AD_L"));
					iHelp.bind(iHelp.getColumnIndex("ATTS"),
							json_data.getDouble("ATTS"));
					iHelp.bind(iHelp.getColumnIndex("ATTS_L"),
							json_data.getDouble("ATTS_L"));
					iHelp.bind(iHelp.getColumnIndex("PPEN"),
							json_data.getInt("PPEN"));
					iHelp.bind(iHelp.getColumnIndex("CRIT"),
							json_data.getInt("CRIT"));
					iHelp.bind(iHelp.getColumnIndex("PL"),
							json_data.getInt("PL"));
					iHelp.bind(iHelp.getColumnIndex("HP"),
							json_data.getInt("HP"));
					iHelp.bind(iHelp.getColumnIndex("AP"),
							json_data.getInt("AP"));
					iHelp.bind(iHelp.getColumnIndex("APL"),
							json_data.getInt("APL"));
					iHelp.bind(iHelp.getColumnIndex("HP"),
							json_data.getInt("HP"));
					iHelp.bind(iHelp.getColumnIndex("APPEN"),
							json_data.getInt("APPEN"));
					iHelp.bind(iHelp.getColumnIndex("MP5"),
							json_data.getDouble("MP5"));
					iHelp.bind(iHelp.getColumnIndex("MP5_L"),
							json_data.getDouble("MP5_L"));
					iHelp.bind(iHelp.getColumnIndex("CDR"),
							json_data.getInt("CDR"));
					iHelp.bind(iHelp.getColumnIndex("PPROT"),
							json_data.getInt("PPROT"));
					iHelp.bind(iHelp.getColumnIndex("PPROT_L"),
							json_data.getInt("PPROT_L"));
					iHelp.bind(iHelp.getColumnIndex("MPROT"),
							json_data.getInt("MPROT"));
					iHelp.bind(iHelp.getColumnIndex("MPROT_L"),
							json_data.getInt("MPROT_L"));
					iHelp.bind(iHelp.getColumnIndex("HP5"),
							json_data.getDouble("HP5"));
					iHelp.bind(iHelp.getColumnIndex("HP5_L"),
							json_data.getDouble("HP5_L"));
					iHelp.bind(iHelp.getColumnIndex("MS"),
							json_data.getInt("MS"));
					iHelp.bind(iHelp.getColumnIndex("S0"),
							json_data.getString("S0"));
					iHelp.bind(iHelp.getColumnIndex("S0_T"),
							json_data.getString("S0_T"));
					iHelp.bind(iHelp.getColumnIndex("S1"),
							json_data.getString("S1"));
					iHelp.bind(iHelp.getColumnIndex("S1_T"),
							json_data.getString("S1_T"));
					iHelp.bind(iHelp.getColumnIndex("S2"),
							json_data.getString("S2"));
					iHelp.bind(iHelp.getColumnIndex("S2_T"),
							json_data.getString("S2_T"));
					iHelp.bind(iHelp.getColumnIndex("S3"),
							json_data.getString("S3"));
					iHelp.bind(iHelp.getColumnIndex("S3_T"),
							json_data.getString("S3_T"));
					iHelp.bind(iHelp.getColumnIndex("S4"),
							json_data.getString("S4"));
					iHelp.bind(iHelp.getColumnIndex("S4_T"),
							json_data.getString("S4_T"));
					iHelp.bind(iHelp.getColumnIndex("RESIMG"),
							json_data.getString("RESIMG"));

					iHelp.execute();
				}
				// Reached only when every entry of the array was inserted; without it
				// endTransaction rolls the table back.
				db.setTransactionSuccessful();
			} finally {
				// In finally so the transaction is closed even when a JSONException leaves the
				// loop early.
				db.endTransaction();
			}

			// A new helper is needed per table because the GODS helper's column positions belong
			// to the GODS insert only.
			iHelp = new DatabaseUtils.InsertHelper(db, "SKINS");
			try {
				db.beginTransaction();
				for (int i = 0; i < skinArray.length(); i++) {
					JSONObject json_data = skinArray.getJSONObject(i);
					iHelp.prepareForInsert();

					iHelp.bind(iHelp.getColumnIndex("GOD_ID"),
							json_data.getInt("GOD_ID"));
					iHelp.bind(iHelp.getColumnIndex("SKIN_NAME"),
							json_data.getString("SKIN_NAME"));
					iHelp.bind(iHelp.getColumnIndex("COST_F"),
							json_data.getInt("COST_F"));
					iHelp.bind(iHelp.getColumnIndex("COST_G"),
							json_data.getInt("COST_G"));
					iHelp.bind(iHelp.getColumnIndex("COST_F"),
							json_data.getInt("COST_F"));
					iHelp.bind(iHelp.getColumnIndex("PATH"),
							json_data.getString("PATH"));

					iHelp.execute();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			iHelp = new DatabaseUtils.InsertHelper(db, "ITEMS");
			try {
				db.beginTransaction();
				for (int i = 0; i < itemsArray.length(); i++) {
					JSONObject json_data = itemsArray.getJSONObject(i);
					iHelp.prepareForInsert();

					iHelp.bind(iHelp.getColumnIndex("ID"),
							json_data.getInt("ID"));
					iHelp.bind(iHelp.getColumnIndex("NAME"),
							json_data.getString("NAME"));
					iHelp.bind(iHelp.getColumnIndex("TYPE"),
							json_data.getString("TYPE"));
					iHelp.bind(iHelp.getColumnIndex("HP"),
							json_data.getInt("HP"));
					iHelp.bind(iHelp.getColumnIndex("MP"),
							json_data.getInt("MP"));
					iHelp.bind(iHelp.getColumnIndex("AD"),
							json_data.getInt("AD"));
					iHelp.bind(iHelp.getColumnIndex("ATTS"),
							json_data.getInt("ATTS"));
					iHelp.bind(iHelp.getColumnIndex("CRIT"),
							json_data.getInt("CRIT"));
					iHelp.bind(iHelp.getColumnIndex("PL"),
							json_data.getInt("PL"));
					iHelp.bind(iHelp.getColumnIndex("PPEN"),
							json_data.getInt("PPEN"));
					iHelp.bind(iHelp.getColumnIndex("AP"),
							json_data.getInt("AP"));
					iHelp.bind(iHelp.getColumnIndex("MP5"),
							json_data.getInt("MP5"));
					iHelp.bind(iHelp.getColumnIndex("APL"),
							json_data.getInt("APL"));
					iHelp.bind(iHelp.getColumnIndex("APPEN"),
							json_data.getInt("APPEN"));
					iHelp.bind(iHelp.getColumnIndex("PPROT"),
							json_data.getInt("PPROT"));
					iHelp.bind(iHelp.getColumnIndex("MPROT"),
							json_data.getInt("MPROT"));
					iHelp.bind(iHelp.getColumnIndex("HP5"),
							json_data.getInt("HP5"));
					iHelp.bind(iHelp.getColumnIndex("MS"),
							json_data.getInt("MS"));
					iHelp.bind(iHelp.getColumnIndex("CDR"),
							json_data.getInt("CDR"));
					// optInt yields 0 when SAME_ITEMS is absent or not numeric, so this key is
					// optional. Every other key in an item entry is required.
					iHelp.bind(iHelp.getColumnIndex("SAME_ITEMS"),
							json_data.optInt("SAME_ITEMS"));
					iHelp.bind(iHelp.getColumnIndex("EFFECT"),
							json_data.getString("EFFECT"));
					iHelp.bind(iHelp.getColumnIndex("COST"),
							json_data.getInt("COST"));
					iHelp.bind(iHelp.getColumnIndex("RESIMG"),
							json_data.getString("RESIMG"));
					iHelp.bind(iHelp.getColumnIndex("SHORT"),
							json_data.getString("SHORT"));

					iHelp.execute();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			
			
			// Same pattern for RECBUILDS: ten ints and a comment per entry, all required.
			iHelp = new DatabaseUtils.InsertHelper(db, "RECBUILDS");
			try {
				db.beginTransaction();
				for (int i = 0; i < recBuildsArray.length(); i++) {
					JSONObject json_data = recBuildsArray.getJSONObject(i);
					iHelp.prepareForInsert();

					iHelp.bind(iHelp.getColumnIndex("GOD_ID"),
							json_data.getInt("GOD_ID"));
					iHelp.bind(iHelp.getColumnIndex("NAME"),
							json_data.getString("NAME"));
					iHelp.bind(iHelp.getColumnIndex("ITEM1_ID"),
							json_data.getInt("ITEM1_ID"));
					iHelp.bind(iHelp.getColumnIndex("ITEM2_ID"),
							json_data.getInt("ITEM2_ID"));
					iHelp.bind(iHelp.getColumnIndex("ITEM3_ID"),
							json_data.getInt("ITEM3_ID"));
					iHelp.bind(iHelp.getColumnIndex("ITEM4_ID"),
							json_data.getInt("ITEM4_ID"));
					iHelp.bind(iHelp.getColumnIndex("ITEM5_ID"),
							json_data.getInt("ITEM5_ID"));
					iHelp.bind(iHelp.getColumnIndex("ITEM6_ID"),
							json_data.getInt("ITEM6_ID"));
					iHelp.bind(iHelp.getColumnIndex("AITEM1_ID"),
							json_data.getInt("AITEM1_ID"));
					iHelp.bind(iHelp.getColumnIndex("AITEM2_ID"),
							json_data.getInt("AITEM2_ID"));
					iHelp.bind(iHelp.getColumnIndex("COMMENT"),
							json_data.getString("COMMENT"));

					iHelp.execute();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			
			// Reached only after all four tables committed, so the database is closed before the
			// flag is set and the next screen starts.
			db.close();
			// If a later table failed, earlier tables keep their committed rows, but the flag
			// stays false. The next launch therefore drops and refills all four tables.
			editor.putBoolean(update, true);
			// commit writes synchronously, so the flag is stored before the main activity is
			// started.
			editor.commit();
			Intent main = new Intent("android.intent.action.MAIN_ACTR");
			startActivity(main);

		} catch (JSONException e) {
			// The flag is not set here, so both Refresh and the next launch re-import from
			// scratch.
			db.close();
			dialog();
			Log.e("log_tag", "Error parsing data " + e.toString());
		}

	}

	/**
	 * Builds a one-button alert whose only action restarts the download task with this activity.
	 */
	public void dialog() { // shows a dialog that lets the user retry
		// the download when the received data
		// could not be parsed

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Internet connection error!");

		// set dialog button
		alertDialogBuilder.setCancelable(false).setPositiveButton("Refresh!",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, start the
						// download again
						DownloadDB ddb = new DownloadDB(LoadingScreen.this);
						// Each press creates and runs a new task. The ddb field keeps pointing at
						// the one from onCreate.
						ddb.execute();

					}
				});

		// The builder was made non-cancelable, so back presses and outside taps leave the dialog
		// open, and Refresh is the only way to dismiss it.
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, and that first call only clears the flag. Any
		// later resume, for example returning from the MAIN_ACTR activity, finishes this screen so
		// it does not show again.
		if (firstTimeOpened) {
			firstTimeOpened = false;
		} else {
			finish();
		}
		
		
	}

}
