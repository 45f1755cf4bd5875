package com.lordavel.smite.builds.russia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Asks users to support the app; the button opens the app's page in the store.
 */
public class SupportUs extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.support_us, container, false);
		Button support = (Button) view.findViewById(R.id.support_button);
		support.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The market scheme is handled by a store app; startActivity throws
				// ActivityNotFoundException when no installed app can open it.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getActivity().getPackageName())));
			}
		});
		return view;
	}
}
