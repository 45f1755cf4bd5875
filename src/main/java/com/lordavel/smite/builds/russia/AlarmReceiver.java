/*
 * Checks for a network connection when a broadcast arrives, then fetches the news site's front
 * page on a background task and selects its featured article blocks. On the main thread, the first
 * block's link is compared with the one stored under "NewsUrl" in the "NewsUrl" preferences. A
 * different link raises a notification that opens that article, and the new link is stored. When
 * nothing is stored yet, the link is only recorded as a baseline, with no notification. The
 * context field is set in onReceive and read later by the task's callback and both helpers, so
 * onReceive must run first.
 */
package com.lordavel.smite.builds.russia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AlarmReceiver extends BroadcastReceiver{

	Context context;
	SharedPreferences data;
	SharedPreferences.Editor editor;
	FindPatchTask fpt;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because onPostExecute runs after onReceive has returned and still needs
		// it.
		this.context = context;
		// Without a connection no fetch is started; the check simply repeats on the next
		// broadcast.
		if(isNetworkAvailable()){
			fpt = new FindPatchTask();
			fpt.execute("http://www.smitepro.ru/");
		}
	}
	
	class FindPatchTask extends AsyncTask<String, Void, Elements>{
	    
		Document doc;   
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	 
	    @Override
	    protected Elements doInBackground(String... params) {
	        String url = params[0];
	        Elements e = null;
	         
	        try {
	           doc = Jsoup.connect(url).get();
	           e = doc.select("div.blog-featured");
	           // Keeps only direct div children of each featured block, one per article; element 0
	           // is the one announced.
	           e = e.select("div.blog-featured > div");
	           	    
	        } catch (IOException e2) {
	            e2.printStackTrace();
	        }
	        // Still null if the connect or fetch threw IOException.
	        return e;
	    }
	 
	    @Override
	    protected void onPostExecute(Elements elements) {
	        super.onPostExecute(elements);
	        // This is null when the fetch threw an IOException, and empty when the page holds no
	        // featured articles (a maintenance page, say); neither is checked.
	        if(elements!=null && !elements.isEmpty()){
	        	data = context.getSharedPreferences("NewsUrl", Context.MODE_PRIVATE);
	        	// The href and src are treated as site-relative and prefixed with the site root.
	        	String url = "http://www.smitepro.ru"+elements.get(0).select("a").first().attr("href");
	        	String imgUrl = "http://www.smitepro.ru"+elements.get(0).select("img").first().attr("src");
	        	editor = data.edit();
	        	// Example: stored "" and fetched B takes the else branch and stores B silently.
	        	// Stored A and fetched B notifies and stores B. Stored B and fetched B does
	        	// nothing.
	        	if(!data.getString("NewsUrl", "").equals(url) && !data.getString("NewsUrl", "").equals("")){
	        		showNotification(elements.get(0).select("h2").first().text(), elements.get(0).select("p").first().text(), url, imgUrl);
	        		editor.putString("NewsUrl", url);
	        		editor.commit();
	        	} else if(data.getString("NewsUrl", "").equals("")) {
	        		editor.putString("NewsUrl", url);
	        		editor.commit();
	        	}
	        	
	        }
	    }
	}
	
	private void showNotification(String title, String description, String url, String imgUrl){
		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(context)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle(title)
			    .setContentText(description)
			    .setDefaults(Notification.DEFAULT_SOUND)
			    .setAutoCancel(true);
		
		// Creates an Intent for the Activity
		Intent resultIntent = 
			        new Intent(context, NewsArticle.class);
		// NewsArticle reads these extras; notBack is set to true only for launches from this
		// notification.
		resultIntent.putExtra("url", url);
		resultIntent.putExtra("imgUrl", imgUrl);
		resultIntent.putExtra("notBack", true);
			// Builds a back stack leading to the article
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the parent activities declared for NewsArticle, so Back from the article goes
			// through them.
			stackBuilder.addParentStack(NewsArticle.class);
			stackBuilder.addNextIntent(resultIntent);
			// Creates the PendingIntent
			PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(
			        0,
			        PendingIntent.FLAG_UPDATE_CURRENT
			);

			// Puts the PendingIntent into the notification builder
			mBuilder.setContentIntent(resultPendingIntent);
			// Notifications are issued by sending them to the
			// NotificationManager system service.
			NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The fixed id 1 makes each new notification replace the previous one instead of
			// stacking.
			mNotificationManager.notify(1, mBuilder.build());
	}
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no network is active.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
