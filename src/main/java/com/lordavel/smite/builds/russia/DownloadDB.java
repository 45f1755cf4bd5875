package com.lordavel.smite.builds.russia;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the data set (GODS, SKINS, ITEMS, RECBUILDS) and hands it to LoadingScreen.copyDB. A
 * failed download hands over an empty string, so copyDB shows its retry dialog.
 */
public class DownloadDB extends AsyncTask<Void, Void, String> {

	private LoadingScreen loadingScreen;

	public DownloadDB(LoadingScreen loadingScreen) {
		this.loadingScreen = loadingScreen;
	}

	@Override
	protected String doInBackground(Void... params) {
		return post("http://builds-server.example/smite/DownloadDBR.php", new ArrayList<NameValuePair>(), "UTF-8");
	}

	@Override
	protected void onPostExecute(String result) {
		loadingScreen.copyDB(result);
	}

	/**
	 * Posts the form fields, UTF-8 encoded, and returns the reply read in the given charset, one
	 * "\n" after each line; an empty string when the request fails.
	 */
	static String post(String url, List<NameValuePair> form, String charset) {
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error connecting to " + url + ": " + e.toString());
		}
		return result;
	}
}
