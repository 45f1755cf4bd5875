/*
 * Runs the build-editor screen. The user picks a god from an image grid, then fills six passive
 * and two active item slots from item lists read from the local SQLite database "LocalDB". The
 * finished build can be saved, reloaded, reset, checked for stats or published. The selected god's
 * rowid (Id), the eight-entry item array and buildId are shared state that the dialogs read and
 * write. Creating the view opens the database and shows the god grid at once. Item picks must pass
 * duplicate and exclusive-group checks before setItem stores them, and loading a saved build sets
 * buildId before setItems fills the slots.
 */
package com.lordavel.smite.builds.russia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RealBuilder extends SherlockFragment {

    private Button showMyBuilds;
    Dialog god_dialog, item_dialog;
    ImageButton select_god;
    Button saveMyBuild;
    private Button comBuilds;
    private Button calcStats;
    private ImageButton reset;
    SQLiteDatabase db;
    /**
     * GODS rowid of the selected god, or -1 until one is picked in the grid. It feeds the image
     * lookup, the My builds query, saving, stats and the community screens.
     */
    Integer Id = -1;
    private Dialog buildMade;
    EditText buildName, buildDescript;
    ImageButton[] passive, active;
    private Dialog builds_dialog;
    /**
     * LOCALBUILDS rowid of the build loaded from My builds or last saved, or -1 when the build is
     * not yet tied to a saved row.
     */
    int buildId = -1;
    /**
     * Item IDs of the current build: indices 0-5 are the passive slots and 6-7 the active slots,
     * so active slot 1 lives at item[7]. A value of 0 means an empty slot, and the duplicate
     * checks skip such slots.
     */
    int[] item = new int[8];
    BuildDatabaseHelper buildDataHelper;
    Context context;
    View view;
    private Dialog comming;
    private RelativeLayout hiddenRel;
    private RelativeLayout hiddenRel1;
    /**
     * Maps each position in the open item list to that item's ITEMS.ID. It is rebuilt every time
     * callItemSelectDialog runs, and the click listener reads it when the user taps.
     */
    int[] posMap;
    /**
     * Stats text for each position in the open item list, built by buildStatsString in the same
     * order as posMap.
     */
    String[] statsMap;
    private SharedPreferences data;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);

        // The hosting activity is kept as the context and later cast to Activity for window
        // metrics, cursor management and focus.
        context = this.getActivity();
        view = inflater.inflate(R.layout.activity_builder, container, false);
        getViewsFromLayout();
        // The database must be open before CallGodSelectDialog below, because that method queries
        // GODS straight away.
        db = context.openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);
        buildDataHelper = new BuildDatabaseHelper(context);
        // The god picker shows as soon as the view is created, so the builder panels stay hidden
        // until a god is chosen.
        CallGodSelectDialog();
        return view;
    }

    /**
     * Builds and shows a new dialog each time it is called, with gods laid out in rows of
     * equal-weight cells. Each cell holds a 128x128 image button above the god's name.
     */
    public void CallGodSelectDialog(){
        god_dialog = new Dialog(context);
        god_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        god_dialog.setContentView(R.layout.god_dialog);
        LinearLayout layout = (LinearLayout) god_dialog.findViewById(R.id.linear_god);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width_display = displaymetrics.widthPixels;
        ArrayList<String> godImg, godName;
        godImg = new ArrayList<String>();
        godName = new ArrayList<String>();
        ArrayList<Integer> godId =  new ArrayList<Integer>();
        // Gods come back sorted by name, and grid position pos indexes the three parallel lists
        // filled below.
        Cursor cursor =  db.rawQuery("SELECT rowid, NAME, RESIMG FROM GODS ORDER BY NAME ASC", null);
        ((Activity)context).startManagingCursor(cursor);
        int num_gods = cursor.getCount();
        // Each cell is budgeted as 128 px of image plus 12 px of padding across 90% of the screen
        // width. For example, 720 px gives floor(648/140) = 4 per row with 6 dp text, while 1080
        // px gives 6, which is capped to 5 with the text dropped to 3 dp.
        int num_per_row = (int) Math.floor(width_display*0.90/(128+12));
        float dp =6f;
        if(num_per_row>5){
            num_per_row = 5;
            dp = 3f;
        }
        // Rounds up so a partial last row still gets a layout, e.g. 23 gods at 5 per row gives
        // ceil(4.6) = 5 rows.
        int num_rows =(int) Math.ceil((double)num_gods/(double) num_per_row);
        float fpixels = displaymetrics.density * dp;
        // Converts the dp size to whole pixels, rounded to nearest: density 2.0 with 6 dp gives 12
        // + 0.5, which truncates to 12 px.
        final int font =  (int) (fpixels + 0.5f);
        LinearLayout layout_hor[] = new LinearLayout[num_rows];
        LinearLayout layout_ver[] = new LinearLayout[num_gods];
        cursor.moveToFirst();
        do{
            godId.add(cursor.getInt(cursor.getColumnIndex("rowid")));
            godName.add(cursor.getString(cursor.getColumnIndex("NAME")));
            godImg.add(cursor.getString(cursor.getColumnIndex("RESIMG")));
        }while(cursor.moveToNext());
        final TextView god_name_display[] = new TextView[godName.size()];
        final ImageButton god_img[] = new ImageButton[godName.size()];
        // Walks the grid row by row, and cell (i, j) maps to god index i*num_per_row + j.
        for(int i = 0; i<num_rows; i++){
            layout_hor[i] = new LinearLayout(context);
            layout_hor[i].setOrientation(LinearLayout.HORIZONTAL);
            for(int j=0; j<num_per_row; j++){
                if(i*(num_per_row)+j<num_gods){
                    final int pos = i*num_per_row+j;
                    layout_ver[pos] = new LinearLayout(context);
                    layout_ver[pos].setOrientation(LinearLayout.VERTICAL);
                    god_img[pos] = new ImageButton(context);
                    // Resolves the RESIMG text as a drawable name in this package. A result of 0
                    // means no such drawable, and then no cell is added for that god, so the row
                    // has one fewer cell.
                    final int id = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/" + godImg.get(pos), null, null);
                    if(id != 0){
                        Bitmap original = BitmapFactory.decodeResource(getResources(), id);
                        // Every portrait is scaled to 128x128 so it matches the 128 px used in the
                        // per-row calculation.
                        Bitmap scaled = Bitmap.createScaledBitmap(original, 128, 128, false);
                        Drawable myDrawable = new BitmapDrawable(getResources(), scaled);
                        god_img[pos].setImageDrawable(myDrawable);
                        god_img[pos].setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                god_dialog.dismiss();
                                // pos is final and captured per cell, so each button keeps its own
                                // index into godId.
                                Id = godId.get(pos);
                                showGodInfo();
                                hiddenRel.setVisibility(View.VISIBLE);
                                hiddenRel1.setVisibility(View.VISIBLE);
                                // Switching god clears all slots, the text fields and buildId, so
                                // items and a saved row from the previous god are not carried
                                // over.
                                resetBuilder();
                            }
                        });
                        god_name_display[pos] = new TextView(context);
                        god_name_display[pos].setText(godName.get(pos));
                        god_name_display[pos].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                        god_name_display[pos].setTextSize(TypedValue.COMPLEX_UNIT_PX, font);
                        layout_ver[pos].addView(god_img[pos]);
                        layout_ver[pos].addView(god_name_display[pos]);
                        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
                        layout_hor[i].addView(layout_ver[pos], param);
                    }
                }else{
                    // Fills the rest of the last row with invisible cells of the same size, so its
                    // real cells get the same weight and width as in full rows.
                    LinearLayout layout_ver_dummy = new LinearLayout(context);
                    layout_ver_dummy.setOrientation(LinearLayout.VERTICAL);
                    final ImageButton god_img_dummy = new ImageButton(context);
                    final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                    final Bitmap bitmap = Bitmap.createBitmap(128, 128, conf);//Empty placeholder that keeps the row aligned
                    final Drawable myDrawable = new BitmapDrawable(getResources(), bitmap);
                    god_img_dummy.setImageDrawable(myDrawable);
                    layout_ver_dummy.addView(god_img_dummy);
                    layout_ver_dummy.setVisibility(View.INVISIBLE);
                    LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
                    layout_hor[i].addView(layout_ver_dummy, param);
                }
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.setMargins(0,0,0,5);
            layout.addView(layout_hor[i], param);
        }
        god_dialog.show();
    }

    /**
     * Loads the selected god's RESIMG and shows that drawable on the select button. It relies on
     * Id already being set to an existing GODS rowid.
     */
    protected void showGodInfo() {
        Cursor cursor =  db.rawQuery("SELECT * FROM GODS WHERE rowid = " + Id, null);
        ((Activity)context).startManagingCursor(cursor);
        cursor.moveToFirst();
        int id = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/" + (cursor.getString(cursor.getColumnIndex("RESIMG"))), null, null);
        select_god.setImageResource(id);
    }

    /**
     * Shows a list of items of one type: passive when pas_act is true, active otherwise. index is
     * the slot within that type, and a click validates the chosen item against the rest of the
     * build before storing it.
     */
    public void callItemSelectDialog(final Boolean pas_act, final int index){
        item_dialog = new Dialog(context);
        item_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        item_dialog.setContentView(R.layout.activity_items);
        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

        Spinner item_spinner = (Spinner)item_dialog.findViewById(R.id.itemsspinner);
        // Both spinners in this shared layout are hidden, so this dialog shows only the item list.
        item_spinner.setVisibility(View.GONE);
        Spinner stats_spinner = (Spinner)item_dialog.findViewById(R.id.statsspinner);
        stats_spinner.setVisibility(View.GONE);
        Cursor cursor;
        if(pas_act){
            cursor = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'passive' ORDER BY NAME ASC", null);
        }else{
            cursor = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE TYPE = 'active' ORDER BY NAME ASC", null);
        }
        // Sized from the cursor count so that list position i lines up with posMap[i] and
        // statsMap[i].
        posMap = new int[cursor.getCount()];
        statsMap = new String[cursor.getCount()];
        cursor.moveToFirst();
        int imgId;
        ArrayList<Item> itemList= new ArrayList<Item>();
        for(int i = 0; i<cursor.getCount(); i++){

            // Stores the ITEMS.ID column rather than rowid, because slots, SAME_ITEMS links and
            // saved builds all refer to items by ID.
            posMap[i] = cursor.getInt(cursor.getColumnIndex("ID"));
            statsMap[i] = buildStatsString(cursor);
            HashMap<String, String> hm = new HashMap<String,String>();
            imgId = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/"+cursor.getString(cursor.getColumnIndex("RESIMG")), null,null);
            hm.put("txt", cursor.getString(cursor.getColumnIndex("NAME")));
            hm.put("img", Integer.toString(imgId));
            hm.put("stats_descript", statsMap[i]);
            aList.add(hm);
            itemList.add(new Item(cursor.getString(cursor.getColumnIndex("NAME")),imgId,statsMap[i]));
            cursor.moveToNext();
        }
        cursor.close();

        ItemAdapter adapter = new ItemAdapter(context,R.layout.item,
                itemList);
        ListView listView = (ListView) item_dialog.findViewById(R.id.itemslist);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                Cursor cursor = db.rawQuery("SELECT SAME_ITEMS, ID FROM ITEMS WHERE ID = " + posMap[position], null);
                cursor.moveToFirst();
                Cursor cursor_prime;
                Boolean inside=false, actTeleport = false, itemBoots = false;
                // Compares the candidate with every other filled slot. Any of three conflicts
                // rejects it: the same item ID, its SAME_ITEMS naming the slot's item, or both
                // items having SAME_ITEMS -1 (boots group) or both -2 (teleport group).
                for(int i=0; i<item.length; i++){
                    int normIndex;
                    if(pas_act){
                        normIndex = index;
                    }else{
                        // Active slots are stored at offset 6, so the slot being replaced is
                        // skipped and re-picking the item already in it is allowed.
                        normIndex = index+6;
                    }
                    if(item[i] != 0&&i!=normIndex){
                        // An exact match ends the click at once with a toast, and the dialog stays
                        // open.
                        if( item[i] == posMap[position]){
                            Toast.makeText(context, "Вы не можете выбрать этот предмет, потому что он уже содержится в билде!", Toast.LENGTH_LONG).show();
                            cursor.close();
                            return;
                        }
                        cursor_prime = db.rawQuery("SELECT ID, SAME_ITEMS FROM ITEMS WHERE ID = " + item[i], null);
                        cursor_prime.moveToFirst();
                        // For example, if the candidate's SAME_ITEMS is 42 and slot 3 holds item
                        // 42, the first test matches. If both SAME_ITEMS values are -1, the second
                        // test matches and itemBoots is set.
                        if(item[i] == cursor.getInt(cursor.getColumnIndex("SAME_ITEMS")) ||
                                (cursor.getInt(cursor.getColumnIndex("SAME_ITEMS"))==-1&&cursor_prime.getInt(cursor_prime.getColumnIndex("SAME_ITEMS"))==-1)||
                                (cursor.getInt(cursor.getColumnIndex("SAME_ITEMS"))==-2&&cursor_prime.getInt(cursor_prime.getColumnIndex("SAME_ITEMS"))==-2)){
                            if(cursor_prime.getInt(cursor_prime.getColumnIndex("SAME_ITEMS"))==-1){
                                itemBoots = true;
                            }
                            if(cursor_prime.getInt(cursor_prime.getColumnIndex("SAME_ITEMS"))==-2){
                                actTeleport = true;
                            }
                            inside = true;
                            cursor_prime.close();
                            // The first conflict stops the scan, so the flags describe only that
                            // slot.
                            break;
                        }
                        cursor_prime.close();
                    }
                }
                if(!inside) {
                    cursor.close();
                    // No conflict, so the item is stored and shown, and the dialog closes.
                    setItem(posMap[position], index, pas_act);
                    item_dialog.dismiss();
                }else{
                    Cursor picked = cursor;
                    // Looks up the item named by the candidate's SAME_ITEMS. Exactly one row means
                    // a specific linked item, which the message names. The negative group codes
                    // match no ID, so they fall through to the boots or teleport messages.
                    cursor = db.rawQuery("SELECT NAME, ID FROM ITEMS WHERE ID = " + cursor.getInt(cursor.getColumnIndex("SAME_ITEMS")), null);
                    picked.close();
                    if(cursor.getCount()==1){
                        cursor.moveToFirst();
                        Toast.makeText(context, "Вы не можете выбрать этот предмет, потому что билд уже содержит "+cursor.getString(cursor.getColumnIndex("NAME"))+"!",
                                Toast.LENGTH_LONG).show();
                    }else if(itemBoots){
                        Toast.makeText(context, "Вы не можете выбрать этот предмет, потому что билд уже содержит ботинки!",
                                Toast.LENGTH_LONG).show();
                    }else if(actTeleport){
                        Toast.makeText(context, "Вы не можете выбрать этот предмет, потому что билд уже содержит один из видов Телепорта!",
                                Toast.LENGTH_LONG).show();
                    }
                    cursor.close();
                }
            }});
        item_dialog.show();
    }

    /**
     * Resolves the item's drawable, puts it on the slot button and records the ID in item. Active
     * slot index is offset by 6, e.g. active index 1 goes to item[7].
     */
    public void setItem(int itemId, int index, boolean pas_act){
        Cursor cursor = db.rawQuery("SELECT rowid, * FROM ITEMS WHERE ID = " + itemId, null);
        cursor.moveToFirst();
        int imgId = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/"+cursor.getString(cursor.getColumnIndex("RESIMG")), null,null);
        cursor.close();
        if(pas_act){
            passive[index].setImageResource(imgId);
            item[index] = itemId;
        }else{
            active[index].setImageResource(imgId);
            item[index+6] = itemId;
        }
    }

    /**
     * Looks up every view and wires its click handler. It runs once from onCreateView, before the
     * database is opened, so no handler may run a query here.
     */
    private void getViewsFromLayout(){
        select_god = (ImageButton)view.findViewById(R.id.select_god);
        select_god.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                CallGodSelectDialog();
            }
        });
        hiddenRel = (RelativeLayout)view.findViewById(R.id.builder_rel);
        // The builder panels stay hidden until a god is chosen in the grid.
        hiddenRel.setVisibility(View.INVISIBLE);
        hiddenRel1 = (RelativeLayout)view.findViewById(R.id.builder_rel1);
        hiddenRel1.setVisibility(View.GONE);
        passive = new ImageButton[6];
        active = new ImageButton[2];
        passive[0] = (ImageButton)view.findViewById(R.id.item1);
        passive[1] = (ImageButton)view.findViewById(R.id.item2);
        passive[2] = (ImageButton)view.findViewById(R.id.item3);
        passive[3] = (ImageButton)view.findViewById(R.id.item4);
        passive[4] = (ImageButton)view.findViewById(R.id.item5);
        passive[5] = (ImageButton)view.findViewById(R.id.item6);
        active[0] = (ImageButton)view.findViewById(R.id.trinket1);
        active[1] = (ImageButton)view.findViewById(R.id.trinket2);
        // index is copied into a final local so each slot's listener opens the picker for its own
        // position.
        for(int i = 0; i<passive.length; i++){
            final int index = i;
            passive[i].setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    callItemSelectDialog(true, index);
                }
            });
        }
        for(int i = 0; i<2; i++){
            final int index = i;
            active[i].setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    callItemSelectDialog(false, index);
                }
            });
        }

        showMyBuilds = (Button)view.findViewById(R.id.my_builds);
        showMyBuilds.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showMyBuildsDialog();
            }
        });

        saveMyBuild = (Button)view.findViewById(R.id.saveMyBuild);
        saveMyBuild.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                saveMyBuild.setText("Update build");
                // Passes buildId: -1 after a reset, else the rowid of the build picked in My builds
                // or last saved, which the save replaces; the new rowid is kept for the next save.
                buildId = buildDataHelper.saveLocalBuild(Id, buildName.getText().toString(), buildDescript.getText().toString(), item, buildId);
                showBuildCreatedDialog();
            }
        });
        buildName = (EditText)view.findViewById(R.id.buildName);
        buildDescript = (EditText)view.findViewById(R.id.buildDescript);

        reset = (ImageButton)view.findViewById(R.id.reset_builder);
        reset.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                resetBuilder();
            }
        });
        calcStats = (Button)view.findViewById(R.id.stats_builder);
        calcStats.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The stats dialog gets the selected god and the current item array.
                CalculateStats calc = new CalculateStats(context,Id, item);
                calc.show();
            }
        });
        comBuilds = (Button)view.findViewById(R.id.builder_com_builds);
        comBuilds.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(context, CommunityBuildsActivity.class);
                // Passes the selected god so the community screen can work with that god's builds.
                intent.putExtra("godId", Id);
                context.startActivity(intent);
            }
        });

        Button saveComBuilds = (Button)view.findViewById(R.id.publishComBuild);
        saveComBuilds.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                data = context.getSharedPreferences("UserID", Context.MODE_PRIVATE);
                // -1 is the default when no UserID has been stored, and then a registration dialog
                // opens instead of publishing.
                if(data.getInt("UserID", -1) == -1){
                    RegisterUser userDialog = new RegisterUser(context);
                    userDialog.show();
                }else{
                    // Hands over the god, the current items and the text of both fields.
                    new PublishToCommunityBuild(context, Id,  item, buildName.getText().toString(), buildDescript.getText().toString());
                }
            }
        });
    }

    /**
     * Shows a plain dialog whose only content is the buildersoon drawable used as a background.
     */
    public void commingSoon(){
        comming = new Dialog(context);
        comming.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout main = new LinearLayout(context);
        main.setBackgroundResource(R.drawable.buildersoon);
        comming.setContentView(main);
        comming.show();
    }
    /**
     * Returns the builder to an empty build: placeholder images, cleared text, all slots set to 0
     * and buildId -1. The next save then passes -1 instead of a previous rowid.
     */
    public void resetBuilder(){
        buildId = -1;
        int[] imgIdItem = new int[8];
        for(int j = 1; j<=8; j++){//We put images on our item boxes
            // Indices 6 and 7 are the two active slots and get the trinket placeholder, while the
            // first six get the item placeholder.
            if(j>6){
                imgIdItem[j-1] = R.drawable.trinket;
            }else{
                imgIdItem[j-1] =  R.drawable.item;
            }
        }
        for(int i=0; i<6; i++){
            passive[i].setImageResource(imgIdItem[i]);
        }
        for(int i=0; i<2; i++){
            active[i].setImageResource(imgIdItem[i+6]);
        }

        buildName.setText(null);
        buildDescript.setText(null);
        saveMyBuild.setText("Сохранить в мои билды");
        for(int i = 0; i<8; i++){
            item[i] = 0;
        }
    }

    /**
     * Loads a saved build into the builder. itemIds must hold 8 entries in slot order, and buildId
     * must already point at the LOCALBUILDS row, because the name and comment are read from that
     * row.
     */
    public void setItems(int[] itemIds) {
        Cursor cursor_prime;
        int[] imgIdItem = new int[8];
        for(int j = 1; j<=8; j++){//We put images on our item boxes
            // Copies each ID into the shared item array, so later picks, saves and stats use the
            // loaded build.
            item[j-1] = itemIds[j-1];
            if(j<7){
                cursor_prime = db.rawQuery("SELECT ID, RESIMG FROM ITEMS WHERE ID = " +itemIds[j-1], null);
            }else{
                cursor_prime = db.rawQuery("SELECT ID, RESIMG FROM ITEMS WHERE ID = " +itemIds[j-1], null);
            }
            cursor_prime.moveToFirst();
            // An ID with no matching ITEMS row, such as 0 for an empty slot, falls back to the
            // placeholder image for that slot type.
            if(cursor_prime.getCount()==1){
                imgIdItem[j-1] = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/" + cursor_prime.getString(cursor_prime.getColumnIndex("RESIMG")), null,null);
            }else{
                if(j>6){
                    imgIdItem[j-1] = R.drawable.trinket;
                }else{
                    imgIdItem[j-1] =  R.drawable.item;
                }
            }
            cursor_prime.close();
        }
        for(int i=0; i<6; i++){
            passive[i].setImageResource(imgIdItem[i]);
        }
        for(int i=0; i<2; i++){
            active[i].setImageResource(imgIdItem[i+6]);
        }

        saveMyBuild.setText("Обновить билд");
        // Reads the name and comment of the row chosen in My builds and fills the text fields.
        Cursor cursor =  db.rawQuery("SELECT rowid, * FROM LOCALBUILDS WHERE rowid = " + buildId, null);
        cursor.moveToFirst();
        buildName.setText(cursor.getString(cursor.getColumnIndex("NAME")));
        buildDescript.setText(cursor.getString(cursor.getColumnIndex("COMMENT")));
        cursor.close();
    }
    /**
     * Shows a confirmation dialog with a check mark and a message, and hides the soft keyboard
     * that was open for the text fields.
     */
    public void showBuildCreatedDialog(){
        buildMade = new Dialog(context);
        buildMade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(20,20,20,20);
        ImageView checked = new ImageView(context);
        checked.setImageResource(R.drawable.checkmark_scaled);
        main.addView(checked, params);
        TextView message = new TextView(context);
        message.setText("Билд успешно сохранён в Мои билды!");
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  20f);
        main.addView(message, params);
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The token comes from the view that has focus in the activity, which is usually one of
        // the build text fields just edited.
        inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        buildMade.setContentView(main);
        buildMade.show();
    }

    /**
     * Lists the saved builds for the selected god with their eight item images. Tapping a row
     * loads it into the builder, and when there are no rows a toast is shown instead.
     */
    public void showMyBuildsDialog() {
        builds_dialog = new Dialog(context);
        builds_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builds_dialog.setContentView(R.layout.recbuilds_dialog);
        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
        Cursor cursor = db.rawQuery("SELECT rowid, * FROM LOCALBUILDS WHERE GOD_ID = " + Id, null);
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            int[] imgIdItem = new int[8];
            // itemIds and rowIdBuild are filled in cursor order, which is also the order of aList,
            // so a tapped list position indexes both directly.
            final int[][] itemIds = new int[cursor.getCount()][8];
            final int[] rowIdBuild = new int[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {//We fill in our hashMap with all our builds
                rowIdBuild[i] = cursor.getInt(cursor.getColumnIndex("rowid"));
                HashMap<String, String> hm = new HashMap<String, String>();
                Cursor cursor_prime;
                // Slots 1-6 read columns ITEM1_ID to ITEM6_ID, and slots 7-8 read AITEM1_ID and
                // AITEM2_ID, since j-6 gives 1 or 2.
                for (int j = 1; j <= 8; j++) {//We put images on our item boxes
                    if (j < 7) {
                        cursor_prime = db.rawQuery("SELECT ID, RESIMG FROM ITEMS WHERE ID = " + cursor.getInt(cursor.getColumnIndex("ITEM" + j + "_ID")), null);
                        itemIds[i][j - 1] = cursor.getInt(cursor.getColumnIndex("ITEM" + j + "_ID"));
                    } else {
                        cursor_prime = db.rawQuery("SELECT ID, RESIMG FROM ITEMS WHERE ID = " + cursor.getInt(cursor.getColumnIndex("AITEM" + (j - 6) + "_ID")), null);
                        itemIds[i][j - 1] = cursor.getInt(cursor.getColumnIndex("AITEM" + (j - 6) + "_ID"));
                    }
                    cursor_prime.moveToFirst();
                    // Items with no matching ITEMS row show the placeholder for their slot type,
                    // the same as in setItems.
                    if (cursor_prime.getCount() == 1) {
                        imgIdItem[j - 1] = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/" + cursor_prime.getString(cursor_prime.getColumnIndex("RESIMG")), null, null);
                    } else {
                        if (j > 6) {
                            imgIdItem[j - 1] = R.drawable.trinket;
                        } else {
                            imgIdItem[j - 1] = R.drawable.item;
                        }
                    }
                    cursor_prime.close();
                }
                hm.put("name", cursor.getString(cursor.getColumnIndex("NAME")));
                // The build's rowid is stored in each row map with the key "buildId", which is not
                // in the from list.
                hm.put("buildId", Integer.toString(rowIdBuild[i]));
                for (int j = 1; j <= 8; j++) {
                    hm.put("item" + j, Integer.toString(imgIdItem[j - 1]));
                }
                aList.add(hm);
                cursor.moveToNext();
            }
            // The nine keys map one to one onto the nine views in to: the name, six passive images
            // and two active images.
            String[] from = {"name", "item1", "item2", "item3", "item4", "item5", "item6", "item7", "item8"};//Building our list
            int[] to = {R.id.mybuilds_name, R.id.mybuilds_item1, R.id.mybuilds_item2, R.id.mybuilds_item3, R.id.mybuilds_item4, R.id.mybuilds_item5, R.id.mybuilds_item6, R.id.mybuilds_active1, R.id.mybuilds_active2};
            ListView listView = (ListView) builds_dialog.findViewById(R.id.recbuildslist);
            MyListAdapter mL = new MyListAdapter(context, aList, from, to, buildDataHelper);
            listView.setAdapter(mL);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("Selected: ", "" + rowIdBuild[position]);
                    // buildId must be set before setItems, which reads this row's name and
                    // comment, and a later save then replaces this row.
                    buildId = rowIdBuild[position];
                    setItems(itemIds[position]);
                    builds_dialog.dismiss();

                }
            });
            builds_dialog.show();
        } else {
            Toast.makeText(context, "У вас не сохранённых билдов для этого Бога!", Toast.LENGTH_LONG).show();
        }
        cursor.close();
    }


    /**
     * Builds the multi-line description shown under each item. Active items start with their SHORT
     * text, then each non-zero stat gets a line, and the cost always comes last. For example, HP
     * 200, MP5 10 and cost 1500 give three lines.
     */
    public String buildStatsString(Cursor cursor){
        String stats = "";
        if(cursor.getString(cursor.getColumnIndex("TYPE")).equals("active")){
            stats+=cursor.getString(cursor.getColumnIndex("SHORT"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("HP"))!=0){
            stats+="Здоровье: "+cursor.getInt(cursor.getColumnIndex("HP"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("MP"))!=0){
            stats+="Мана: "+cursor.getInt(cursor.getColumnIndex("MP"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("AD"))!=0){
            stats+="Урон от атак: "+cursor.getInt(cursor.getColumnIndex("AD"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("ATTS"))!=0){
            // Attack speed, crit, both lifesteal stats, movement speed and cooldown are shown with
            // a percent sign, and the other stats as plain numbers.
            stats+="Скорость атаки: "+cursor.getInt(cursor.getColumnIndex("ATTS"))+"%\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("CRIT"))!=0){
            stats+="Шанс критического удара: "+cursor.getInt(cursor.getColumnIndex("CRIT"))+"%\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("PL"))!=0){
            stats+="Физический вампиризм: "+cursor.getInt(cursor.getColumnIndex("PL"))+"%\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("PPEN"))!=0){
            stats+="Физическое пробивание: "+cursor.getInt(cursor.getColumnIndex("PPEN"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("AP"))!=0){
            stats+="Урон от способностей: "+cursor.getInt(cursor.getColumnIndex("AP"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("MP5"))!=0){
            stats+="Мана/5секунд: "+cursor.getInt(cursor.getColumnIndex("MP5"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("APL"))!=0){
            stats+="Магический Вампиризм: "+cursor.getInt(cursor.getColumnIndex("APL"))+"%\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("APPEN"))!=0){
            stats+="Магическое Пробивание: "+cursor.getInt(cursor.getColumnIndex("APPEN"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("PPROT"))!=0){
            stats+="Физическая защита: "+cursor.getInt(cursor.getColumnIndex("PPROT"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("MPROT"))!=0){
            stats+="Магическая защита: "+cursor.getInt(cursor.getColumnIndex("MPROT"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("HP5"))!=0){
            stats+="Здоровье/5секунд: "+cursor.getInt(cursor.getColumnIndex("HP5"))+"\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("MS"))!=0){
            stats+="Скорость передвижения: "+cursor.getInt(cursor.getColumnIndex("MS"))+"%\n";
        }
        if(cursor.getInt(cursor.getColumnIndex("CDR"))!=0){
            stats+="Снижение перезарядки: "+cursor.getInt(cursor.getColumnIndex("CDR"))+"%\n";
        }

        // Cost is added even when it is 0, so every description ends with a price line.
        stats += "Цена: " +cursor.getInt(cursor.getColumnIndex("COST"))+" ...";
        return stats;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each resume moves focus to the root builder_main view, so focus does not stay on either
        // text field.
        view.findViewById(R.id.builder_main).requestFocus();
    }

}
