package com.lordavel.smite.builds.russia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The My builds list: binds from to to like a SimpleAdapter, and each row's delete button removes
 * that build (the map's "buildId") from LOCALBUILDS and from the list.
 */
public class MyListAdapter extends SimpleAdapter {

	private List<HashMap<String, String>> list;
	private BuildDatabaseHelper buildDataHelper;

	public MyListAdapter(Context context, List<HashMap<String, String>> list, String[] from, int[] to,
			BuildDatabaseHelper buildDataHelper) {
		super(context, list, R.layout.mybuilds_item, from, to);
		this.list = list;
		this.buildDataHelper = buildDataHelper;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.findViewById(R.id.mybuilds_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildDataHelper.deleteLocalBuild(Integer.parseInt(list.get(position).get("buildId")));
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
