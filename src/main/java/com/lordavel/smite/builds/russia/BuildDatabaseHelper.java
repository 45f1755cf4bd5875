/*
 * Keeps user-made builds in the app-private SQLite database "LocalDB". The constructor creates the
 * LOCALBUILDS table if it is absent, so save and delete work right after construction. Rows have
 * no explicit key; they are identified by SQLite's implicit rowid, which saveLocalBuild returns
 * and deleteLocalBuild takes. Builder opens the same database file.
 */
package com.lordavel.smite.builds.russia;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BuildDatabaseHelper {
	SQLiteDatabase db;
	Context context;
	public BuildDatabaseHelper(Context con){
		context = con;
		db = context.openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS `LOCALBUILDS` (" +
                   "`GOD_ID` int(11) NOT NULL, " +
                   "`NAME` varchar(50) NOT NULL, " +
                   "`ITEM1_ID` int(11) NOT NULL, " +
                   "`ITEM2_ID` int(11) NOT NULL, " +
                   "`ITEM3_ID` int(11) NOT NULL, " +
                   "`ITEM4_ID` int(11) NOT NULL, " +
                   "`ITEM5_ID` int(11) NOT NULL, " +
                   "`ITEM6_ID` int(11) NOT NULL, " +
                   "`AITEM1_ID` int(11) NOT NULL, " +
                   "`AITEM2_ID` int(11) NOT NULL, " +
                   "`COMMENT` text NOT NULL );");
	}
	/**
	 * i needs at least 8 ids: six items, then the two AITEM columns. A buildId of -1 means a new
	 * build. Any other value deletes that rowid first, so an edited build is saved under a new
	 * rowid, which is returned.
	 */
	public int saveLocalBuild(int godId, String buildName, String buildComment, int[] i, int buildId){
		if(buildId!=-1) deleteLocalBuild(buildId);
		long rowId;
		DatabaseUtils.InsertHelper iHelp;
		// InsertHelper resolves column indexes by name, so the bind order below does not depend on
		// the table's column order.
		iHelp = new DatabaseUtils.InsertHelper(db, "LOCALBUILDS");
		try{
			// endTransaction in the finally block rolls back unless setTransactionSuccessful was
			// reached, so a failed bind leaves no partial row.
			db.beginTransaction();
			iHelp.prepareForInsert();
			iHelp.bind(iHelp.getColumnIndex("GOD_ID"), godId);
			iHelp.bind(iHelp.getColumnIndex("NAME"), buildName);
			iHelp.bind(iHelp.getColumnIndex("ITEM1_ID"), i[0]);
			iHelp.bind(iHelp.getColumnIndex("ITEM2_ID"), i[1]);
			iHelp.bind(iHelp.getColumnIndex("ITEM3_ID"), i[2]);
			iHelp.bind(iHelp.getColumnIndex("ITEM4_ID"), i[3]);
			iHelp.bind(iHelp.getColumnIndex("ITEM5_ID"), i[4]);
			iHelp.bind(iHelp.getColumnIndex("ITEM6_ID"), i[5]);
			iHelp.bind(iHelp.getColumnIndex("AITEM1_ID"), i[6]);
			iHelp.bind(iHelp.getColumnIndex("AITEM2_ID"), i[7]);
			iHelp.bind(iHelp.getColumnIndex("COMMENT"), buildComment);
			// Returns the new rowid, or -1 if the insert failed.
			rowId = iHelp.execute();
			db.setTransactionSuccessful();
			Log.i("Saving build: ", "build saved!");
		} finally {
			db.endTransaction();
			iHelp.close();
		}
		// The long rowid is narrowed to int for callers.
		return (int) rowId;
	}
	public void deleteLocalBuild(int buildId){
		// The rowid is an int, so it is concatenated directly into the statement; an id with no
		// row deletes nothing.
		db.execSQL("DELETE FROM LOCALBUILDS WHERE rowid = "+buildId);
	}
}
