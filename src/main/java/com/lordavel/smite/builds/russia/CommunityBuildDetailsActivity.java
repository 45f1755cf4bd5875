/*
 * Shows one community build from the extras that CommunityBuildsActivity sets. "name" and
 * "comment" go straight into text views. Each ID in "items" is looked up in ITEMS and added as a
 * row drawn by CustomAdapterItem.fillRow, with stats text from Items.buildStatsString. The rating,
 * the comment box and the comment list are three fragments, each given the build's "buildId";
 * refreshComments reaches the list fragment through its container id.
 */
package com.lordavel.smite.builds.russia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * One community build: its name, comment and items with their stats, then its rating, a comment
 * box and its comments.
 */
public class CommunityBuildDetailsActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_build_details);
		// This is -1 when the extra is missing, and it is passed to all three fragments unchanged.
		int buildId = getIntent().getIntExtra("buildId", -1);
		((TextView) findViewById(R.id.details_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.details_comment)).setText(getIntent().getStringExtra("comment"));

		LinearLayout items = (LinearLayout) findViewById(R.id.details_items);
		SQLiteDatabase db = openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);
		Items statsText = new Items();
		// An ID without an ITEMS row is left out, so the list can hold fewer rows than there are
		// slots.
		for (int itemId : getIntent().getIntArrayExtra("items")) {
			Cursor cursor = db.rawQuery("SELECT * FROM ITEMS WHERE ID = ?", new String[] { Integer.toString(itemId) });
			if (cursor.moveToFirst()) {
				// The drawable is found at run time by the name stored in RESIMG; getIdentifier
				// answers 0 when no drawable has that name.
				int imgId = getResources().getIdentifier("com.lordavel.smite.builds.russia:drawable/"
						+ cursor.getString(cursor.getColumnIndex("RESIMG")), null, null);
				items.addView(CustomAdapterItem.fillRow(this, R.layout.item, null, items,
						cursor.getString(cursor.getColumnIndex("NAME")), imgId, statsText.buildStatsString(cursor)));
			}
			cursor.close();
		}
		db.close();

		// The fragments are added only on first creation. After a restore, the fragment manager
		// brings them back itself, and adding them again would put a second copy in each
		// container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.details_rate, CommunityBuildDetailsRateFragment.newInstance(buildId))
					.add(R.id.details_post, CommunityBuildDetailsPostCommentFragment.newInstance(buildId))
					.add(R.id.details_comments, CommunityBuildDetailsListCommentsFragment.newInstance(buildId))
					.commit();
		}
	}

	/**
	 * Loads the comments again, after one was posted.
	 */
	public void refreshComments() {
		((CommunityBuildDetailsListCommentsFragment) getSupportFragmentManager().findFragmentById(R.id.details_comments))
				.refreshComments();
	}
}
