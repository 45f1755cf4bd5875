/*
 * Supplies six pages to a view pager, creating a new fragment for a position and giving it a
 * "current_page" argument of position + 1 (position 2 gets 3). Position 2 also stores its Gods
 * instance in the static godsFragment, where other code can reach it.
 */
package com.lordavel.smite.builds.russia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * getItem handles positions 0 to 5 only, so this count must match its switch.
	 */
	final int PAGE_COUNT = 6;

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int page) {

		Bundle data;
		SherlockFragment fragment = null;
		// Any position outside 0 to 5 returns null; getCount keeps the pager from asking for one.
		switch (page) {
		case 0:

			Builder builder = new Builder();

			fragment = builder;
			data = new Bundle();
			data.putInt("current_page", page + 1);
			builder.setArguments(data);
			break;
		case 1:
			RealBuilder builderFragment = new RealBuilder();
			data = new Bundle();
			data.putInt("current_page", page + 1);
			builderFragment.setArguments(data);
			fragment = builderFragment;
			break;
		case 2:
			// Stored in the static field as well as returned. The field holds the latest Gods
			// built here and stays null until the pager first builds position 2.
			godsFragment = new Gods();
			data = new Bundle();
			data.putInt("current_page", page + 1);
			godsFragment.setArguments(data);
			fragment = godsFragment;
			break;
		case 3:
			Items itemsFragment = new Items();
			data = new Bundle();
			data.putInt("current_page", page + 1);
			itemsFragment.setArguments(data);
			fragment = itemsFragment;
			break;
		case 4:
			Wmb wmbFragment = new Wmb();
			data = new Bundle();
			data.putInt("current_page", page + 1);
			wmbFragment.setArguments(data);
			fragment = wmbFragment;
			break;
		case 5:
			Gallery galleryFragment = new Gallery();
			data = new Bundle();
			data.putInt("current_page", page + 1);
			galleryFragment.setArguments(data);
			fragment = galleryFragment;
			break;

		default:
			break;
		}

		return fragment;
	}

	public static Gods godsFragment;
}
