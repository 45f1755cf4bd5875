/*
 * Shows a title-less dialog describing one item, looked up by its ID in the ITEMS table of the
 * app-private LocalDB database. The constructor only stores the ID, an image resource and the
 * context, and all database work happens in onCreate. onCreate opens the database, reads the
 * matching row, fills the name, image, stats and effect views, then closes the cursor and database
 * before setting the content view. buildStatsString turns the current cursor row into multi-line
 * stats text and runs while that cursor is still open.
 */
package com.lordavel.smite.builds.russia;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemDialog extends Dialog {
	/**
	 * itemId selects the ITEMS row; itemResId goes straight to setImageResource, so it must be a
	 * valid drawable resource ID.
	 */
	int itemId, itemResId;
	Context context;
	/**
	 * Opened and closed inside onCreate, so after onCreate returns this field holds a closed
	 * database.
	 */
	SQLiteDatabase db;

	public ItemDialog(Context context, int itemId, int itemResId) {		
		super(context);
		
		this.context = context;
		this.itemId = itemId;
		this.itemResId = itemResId;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws;
        // this call has to stay ahead of the setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // MODE_PRIVATE keeps the database file private to this app; the ITEMS table must already
        // exist, since nothing here creates it.
        db = context.openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);
        
        View v = getLayoutInflater().inflate(R.layout.item_dialog, null);
        // Precondition: a row with this ID exists, because the reads below take whatever row
        // moveToFirst lands on.
        Cursor cursor = db.rawQuery("SELECT * FROM ITEMS WHERE ID = " + itemId, null); cursor.moveToFirst();
        
        // Column indexes are looked up by name, so the row must have NAME, EFFECT and every column
        // buildStatsString reads.
        TextView name = (TextView) v.findViewById(R.id.item_dialog_name); name.setText(cursor.getString(cursor.getColumnIndex("NAME")));
        ImageView image = (ImageView) v.findViewById(R.id.item_dialog_image); image.setImageResource(itemResId);
        // buildStatsString reads the same cursor row, so this call must stay ahead of cursor.close
        // two lines down.
        TextView stat = (TextView) v.findViewById(R.id.item_dialog_stats); stat.setText(buildStatsString(cursor));
        TextView effect = (TextView) v.findViewById(R.id.item_dialog_effect); effect.setText(cursor.getString(cursor.getColumnIndex("EFFECT")));
        // Every value has already been handed to the views as plain text, so the cursor and
        // database can be released before the dialog is shown.
        cursor.close();
        db.close();
        
        setContentView(v);
    }
	
	// Lists only the item's non-zero stats, one per line, followed by its cost
	public String buildStatsString(Cursor cursor)
	{
		String stats = "";
		
		if(cursor.getString(cursor.getColumnIndex("TYPE")).equals("active"))
		{
			stats += cursor.getString(cursor.getColumnIndex("SHORT")) + "\n";
		}
		// Each stat below follows one pattern: a fixed label, the integer value and a line break,
		// with a percent sign added for ATTS, CRIT, PL, APL, MS and CDR. Only a stored 0 drops the
		// line, so negative values still print. Example: HP 200, ATTS 10, all others 0 and COST
		// 2500 give three lines: label: 200, label: 10%, label: 2500.
		if(cursor.getInt(cursor.getColumnIndex("HP")) != 0)
		{
			stats += "\u0417\u0434\u043e\u0440\u043e\u0432\u044c\u0435: " + cursor.getInt(cursor.getColumnIndex("HP")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("MP")) != 0)
		{
			stats += "\u041c\u0430\u043d\u0430: " + cursor.getInt(cursor.getColumnIndex("MP")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("AD")) != 0)
		{
			stats += "\u0423\u0440\u043e\u043d \u043e\u0442 \u0430\u0442\u0430\u043a: " + cursor.getInt(cursor.getColumnIndex("AD")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("ATTS")) != 0)
		{
			stats += "\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c \u0430\u0442\u0430\u043a\u0438: " + cursor.getInt(cursor.getColumnIndex("ATTS")) + "%\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("CRIT")) != 0)
		{
			stats += "\u0428\u0430\u043d\u0441 \u043a\u0440\u0438\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0433\u043e \u0443\u0434\u0430\u0440\u0430: " + cursor.getInt(cursor.getColumnIndex("CRIT")) + "%\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("PL")) != 0)
		{
			stats += "\u0424\u0438\u0437\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0432\u0430\u043c\u043f\u0438\u0440\u0438\u0437\u043c: " + cursor.getInt(cursor.getColumnIndex("PL")) + "%\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("PPEN")) != 0)
		{
			stats += "\u0424\u0438\u0437\u0438\u0447\u0435\u0441\u043a\u043e\u0435 \u043f\u0440\u043e\u0431\u0438\u0432\u0430\u043d\u0438\u0435: " + cursor.getInt(cursor.getColumnIndex("PPEN")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("AP")) != 0)
		{
			stats += "\u0423\u0440\u043e\u043d \u043e\u0442 \u0441\u043f\u043e\u0441\u043e\u0431\u043d\u043e\u0441\u0442\u0435\u0439: " + cursor.getInt(cursor.getColumnIndex("AP")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("MP5")) != 0)
		{
			stats += "\u041c\u0430\u043d\u0430/5\u0441\u0435\u043a\u0443\u043d\u0434: " + cursor.getInt(cursor.getColumnIndex("MP5")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("APL")) != 0)
		{
			stats += "\u041c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0412\u0430\u043c\u043f\u0438\u0440\u0438\u0437\u043c: " + cursor.getInt(cursor.getColumnIndex("APL")) + "%\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("APPEN")) != 0)
		{
			stats += "\u041c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u043e\u0435 \u041f\u0440\u043e\u0431\u0438\u0432\u0430\u043d\u0438\u0435: " + cursor.getInt(cursor.getColumnIndex("APPEN")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("PPROT")) != 0)
		{
			stats += "\u0424\u0438\u0437\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u0437\u0430\u0449\u0438\u0442\u0430: " + cursor.getInt(cursor.getColumnIndex("PPROT")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("MPROT")) != 0)
		{
			stats += "\u041c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u0437\u0430\u0449\u0438\u0442\u0430: " + cursor.getInt(cursor.getColumnIndex("MPROT")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("HP5")) != 0)
		{
			stats += "\u0417\u0434\u043e\u0440\u043e\u0432\u044c\u0435/5\u0441\u0435\u043a\u0443\u043d\u0434: " + cursor.getInt(cursor.getColumnIndex("HP5")) + "\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("MS")) != 0)
		{
			stats += "\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c \u043f\u0435\u0440\u0435\u0434\u0432\u0438\u0436\u0435\u043d\u0438\u044f: " + cursor.getInt(cursor.getColumnIndex("MS")) + "%\n";
		}
		if(cursor.getInt(cursor.getColumnIndex("CDR")) != 0)
		{
			stats += "\u0421\u043d\u0438\u0436\u0435\u043d\u0438\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u0440\u044f\u0434\u043a\u0438: " + cursor.getInt(cursor.getColumnIndex("CDR")) + "%\n";
		}
		// The cost line is appended unconditionally and without a trailing newline, so the text
		// never ends in an empty line.
		stats += "\u0426\u0435\u043d\u0430: " + cursor.getInt(cursor.getColumnIndex("COST"));
		
		return stats;
	}
}
