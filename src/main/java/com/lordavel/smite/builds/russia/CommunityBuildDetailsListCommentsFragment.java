/*
 * Shows the comments of one build as a vertical list of plain views built in code. A fragment made
 * through newInstance keeps the build id in its arguments. onCreateView reads that id and starts a
 * background task that posts it to the server, and refreshComments starts the same task again. The
 * task returns an HTTP status, using 408 as a failure marker. On the UI thread it then either
 * shows an error toast or hands the raw response text to showComments, which rebuilds the layout
 * from the JSON.
 */
package com.lordavel.smite.builds.russia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CommunityBuildDetailsListCommentsFragment extends SherlockFragment{
	/**
	 * Build whose comments are listed; read from the arguments in onCreateView and reused by
	 * refreshComments.
	 */
	int buildId;
	Context context;
	/**
	 * Root container returned to the framework; showComments clears and refills it on each load.
	 */
	LinearLayout main;
	/**
	 * The id goes into the arguments Bundle under the "buildId" key, which onCreateView reads
	 * back, so it is still there when the framework re-creates the fragment.
	 */
	public static CommunityBuildDetailsListCommentsFragment newInstance(int index) {
		CommunityBuildDetailsListCommentsFragment f = new CommunityBuildDetailsListCommentsFragment();

        Bundle args = new Bundle();
        args.putInt("buildId", index);
        f.setArguments(args);

        return f;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		
		// context must be set before the task runs, because showComments and the error toasts use
		// it to build views.
		context = getActivity();
		main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		buildId = getArguments().getInt("buildId");
		ListComments listCommentsTask = new ListComments();
		listCommentsTask.execute(Integer.toString(buildId));
		return main;
	}
	/**
	 * Reloads the list for the same build; a new ListComments is created because an AsyncTask
	 * instance can be executed only once.
	 */
	public void refreshComments(){
		ListComments listCommentsTask = new ListComments();
		listCommentsTask.execute(Integer.toString(buildId));
	}
	private void showComments(String result){
		LayoutParams noCommentParam, commentParam, breakParam, relParam;
		View[] breakLine;
		TextView[] comment;
		RelativeLayout[] rel;
		TextView[] author;
		TextView[] time;
		TextView noComments;
		// Clearing first makes a reload replace the old list instead of appending to it. A
		// response that fails to parse at the top level therefore leaves the list empty behind the
		// toast.
		main.removeAllViews();
		try {
			
			JSONObject mainJSON = new JSONObject(result);
			// The response must be an object with a COMMENTS array and a USERS array; a missing
			// key throws JSONException and ends in the error toast.
			JSONArray commentArray = mainJSON.getJSONArray("COMMENTS");
			JSONArray authorArray = mainJSON.getJSONArray("USERS");
			// An empty COMMENTS array shows a single placeholder message instead of rows.
			if(commentArray.length() == 0){
				
				noCommentParam = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				noCommentParam.setMargins(10, 10, 10, 10);
				noComments = new TextView(context);
				noComments.setTextColor(Color.WHITE);
				noComments.setText("У этого билда пока еще нет комметариев.");
				main.addView(noComments, noCommentParam);
			}
			else{
				// Each kind of view shares one LayoutParams; breakParam is a full-width line one
				// pixel high with an 8 pixel top margin.
				breakLine = new View[commentArray.length()];
				breakParam = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				breakParam.setMargins(10, 8, 10, 0);
				
				comment =  new TextView[commentArray.length()];
				commentParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				commentParam.setMargins(10, 10, 10, 10);
			
				
				
				rel = new RelativeLayout[commentArray.length()];
				relParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				relParam.setMargins(10, 10, 10, 10);
				author = new TextView[commentArray.length()];
				
				time = new TextView[commentArray.length()];
				
			
				for (int i = 0; i < commentArray.length(); i++) {
					JSONObject commentData = commentArray.getJSONObject(i);
					// USERS is matched to COMMENTS by position, so the author of comment i is
					// USERS[i]. If USERS is shorter, getJSONObject throws, and the rows already
					// added stay on screen above the toast.
					JSONObject userData = authorArray.getJSONObject(i);
					breakLine[i] = new View(context);
					breakLine[i].setBackgroundColor(Color.rgb(51, 181, 229));
					main.addView(breakLine[i],breakParam);
					comment[i] = new TextView(context);
					comment[i].setTextColor(Color.WHITE);
					comment[i].setText(commentData.getString("COMMENT"));
					main.addView(comment[i],commentParam);
					// Author and time share one row, with the author aligned to the left edge and
					// the relative time text aligned to the right.
					rel[i] = new RelativeLayout(context);
					author[i] = new TextView(context);
					author[i].setTextColor(Color.WHITE);
					author[i].setText("by " + userData.getString("USERNAME"));
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rel[i].addView(author[i],param);
					time[i] = new TextView(context);
					time[i].setTextColor(Color.WHITE);
					time[i].setText(commentData.getString("TIMEAGO"));
					RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rel[i].addView(time[i],param2);
					main.addView(rel[i],relParam);	
				}
			}			
		} catch (JSONException e) {
			Toast.makeText(context, "Ошибка подключения к серверу, пожалуйста, попробуйте снова позже!", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Fetches off the UI thread; doInBackground returns the final HTTP status and leaves the body
	 * in result for onPostExecute, which runs on the UI thread.
	 */
	private class ListComments extends AsyncTask<String, Void, Integer> {
		private String result;
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			
			result = "";
			InputStream is = null;
			HttpClient httpclient;
			HttpPost httppost;
			int statusCode;
			try {
				httpclient = new DefaultHttpClient();
			
				
				httppost = new HttpPost("http://smite-builds.example/smite/GetCommentsR.php");
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("buildId", params[0]));
			
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				int matches = 0;
				HttpResponse response;
				// retry while the server answers with a request timeout
				do {
	                // matches counts attempts; if the server answers 408 every time, the loop
	                // stops after the 50th request and keeps 408, which onPostExecute reports as
	                // failure.
	                matches++;
	                response = httpclient.execute(httppost);  
	                
	                statusCode = response.getStatusLine().getStatusCode();  
	            } while (matches < 50 && statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT);
				
				
				Log.d("256 Design","statusCode: "+statusCode);
				HttpEntity entity = response.getEntity();

				is = entity.getContent();

		        //convert response to string
		        try{
		            // The body is decoded as ISO-8859-1 and each line is re-joined with a trailing
		            // newline, so a body with lines "a" and "b" becomes "a\nb\n".
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		                sb.append(line + "\n");
		            }
		            is.close();

		            result=sb.toString();
		        }catch(Exception e){
		            Log.e("log_tag", "Error converting result "+e.toString());
		            // A read error is folded into the same 408 marker, so onPostExecute shows the
		            // failure toast instead of parsing a partial body.
		            statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		        }

	        } catch (Exception e) {
	        	// a request timeout also marks a failed connection
	        	statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
	        	e.printStackTrace();
	        }
	        
			return statusCode;
        }
		protected void onPostExecute(Integer headerCode) {
			// Any status other than 408, including other error codes, goes to showComments, where
			// a body that is not JSON ends in the JSONException toast.
			if(headerCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
			Toast.makeText(context, "Error connecting to server, please try again later!", Toast.LENGTH_LONG).show();
			else
			showComments(result);
			
        }

	}
}
