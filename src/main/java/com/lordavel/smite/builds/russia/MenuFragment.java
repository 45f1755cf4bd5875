/*
 * Shows a side menu list of eight image rows and, on a tap, builds the fragment for that position
 * and hands it to the host activity. onCreateView inflates the layout and keeps it in view, and
 * onActivityCreated, which runs after it, fills the image list and attaches MenuAdapter and the
 * click listener. switchFragment acts only when the host is a FragmentChangeActivity, whose
 * switchContent performs the swap. MenuAdapter reuses recycled rows through a tag-held ViewHolder.
 */
package com.lordavel.smite.builds.russia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

/**
 * Side menu showing eight image entries. Tapping one replaces the content fragment of the host
 * activity.
 */
public class MenuFragment extends SherlockFragment {
	private View view;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout_ attributes are not applied. The view is
		// kept for onActivityCreated to look up the list.
		view = inflater.inflate(R.layout.rel_menu, null);

		return view;
	}

	private ArrayList<Integer> mImageArray;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// List order is row order, and the click switch maps the same index. Reordering these
		// images means reordering the switch cases too.
		mImageArray = new ArrayList<Integer>();
		mImageArray.add(R.drawable.news);
		mImageArray.add(R.drawable.builder);
		mImageArray.add(R.drawable.gods);
		mImageArray.add(R.drawable.items);
		mImageArray.add(R.drawable.wmb);
		mImageArray.add(R.drawable.gallery);
		mImageArray.add(R.drawable.support_us);
		mImageArray.add(R.drawable.timers);

		MenuAdapter adapter = new MenuAdapter(getActivity(), R.layout.menu_item, mImageArray);

		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Fragment newContent = null;
				switch (position) {
				case 0:
					newContent = new Builder();
					break;
				case 1:
					newContent = new RealBuilder();
					break;
				case 2:
					newContent = new Gods();
					break;
				case 3:
					newContent = new Items();
					break;
				case 4:
					newContent = new Wmb();
					break;
				case 5:
					newContent = new Gallery();
					break;
				case 6:
					newContent = new SupportUs();
					break;
				case 7:
					newContent = new Timers();
					break;
				default:
					break;
				}
				// Positions outside 0–7 leave newContent null, and the content is left unchanged.
				if (newContent != null)
					switchFragment(newContent);
			}
		});
	}

	private void switchFragment(Fragment fragment) {
		// getActivity is null while the fragment is not attached, so a tap arriving then is
		// ignored.
		if (getActivity() == null)
			return;

		// Any other host activity is skipped without error, so the tap has no effect.
		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

	/**
	 * Holds drawable resource ids; each row displays the id at its own position.
	 */
	public class MenuAdapter extends ArrayAdapter<Integer> {

		private ArrayList<Integer> objects;
		private int resource;

		public MenuAdapter(Context context, int viewResourceId, ArrayList<Integer> objects) {
			super(context, viewResourceId, objects);
			this.objects = objects;
			this.resource = viewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder viewHolder = null;
			Integer i = objects.get(position);

			// No recycled row: inflate one and store its ImageView in the tag so a later reuse
			// skips findViewById.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(resource, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) v.findViewById(R.id.menu_item_img);

				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			viewHolder.image.setImageResource(i);
			return v;
		}

	}

	/**
	 * Static so holders carry no reference to the enclosing fragment.
	 */
	static class ViewHolder {
		public ImageView image;
	}

}
