/*
 * Feeds a list view whose first row is a strip of free gods and whose later rows are news entries
 * from a list of maps. Row 0 looks up each jsoup element's text, upper-cased, in the GODS table of
 * the database opened in the constructor, and adds a clickable image for each match. A click hands
 * that god's rowid to the hosting activity. Other rows show the entry at position minus one, with
 * its picture loaded by Picasso from the "url" key. getCount returns count, which is never set
 * above the list size plus one.
 */
package com.lordavel.smite.builds.russia;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CustomAdapterNews extends BaseAdapter {
	LayoutInflater inflater;
	private List<HashMap<String,String>> list;
	private final Activity context;
	/**
	 * Default of six rows: the free-gods row plus the first five entries.
	 */
	private int count = 6;
	private SQLiteDatabase db;
	private LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
    /**
     * Up to ten god images, placed five to a row in the two layouts of hor.
     */
    private ImageView[] god_display = new ImageView[10];
    private LinearLayout[] hor = new LinearLayout[2];
    private Elements elements;
	public CustomAdapterNews(Activity context,
			List<HashMap<String,String>> aList,Elements elements) {
		this.context = context;
		this.list = aList;
		inflater = this.context.getLayoutInflater();
		this.elements = elements;
		// A shorter list sets count to its size plus the free-gods row: with 3 entries, rows 1 to 3
		// show entries 0 to 2.
		if(list.size()<5){
			count = list.size() + 1;
		}
		// getView reads the GODS table through this handle, which is kept for the adapter's life.
		db = context.openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);
	}

	static class ViewHolder {
		public TextView title;
		public TextView date;
		public ImageView image;
		public String imgUrl;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// the first row shows the free gods
		if(position==0){
			// Row 0 is inflated anew on every call, ignoring convertView.
			rowView= inflater.inflate(R.layout.free_gods, parent, false);
			hor[0] = (LinearLayout) rowView.findViewById(R.id.new_account_layout);
		    hor[1] = (LinearLayout) rowView.findViewById(R.id.free_gods_layout);
			int pos = 0;
			// pos advances for each element whose query runs, found or not, so an unknown name
			// leaves its slot empty: with the second name missing, the third goes to
			// god_display[2]. An exception skips the element without advancing pos.
			for(Element e:elements){
					String godName = e.text().toUpperCase();
					try{
					Cursor cursor = db.rawQuery("SELECT rowid,* FROM GODS WHERE NAME = ?", new String[] {godName});
			        context.startManagingCursor(cursor);
			        if(cursor.getCount()>0){
						cursor.moveToFirst();

			    		god_display[pos] = new ImageView(context); 
			    		// The drawable is found by the name stored in RESIMG; getIdentifier
			    		// returns 0 when no such drawable exists.
			    		int id = context.getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/"+ cursor.getString(cursor.getColumnIndex("RESIMG")), null, null);	
			    		god_display[pos].setImageResource(id);
						// Copied to a final local so the click listener can capture it.
						final int ID = cursor.getInt(cursor.getColumnIndex("rowid"));
			    		god_display[pos].setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switchTabInActivity(ID);
		
							}
						});
			            // pos/5 picks the layout: positions 0 to 4 go in hor[0], 5 to 9 in hor[1].
			            hor[pos/5].addView(god_display[pos],param); 	
			        }
					pos++;
					
					}
					catch (Exception e1){

					}
				}
			return rowView;
		}

		if (list.size() > 0) {
			ViewHolder viewHolder;
			// Shifts past the free-gods row, so row 1 shows entry 0.
			position = position - 1;
			// A recycled free-gods row has no tag, so it is replaced by a news layout instead of
			// being cast to ViewHolder.
			if (rowView == null || rowView.getTag() == null) {
				rowView = inflater.inflate(R.layout.news_article, parent, false);
				viewHolder = new ViewHolder();

				viewHolder.title = (TextView) rowView
						.findViewById(R.id.articleTitle);
				viewHolder.date = (TextView) rowView
						.findViewById(R.id.articleDate);
				viewHolder.image = (ImageView) rowView.findViewById(R.id.newsImageSmall);
				// store the holder with the view.
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			viewHolder.imgUrl = list.get(position).get("url");
			// Clears a recycled row's picture so the previous entry's image does not show while
			// Picasso loads.
			viewHolder.image.setImageResource(R.drawable.news_loading_icon);
			Picasso.with(context)
		    .load(list.get(position).get("url"))
		    .placeholder(R.drawable.news_loading_icon)
		    .into(viewHolder.image);
			Log.i("imgPath", list.get(position).get("url"));
			viewHolder.title.setText(list.get(position).get("title"));
			viewHolder.date.setText(list.get(position).get("date"));
		}
		return rowView;
	}

	public void switchTabInActivity(int rowid) {
		// The hosting activity must be a FragmentChangeActivity, or this cast throws
		// ClassCastException.
		FragmentChangeActivity fca = (FragmentChangeActivity)context;
		fca.switchToGod(rowid);
	}

	@Override
	public int getCount() {
		return count;
	}

	public void addItems(List<HashMap<String, String>> list2) {
			// list2 is not read; count grows only by entries already added to the list held since
			// the constructor, plus the free-gods row.
			count = list.size() + 1;
	}

	public void changeCount(int newCount) {
		// Clamped to the list size plus the free-gods row: with 12 entries, changeCount(20) sets 13.
		if (newCount <= list.size() + 1) {
			count = newCount;
		} else {
			count = list.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a list entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
