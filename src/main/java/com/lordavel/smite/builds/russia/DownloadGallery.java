package com.lordavel.smite.builds.russia;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Downloads the list of fan-art pictures ({"GALLERY":[{"NAME":"..."}]}) and hands it to
 * Gallery.downloadImages, which reports a reply it cannot read.
 */
public class DownloadGallery extends AsyncTask<Void, Void, String> {

	private Gallery gallery;

	public DownloadGallery(Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	protected String doInBackground(Void... params) {
		return DownloadDB.post("http://builds.example/smite/DownloadGalleryR.php", new ArrayList<NameValuePair>(), "iso-8859-1");
	}

	@Override
	protected void onPostExecute(String result) {
		gallery.downloadImages(result);
	}
}
