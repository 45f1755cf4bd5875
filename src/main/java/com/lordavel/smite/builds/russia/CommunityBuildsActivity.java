/*
 * Fetches community builds in a background task and shows them in a list. ListBuilds posts godId,
 * then hands the reply to showBuilds on the main thread. showBuilds parses {"BUILDS":[...]} into
 * one map per row for a SimpleAdapter and one Intent per row for CommunityBuildDetailsActivity;
 * both are indexed alike, so a tap at position p opens details[p]. Item pictures come from the
 * local ITEMS table through the db field, which is opened in onCreate and closed in onDestroy. A
 * reply that cannot be parsed ends in an error Toast.
 */
package com.lordavel.smite.builds.russia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the community builds of the god in the extra "godId", or of every god when it is -1; a tap
 * opens the build's details.
 */
public class CommunityBuildsActivity extends Activity {

	int godId;
	SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_builds);
		// A value of -1 is posted as is and asks for the builds of every god.
		godId = getIntent().getIntExtra("godId", -1);
		db = openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);
		new ListBuilds().execute();
	}

	private void showBuilds(String result) {
		try {
			// The empty string that post returns on failure makes new JSONObject throw, so a
			// failed request ends in the catch below.
			JSONArray builds = new JSONObject(result).getJSONArray("BUILDS");
			// An empty array still gets an empty adapter below; this only makes the empty-list
			// view visible.
			if (builds.length() == 0) {
				findViewById(R.id.com_builds_empty).setVisibility(View.VISIBLE);
			}
			List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
			final Intent[] details = new Intent[builds.length()];
			for (int i = 0; i < builds.length(); i++) {
				JSONObject build = builds.getJSONObject(i);
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("name", build.getString("NAME") + "\nавтор: " + build.getString("USERNAME") + ", рейтинг: "
						+ Math.round(build.getDouble("RATING") * 10) / 10.0);
				int[] items = new int[8];
				for (int j = 1; j <= 8; j++) {
					items[j - 1] = build.getInt("ITEM" + j);
					// When an ID has no ITEMS row, slots 7 and 8 (the actives) fall back to the
					// trinket picture and slots 1 to 6 fall back to the item picture.
					hm.put("item" + j, Integer.toString(itemImage(items[j - 1], j > 6 ? R.drawable.trinket : R.drawable.item)));
				}
				aList.add(hm);
				details[i] = new Intent(this, CommunityBuildDetailsActivity.class);
				details[i].putExtra("buildId", build.getInt("ID"));
				details[i].putExtra("name", build.getString("NAME"));
				details[i].putExtra("comment", build.getString("COMMENT"));
				// The eight IDs travel in slot order, and CommunityBuildDetailsActivity reads them
				// back as "items".
				details[i].putExtra("items", items);
			}
			String[] from = { "name", "item1", "item2", "item3", "item4", "item5", "item6", "item7", "item8" };
			// These views are matched to the from keys by position, so item7 and item8 land in the
			// two active views.
			int[] to = { R.id.mybuilds_name, R.id.mybuilds_item1, R.id.mybuilds_item2, R.id.mybuilds_item3,
					R.id.mybuilds_item4, R.id.mybuilds_item5, R.id.mybuilds_item6, R.id.mybuilds_active1,
					R.id.mybuilds_active2 };
			ListView list = (ListView) findViewById(R.id.com_builds_list);
			list.setAdapter(new SimpleAdapter(this, aList, R.layout.recbuilds_item, from, to));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					startActivity(details[position]);
				}
			});
		} catch (JSONException e) {
			Toast.makeText(this, "Ошибка подключения к серверу, пожалуйста, попробуйте снова позже!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The drawable of the item with this ITEMS.ID, or the empty-slot image when there is none.
	 */
	private int itemImage(int itemId, int emptySlot) {
		// The query selects only RESIMG, which is why the value is read back as column 0.
		Cursor cursor = db.rawQuery("SELECT RESIMG FROM ITEMS WHERE ID = ?", new String[] { Integer.toString(itemId) });
		int imgId = emptySlot;
		if (cursor.moveToFirst()) {
			imgId = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/" + cursor.getString(0), null, null);
		}
		cursor.close();
		return imgId;
	}

	@Override
	protected void onDestroy() {
		// db serves every itemImage call, so it stays open until the activity ends.
		db.close();
		super.onDestroy();
	}

	private class ListBuilds extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("godId", Integer.toString(godId)));
			// This runs off the main thread. The reply is read as ISO-8859-1 and is the empty
			// string when the request fails.
			return DownloadDB.post("http://smite-builds.example/smite/CommunityBuildsR.php", nameValuePairs, "iso-8859-1");
		}

		@Override
		protected void onPostExecute(String result) {
			showBuilds(result);
		}
	}
}
