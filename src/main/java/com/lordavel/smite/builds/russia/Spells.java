/*
 * Displays one ability of one god from the GODS table in the local SQLite database "LocalDB". The
 * int array extra "spell" picks it: index 0 is the row id and index 1 is the ability slot.
 * setThing runs on creation and again from onNewIntent, so a new intent sent to a running instance
 * replaces the shown ability. Slot 0 is labelled as the passive, slot 4 as the ultimate, and other
 * slots by their number.
 */
package com.lordavel.smite.builds.russia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class Spells extends Activity{
	TextView spellname;
	TextView spelltext;
	SQLiteDatabase db;
	TextView passive;
	/**
	 * Starts as {0, 0} and keeps its last value when an intent carries no extras.
	 */
	int extra[] = new int[2];
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spell);
	    spellname=(TextView) findViewById(R.id.spellname);
		spelltext=(TextView) findViewById(R.id.spell_text);
		passive=(TextView) findViewById(R.id.passive);
		spellname.setTextColor(Color.WHITE);
		spelltext.setTextColor(Color.WHITE);
		passive.setTextColor(Color.WHITE);
	    db =openOrCreateDatabase("LocalDB", MODE_PRIVATE, null);
	    setThing(getIntent());
    }
	
	/*
	 * Catching input
	 */
    @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      setThing(intent);   
  }

	public void setThing(Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (extras != null) 
	    {
			 extra = extras.getIntArray( "spell");
	    }
	    // Picks the columns from the slot: slot 2 reads the name from S2 and the text from S2_T.
	    Cursor k = db.rawQuery("SELECT * FROM GODS WHERE rowid = " + extra[0], null);
	    k.moveToFirst();
		// Hands the cursor to the activity, which manages its lifecycle.
		startManagingCursor(k);
		spellname.setText(k.getString(k.getColumnIndex("S"+extra[1])));
		spelltext.setText(k.getString(k.getColumnIndex("S"+extra[1]+"_T")));
		if (extra[1] == 0)
		{
			passive.setText("Пассивка");
		}
		else
		{
			if (extra[1] == 4)
			{
				passive.setText("Клавиша 4 (Ульта)");
			}
			else
			{
				passive.setText("Клавиша " + extra[1]);
			}
		}
	}
    @Override
    protected void onDestroy() 
    {
    	// Closes the database opened in onCreate before the activity is torn down.
    	db.close();
    	super.onDestroy();
    }
    
    /**
     * Empty override, so pressing Back does not finish this activity.
     */
    @Override
  public void onBackPressed() {         
  }
}
