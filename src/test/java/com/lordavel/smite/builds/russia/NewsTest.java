/*
 * Checks the news feed built from the test server's pages, the article screen it opens, and the
 * hourly alarm. The alarm compares the newest article with the "NewsUrl" preference and notifies
 * when they differ. Reading an article and running the alarm both write that preference, so each
 * test sees what earlier steps stored. Row 0 of the feed holds the week's free gods, and the
 * articles follow from row 1.
 */
package com.lordavel.smite.builds.russia;

import static com.lordavel.smite.builds.russia.Stubs.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The news feed, the article screen and the new-article notification. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * The newest article's page, the one the feed lists first.
	 */
	private static final String FIRST = "http://www.smitepro.ru/news/0.html";

	/**
	 * The adapter is set only once the first page has loaded.
	 */
	private static ListView feed(FragmentChangeActivity main) {
		ListView news = (ListView) main.findViewById(R.id.newsList);
		Stubs.waitFor(() -> news.getAdapter() != null);
		return news;
	}

	private static String title(ListAdapter adapter, ListView list, int row) {
		return ((TextView) adapter.getView(row, null, list).findViewById(R.id.articleTitle)).getText().toString();
	}

	@Test
	public void feedShowsKnownFreeGodsAndFiveArticlesThenTheirPages() throws Exception {
		FragmentChangeActivity main = Stubs.mainScreen();
		ListView news = feed(main);
		ListAdapter adapter = news.getAdapter();
		// Six rows: the free-gods row plus five articles from the first page.
		assertEquals(6, adapter.getCount());
		assertEquals("Вышло обновление 1.1", title(adapter, news, 1));
		assertEquals("Скидки на скины", title(adapter, news, 4));
		assertEquals("Изменения предметов", title(adapter, news, 5));

		// Anubis and Ares are in GODS; Thor is not and gets no image.
		View freeGods = adapter.getView(0, null, news);
		LinearLayout row = (LinearLayout) freeGods.findViewById(R.id.new_account_layout);
		assertEquals(2, row.getChildCount());
		// Child 1 is Ares, since Anubis comes first and Thor adds none.
		row.getChildAt(1).performClick();
		Stubs.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Gods);
		assertEquals("ARES", ((TextView) main.findViewById(R.id.godname)).getText().toString());
	}

	@Test
	public void tappingAnArticleOpensItsPage() throws Exception {
		FragmentChangeActivity main = Stubs.mainScreen();
		ListView news = feed(main);
		news.performItemClick(null, 1, 1);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsArticle.class.getName(), article.getComponent().getClassName());
		// Row 1, the first article, is the newest one.
		assertEquals(FIRST, article.getStringExtra("url"));
		assertEquals("http://www.smitepro.ru/images/0.png", article.getStringExtra("imgUrl"));
		// The newest article, once read, is no longer news for AlarmReceiver.
		assertEquals(FIRST, app().getSharedPreferences("NewsUrl", 0).getString("NewsUrl", ""));

		NewsArticle screen = Robolectric.buildActivity(NewsArticle.class, article).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.news_title);
		// The article's title is filled after its page loads, so the test waits until it is not
		// empty.
		Stubs.waitFor(() -> title.getText().length() > 0);
		assertEquals("Вышло обновление 1.1", title.getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.news_text)).getText().toString().startsWith("В обновлении 1.1 появились"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPagesUpToTheLastArticle() throws Exception {
		FragmentChangeActivity main = Stubs.mainScreen();
		ListView news = feed(main);
		// Each scroll to the last row loads one more page: 6 rows become 11 with five more
		// articles, then 14 when the last page adds only three.
		for (int rows : new int[] { 11, 14 }) {
			news.setSelection(news.getAdapter().getCount() - 1);
			// The lambda captures this iteration's target count.
			Stubs.waitFor(() -> news.getAdapter().getCount() == rows);
		}
		assertEquals("Обновление 1.2 на тестовом сервере", title(news.getAdapter(), news, 13));
		// Earlier rows keep their place after the later pages are appended.
		assertEquals("Изменения предметов", title(news.getAdapter(), news, 5));
		assertEquals("Бесплатные боги недели", title(news.getAdapter(), news, 10));
	}

	@Test
	public void alarmStoresTheTopArticleThenNotifiesWhenItChanges() throws Exception {
		// Starting the main screen is what schedules the hourly alarm.
		Stubs.mainScreen();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		// With nothing stored yet, the first check only records the newest article and does not
		// notify.
		alarm.operation.send();
		Stubs.waitFor(() -> !app().getSharedPreferences("NewsUrl", 0).getString("NewsUrl", "").isEmpty());
		assertEquals(FIRST, app().getSharedPreferences("NewsUrl", 0).getString("NewsUrl", ""));
		assertNull(shadowOf(notifications).getNotification(1));

		String older = "http://www.smitepro.ru/news/99.html";
		// Storing a different URL makes the next check treat the newest article as new.
		app().getSharedPreferences("NewsUrl", 0).edit().putString("NewsUrl", older).commit();
		alarm.operation.send();
		Stubs.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Вышло обновление 1.1", shadowOf(notification).getContentTitle().toString());
		// The notification opens a back stack with the main screen first and the article last, so
		// going back from the article lands on the main screen.
		List<Intent> stack = Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
		Intent target = stack.get(stack.size() - 1);
		assertEquals(NewsArticle.class.getName(), target.getComponent().getClassName());
		assertEquals(FIRST, target.getStringExtra("url"));
		assertEquals(FragmentChangeActivity.class.getName(), stack.get(0).getComponent().getClassName());
		// Notifying also stores the newest URL, so the same article is not announced twice.
		assertEquals(FIRST, app().getSharedPreferences("NewsUrl", 0).getString("NewsUrl", ""));

		// A page with no featured articles (here an article's own page) changes nothing.
		AlarmReceiver receiver = new AlarmReceiver();
		// The field is set directly because no onReceive call runs here.
		receiver.context = app();
		AlarmReceiver.FindPatchTask check = receiver.new FindPatchTask();
		// get() waits for the background part to finish; idling the main looper then runs the step
		// that would update the preference.
		check.execute("http://www.smitepro.ru/news/1.html").get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FIRST, app().getSharedPreferences("NewsUrl", 0).getString("NewsUrl", ""));
	}
}
