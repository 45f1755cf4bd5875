package com.lordavel.smite.builds.russia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Item rows from Items' maps: "txt" the name, "img" the drawable id as a string, "stats_descript"
 * the stats text.
 */
public class CustomAdapterItem extends ArrayAdapter<HashMap<String, String>> {

	public CustomAdapterItem(Activity context, List<HashMap<String, String>> list) {
		super(context, R.layout.item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> hm = getItem(position);
		return fillRow(getContext(), R.layout.item, convertView, parent, hm.get("txt"),
				Integer.parseInt(hm.get("img")), hm.get("stats_descript"));
	}

	/**
	 * Shows one item's image, name and stats in the row, inflating the row layout when there is
	 * no view to recycle.
	 */
	static View fillRow(Context context, int resource, View row, ViewGroup parent, String name, int image, String stats) {
		if (row == null) {
			row = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		((ImageView) row.findViewById(R.id.item_img)).setImageResource(image);
		((TextView) row.findViewById(R.id.item_name)).setText(name);
		((TextView) row.findViewById(R.id.item_stats)).setText(stats);
		return row;
	}
}
