package com.lordavel.smite.builds.russia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Publishes a build to the community under the stored UserID as soon as it is created, and says
 * the outcome in a Toast.
 */
public class PublishToCommunityBuild {

	private Context context;
	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	/**
	 * item holds the eight ITEMS IDs as RealBuilder keeps them: six passives, then two actives.
	 */
	public PublishToCommunityBuild(Context context, int godId, int[] item, String name, String comment) {
		this.context = context;
		SharedPreferences data = context.getSharedPreferences("UserID", Context.MODE_PRIVATE);
		nameValuePairs.add(new BasicNameValuePair("godId", Integer.toString(godId)));
		nameValuePairs.add(new BasicNameValuePair("userId", Integer.toString(data.getInt("UserID", -1))));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("comment", comment));
		for (int i = 0; i < 8; i++) {
			nameValuePairs.add(new BasicNameValuePair("item" + (i + 1), Integer.toString(item[i])));
		}
		new PublishBuild().execute();
	}

	private class PublishBuild extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return DownloadDB.post("http://smite-builds.example/smite/PublishBuildR.php", nameValuePairs, "iso-8859-1");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// the first line of the response is the new build's ID, 0 when it was refused
				if (Integer.parseInt(result.substring(0, result.indexOf("\n"))) != 0) {
					Toast.makeText(context, "Билд успешно опубликован!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "Публикация билда не удалась, пожалуйста, попробуйте снова позже!", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "Ошибка подключения к серверу, пожалуйста, попробуйте снова позже!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
