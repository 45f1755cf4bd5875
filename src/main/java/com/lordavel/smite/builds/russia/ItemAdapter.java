/*
 * Adapter that draws each Item with CustomAdapterItem.fillRow, using the layout passed to the
 * constructor rather than a fixed one, so each caller picks the row layout; convertView is reused
 * when the list offers one.
 */
package com.lordavel.smite.builds.russia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Item rows from Item objects, drawn like CustomAdapterItem's.
 */
public class ItemAdapter extends ArrayAdapter<Item> {

	private int resource;

	public ItemAdapter(Context context, int resource, ArrayList<Item> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		return CustomAdapterItem.fillRow(getContext(), resource, convertView, parent, item.getName(),
				item.getImage(), item.getDescript());
	}
}
