package com.lordavel.smite.builds.russia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Shows one article of the news site: its title and text from the page at the extra "url", and its
 * picture from "imgUrl".
 */
public class NewsArticle extends Activity {

	TextView title, text;
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_article);
		title = (TextView) findViewById(R.id.news_title);
		text = (TextView) findViewById(R.id.news_text);
		image = (ImageView) findViewById(R.id.news_image);
		Picasso.with(this)
		.load(getIntent().getStringExtra("imgUrl"))
		.placeholder(R.drawable.news_loading_icon)
		.into(image);
		new LoadArticle().execute(getIntent().getStringExtra("url"));
	}

	class LoadArticle extends AsyncTask<String, Void, Document> {

		@Override
		protected Document doInBackground(String... params) {
			Document doc = null;
			try {
				doc = Jsoup.connect(params[0]).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return doc;
		}

		@Override
		protected void onPostExecute(Document doc) {
			// The article page holds its title in h2 and its text in div.item-page.
			if (doc != null) {
				title.setText(doc.select("h2").text());
				text.setText(doc.select("div.item-page").text());
			} else {
				Toast.makeText(NewsArticle.this, "Не удаётся загрузить статью, попробуйте еще раз позже!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
