package com.lordavel.smite.builds.russia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Main screen: the content frame shows one screen at a time, and the side menu (MenuFragment) in
 * the left drawer switches between them. Opens on the news.
 */
public class FragmentChangeActivity extends SherlockFragmentActivity {

	DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_change);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new Builder())
					.replace(R.id.menu_frame, new MenuFragment())
					.commit();
		}
		scheduleNewsCheck();
	}

	/**
	 * Shows the fragment in the content frame in place of the current one and closes the menu.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		drawer.closeDrawer(Gravity.LEFT);
	}

	public void switchToGod(int rowid) {
		switchContent(Gods.newInstance(rowid));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button opens and closes the side menu.
		if (item.getItemId() == android.R.id.home) {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			} else {
				drawer.openDrawer(Gravity.LEFT);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * AlarmReceiver checks the news site about once an hour. The same PendingIntent replaces the
	 * alarm on every start.
	 */
	private void scheduleNewsCheck() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent check = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, check);
	}
}
