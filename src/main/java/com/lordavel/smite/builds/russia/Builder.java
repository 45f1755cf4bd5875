/*
 * Shows a news list. On creation, a background task fetches a game page for god-name spans and the
 * first page of featured news, then builds an adapter from up to five articles plus those spans.
 * If either fetch fails, the task retries under a counter shared with FindNews. Scrolling to the
 * end loads the next page by offset through FindNews, which appends to both aList and the adapter.
 * Tapping an article opens NewsArticle, and tapping the top one also stores its link under
 * "NewsUrl", the value AlarmReceiver compares. The database opens with the view and closes in
 * onDestroyView, and a running initial task is cancelled in onStop.
 */
package com.lordavel.smite.builds.russia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Builder extends SherlockFragment{

	Context context;
	LinearLayout main;
	SharedPreferences data;
	SharedPreferences.Editor editor;
	ListView listView;
    SQLiteDatabase db;
    FindPatchTask fpt;
    CustomAdapterNews adapter;
    private List<HashMap<String, String>> aList;
    Gods activity;
    View view;
    LinearLayout[] hor = new LinearLayout[2];
    ImageView[] god_display = new ImageView[10];
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
    		ViewGroup.LayoutParams.WRAP_CONTENT,
    		ViewGroup.LayoutParams.WRAP_CONTENT,
    		1.0f);
    int mCurCheckPosition;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		view = inflater.inflate(R.layout.activity_builder_tmp, container, false);
		db = context.openOrCreateDatabase("LocalDB", Context.MODE_PRIVATE, null);

		listView = (ListView) view.findViewById(R.id.newsList);
		
		// The loading image stays until makeList swaps in the news background.
		view.setBackgroundResource(R.drawable.loading_news);
		fpt = new FindPatchTask();
		fpt.execute("http://www.hirezstudios.com/smite");
		return view;
	}
	
	 class FindPatchTask extends AsyncTask<String, Void, Elements[]>{
		    
			Document doc;   
			
		    protected void onPreExecute() {
		        super.onPreExecute();
		    }
		 
		    @Override
		    protected Elements[] doInBackground(String... params) {
		        String url = params[0];
		        // Slot 0 holds news and slot 1 holds god names. If the first fetch fails, both
		        // stay null; if only the second fails, slot 1 is set and slot 0 stays null.
		        Elements[] e = new Elements[2];
		         
		        try {
		           doc = Jsoup.connect(url).get();
		           e[1] = doc.select("span#lblGodName");
		           // The news page comes from a fixed URL, not from params.
		           doc = Jsoup.connect("http://www.smitepro.ru/index.php?start=0").get();
		           e[0] = doc.select("div.blog-featured");
		           e[0] = e[0].select("div.blog-featured > div");
		    	    
		        } catch (IOException e2) {
		            e2.printStackTrace();
		        }
		        return e;
		    }
		 
		    @Override
		    protected void onPostExecute(Elements[] elements) {
		        super.onPostExecute(elements);
		        // If either selection is null because a fetch failed, the task retries while a
		        // network is up and gives up once counter reaches 5. counter is shared with
		        // FindNews and is never reset, so a later failure past 5 gives up at once.
		        if(elements[0]!=null && elements[1]!=null){
		        	makeList(elements);
		        } else {
		        	if(isNetworkAvailable()){
		        		counter++;
		        		if(counter>=5){
		    				Toast.makeText(context, "Не удаётся подключиться к серверу, попробуйте еще раз позже. Вы по прежнему можете пользоваться остальными функциями приложения!", Toast.LENGTH_LONG).show();
		        		} else {
		    				fpt = new FindPatchTask();
		    				fpt.execute("http://www.hirezstudios.com/smite");
		    			}
		        	} else {
		    			Toast.makeText(context, "Не удаётся подключиться к серверу, попробуйте еще раз позже. Вы по прежнему можете пользоваться остальными функциями приложения!", Toast.LENGTH_LONG).show();
		    		}
		        }
		    }
		}
		private void makeList(Elements[] elements){
			// c stops the loop after five articles, whatever the page holds.
			int c = 0;
			view.setBackgroundResource(R.drawable.news_background);
			data = context.getSharedPreferences("NewsUrl", Context.MODE_PRIVATE);
			Log.i("Url", data.getString("NewsUrl", ""));
			aList = new ArrayList<HashMap<String, String>>();
			
			for(Element e: elements[0]){
		    	if(c==5) break;
		    	HashMap<String, String> hm = new HashMap<String, String>();
		    	hm.put("title", e.select("h2").text());
		    	// Under "url" goes the article's image, and under "href" its link, both prefixed
		    	// with the site root.
		    	hm.put("url", "http://www.smitepro.ru"+e.select("img").first().attr("src"));
		    	hm.put("href", "http://www.smitepro.ru"+e.select("a").first().attr("href"));
		    	aList.add(hm);
		    	c++;
		    }
			// The adapter gets the god-name elements as well; the click handler treats row 0 as a
			// non-article row.
			adapter = new CustomAdapterNews(getActivity(), aList, elements[1]);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Передаем в активность полученный url статьи и стартуем ее
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Article n sits at row n+1, so row 0 is ignored and aList is indexed by
					// position-1.
					if(position>0){
						Intent intent = new Intent(context, NewsArticle.class);
						intent.putExtra("url", aList.get(position-1).get("href"));
						intent.putExtra("imgUrl", aList.get(position-1).get("url"));
						context.startActivity(intent);
						// Only the top article updates the stored link, so AlarmReceiver will not
						// announce an article already opened here.
						if(position-1==0){
							data = context.getSharedPreferences("NewsUrl", Context.MODE_PRIVATE);
							editor = data.edit();
							editor.putString("NewsUrl", aList.get(position-1).get("href"));
							editor.commit();
						}
					}
						
				}
				
			});
			listView.setOnScrollListener(new EndlessScrollListener() {
	            @Override
	            public void onLoadMore(int page, int totalItemsCount) {
	            	// Called by EndlessScrollListener when the list nears its end.
	            	refreshAdapter();                         
	            }
	         });
		}
		public void refreshAdapter (){
			// The adapter's rows less the free-gods row: the next page starts right after the last
			// article held. For example, 6 rows after the first load gives start=5.
			int listSize = adapter.getCount() - 1;
			Log.i("listSize",listSize+"");
			// No more pages are requested once the adapter holds 60 articles.
			if(listSize<60){
				new FindNews().execute("http://www.smitepro.ru/index.php?start="+listSize);
    			Toast.makeText(context, "Новости загружаются, пожалуйста подождите!", Toast.LENGTH_SHORT).show();
			} else {
    			Toast.makeText(context, "Новостей больше нет!", Toast.LENGTH_LONG).show();
    		}
		}
		public void updateList(Elements e){
			int c = 0;
			List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
			for(Element el: e){
		    	// Caps each added page at five articles, as makeList does.
		    	if(c==5) break;
		    	HashMap<String, String> hm = new HashMap<String, String>();
		    	hm.put("title", el.select("h2").text());
		    	hm.put("url", "http://www.smitepro.ru"+el.select("img").first().attr("src"));
		    	hm.put("href", "http://www.smitepro.ru"+el.select("a").first().attr("href"));
		    	list.add(hm);
		    	c++;
		    }
			// aList must grow together with the adapter, because the click handler maps row
			// positions onto aList.
			aList.addAll(list);
			adapter.addItems(list);
			adapter.notifyDataSetChanged();
			Toast.makeText(context, "Прокрутите внизу, чтобы увидеть больше новостей!", Toast.LENGTH_SHORT).show();
		}
		class FindNews extends AsyncTask<String, Void, Elements>{
		    
			Document doc;   
			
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
		           e = e.select("div.blog-featured > div");
		    	    
		        } catch (IOException e2) {
		            e2.printStackTrace();
		        }
		        return e;
		    }
		 
		    @Override
		    protected void onPostExecute(Elements elements) {
		        super.onPostExecute(elements);
		        // An empty selection still goes to updateList, which then adds nothing.
		        if(elements!=null){
		        	updateList(elements);
		        } else {
		        	if(isNetworkAvailable()){
		        		counter++;
		        		if(counter>=5){
		    				Toast.makeText(context, "Не удаётся подключиться к серверу, попробуйте еще раз позже. Вы по прежнему можете пользоваться остальными функциями приложения!", Toast.LENGTH_LONG).show();
		        		} else {
		        			// Retries the same offset, since the adapter count has not changed.
		        			refreshAdapter();
		        		}
		        	} else {
		    			Toast.makeText(context, "Не удаётся подключиться к серверу, попробуйте еще раз позже. Вы по прежнему можете пользоваться остальными функциями приложения!", Toast.LENGTH_LONG).show();
		    		}
		        }
		    }
		}
	
	 @Override
	public void onDestroyView(){
		super.onDestroyView();
		db.close();
	}
	 @Override
	public void onStop(){
		super.onStop();
		// Only the initial task is held in a field; cancel(true) interrupts its thread, and a
		// cancelled task gets onCancelled instead of onPostExecute.
		if(fpt!=null){
			if(fpt.getStatus()==AsyncTask.Status.RUNNING){
				fpt.cancel(true);
			}
		}
	}
	/**
	 * Casts the host activity to FragmentChangeActivity, so any other host throws
	 * ClassCastException here.
	 */
	public void switchTabInActivity(int rowid) {
        ((FragmentChangeActivity)getActivity()).switchToGod(rowid);
    }
	/**
	 * Counts failed fetches made while a network was up, across both tasks.
	 */
	private int counter = 0;
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Reports false when no network is active, which makes both tasks stop retrying and show
	    // the error toast.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
