/*
 * Shows the user's own rating of one community build and lets them set or change it. On creation
 * it reads a stored user ID. With no ID it shows a rate button. With an ID it runs RateBuild in
 * query mode ("0"), and checkRating then draws either the saved rating or the button. Touching the
 * bar or clicking the button opens rateDialog, whose confirm button runs RateBuild in submit mode
 * ("1"). completeRating then redraws the bar from the dialog's value. Every view is built in code
 * inside the shared layout main.
 */
package com.lordavel.smite.builds.russia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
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

public class CommunityBuildDetailsRateFragment extends SherlockFragment
{	
	
	/**
	 * Passes the build id through the argument bundle rather than a field, so the fragment still
	 * has it if Android recreates the fragment.
	 */
	public static CommunityBuildDetailsRateFragment newInstance(int buildId) 
	{
		CommunityBuildDetailsRateFragment fragment = new CommunityBuildDetailsRateFragment();
		Bundle args = new Bundle();
		args.putInt("buildId", buildId);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Set from getActivity in onCreateView; every view, toast and dialog the fragment builds uses
	 * it, so none can be built before the view is created.
	 */
	Context context;
	LinearLayout main;
	int buildId;
	/**
	 * Holds the bar drawn by rated, so that rateDialog(true) can start its own bar at the rating
	 * already shown.
	 */
	RatingBar ratingBar;
	/**
	 * Holds the bar of the dialog opened last; the submit request and completeRating both read its
	 * value after the dialog is closed.
	 */
	RatingBar ratingBarDialog;
	SharedPreferences data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = getActivity();
		main = new LinearLayout(context);
		main.setOrientation(LinearLayout.HORIZONTAL);
		
		// Throws if the fragment was not built through newInstance, because getArguments would
		// then be null.
		buildId = getArguments().getInt("buildId");
		
		data = context.getSharedPreferences("UserID", Context.MODE_PRIVATE);
		
		// A stored value of -1, or no value at all, means the user has no ID yet, so no request is
		// made and the rate button is shown directly.
		if(data.getInt("UserID", -1) == -1)
		{
			notRated();
		}
		else
		{
			RateBuild rateBuildTask = new RateBuild();
			// Parameter order is buildId, userId, case, rating; case "0" only asks for the
			// existing rating, so the rating is sent empty.
			rateBuildTask.execute(Integer.toString(buildId), Integer.toString(data.getInt("UserID", -1)), "0", "");
		}
		
		return main;
	}
	
	private void checkRating(String result)
	{
		// Shows the reminder toast at random, on about one load in four.
		if(Math.random()<0.25D)
		{
			Toast.makeText(context, "Пожалуйста, оценивайте и комментируйте билды которые вы попробовали. Это помогает сообществу узнать, на сколько они хороши!", Toast.LENGTH_LONG).show();
		}
		try
		{
			JSONArray ratingArray = new JSONArray(result);
			// Exactly one row means the user has already rated this build. Zero rows, or more than
			// one, fall back to the rate button.
			if(ratingArray.length()==1)
			{
				rated(ratingArray.getJSONObject(0).getDouble("RATING"));
			}
			else
			{
				notRated();
			}
		}
		catch(JSONException e)
		{
			// On a parse error only the toast is shown and main stays empty, so neither the bar
			// nor the button appears.
			Toast.makeText(context, "Ошибка при подключении к серверу, пожалуйста повторите попытку позже!", Toast.LENGTH_LONG).show();
		}
	}
	
	private void rated(double rating)
	{	
		ratingBar = new RatingBar(context);
		ratingBar.setMax(5);
		ratingBar.setStepSize(0.01F);
		ratingBar.setRating((float)rating);
		
		ratingBar.setOnTouchListener(new OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
			    if(event.getAction() == MotionEvent.ACTION_UP) 
		        {
			    	// map the touch position across the bar to a 0..5 star value
			    	float touchPositionX = event.getX();
			        float width = ratingBar.getWidth();        
			        // Maps the touch to a star value in proportion to the bar's width. For
			        // example, a touch at x = 150 on a bar 300 pixels wide gives 150 / 300 × 5 =
			        // 2.5 stars, which then becomes the dialog's starting value.
			        float starsf = (touchPositionX / width) * 5.0f;
			        ratingBar.setRating(starsf);
			        
			        rateDialog(true);          
			    } 
			    
			    // Returning false leaves the touch unconsumed, so the RatingBar still gets the
			    // event and runs its own handling as well.
			    return false;      
			}
		});
		
		
		
		// Stacks "Your" over "rating:" in a vertical column to the left of the bar.
		LinearLayout textHelper = new LinearLayout(context);
		textHelper.setOrientation(LinearLayout.VERTICAL);
		
			TextView yourRatingDisplay1 = new TextView(context);
			yourRatingDisplay1.setText("Your");
			yourRatingDisplay1.setTextColor(Color.WHITE);
			LayoutParams display1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1F);
			display1Params.gravity = Gravity.CENTER;
			textHelper.addView(yourRatingDisplay1, display1Params);
			
			TextView yourRatingDisplay2 = new TextView(context);
			yourRatingDisplay2.setText("rating:");
			yourRatingDisplay2.setTextColor(Color.WHITE);
			LayoutParams display2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1F);
			display2Params.gravity = Gravity.CENTER;
			textHelper.addView(yourRatingDisplay2, display2Params);
		
		LayoutParams helperParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		helperParams.setMargins(10, 0, 10, 10);
		helperParams.gravity = Gravity.CENTER_VERTICAL;
		main.addView(textHelper, helperParams);
		
		LayoutParams rateButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		main.addView(ratingBar, rateButtonParams);
	}
	
	private void notRated()
	{
		Button rateButton = new Button(context);
		rateButton.setText("Оценить этот билд!");
		LayoutParams rateButtonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		main.addView(rateButton, rateButtonParams);
		
		rateButton.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// The user ID is read again at click time instead of reusing the check made when
				// the view was built, so an ID stored after that point is picked up.
				if(data.getInt("UserID", -1)==-1)
				{
					new RegisterUser(context).show();
				}
				else
				{
					rateDialog(false);
				}
			}
		});
	}
	
	private void rateDialog(boolean rated)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setPositiveButton("Оценить", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				RateBuild rateBuildTask = new RateBuild();
				// Sends case "1" with the dialog bar's current value as text, for example "3.5";
				// onPostExecute then sends the reply to completeRating.
				rateBuildTask.execute(Integer.toString(buildId), Integer.toString(data.getInt("UserID", -1)),"1",Float.toString(ratingBarDialog.getRating()));
			}
		});
		// The cancel button does nothing itself; pressing it just closes the dialog without
		// sending a request.
		builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{

			}
		});
		
		
		FrameLayout frame = new FrameLayout(context);
		ratingBarDialog = new RatingBar(context);
		ratingBarDialog.setMax(5);
		ratingBarDialog.setStepSize(0.01F);
		// A rerating starts from the bar already shown. A first rating starts at zero stars.
		if(rated)
		{
			ratingBarDialog.setRating(ratingBar.getRating());
		}
		else
		{
			ratingBarDialog.setRating(0.0F);
		}
		FrameLayout.LayoutParams ratingParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		ratingParams.gravity = Gravity.CENTER_HORIZONTAL;
		frame.addView(ratingBarDialog, ratingParams);
		
		AlertDialog dialog = builder.create();
		
		dialog.setView(frame);
		
		dialog.show();
	}
	
	private void completeRating(String result)
	{
		try
		{
			// Success means the first line of the reply parses to 1. An empty reply has no
			// newline, so substring(0, -1) throws and the catch below shows the failure toast.
			if(Integer.parseInt(result.substring(0,result.indexOf("\n")))==1)
			{
				Toast.makeText(context, "Билд оценён успешно!", Toast.LENGTH_LONG).show();
				// Removes the button or the old bar first; without this, rated would add a second
				// label and bar next to them.
				main.removeAllViews();
				rated(ratingBarDialog.getRating());
			}
			else
			{
				Toast.makeText(context, "Оценка билда не удалась, поблемы с подключением, пожалуйста повторите попытку позже!", Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception e)
		{
			Toast.makeText(context, "Оценка билда не удалась, поблемы с подключением, пожалуйста повторите попытку позже!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs the HTTP POST off the UI thread and hands the reply to the UI thread. It keeps the
	 * reply body in result and the mode in taskCase, and onPostExecute uses both to choose between
	 * checkRating and completeRating.
	 */
	private class RateBuild extends AsyncTask<String, Void, Integer>
	{
		private String result;
		private String taskCase;
		
		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override
		protected Integer doInBackground(String... params)
		{
			result = "";
			// Stores the mode so that onPostExecute, which gets only the status code, knows which
			// handler to call.
			taskCase = params[2];
			int statusCode = 0;
			
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://builds.example/smite/RateR.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("buildId", params[0]));
				nameValuePairs.add(new BasicNameValuePair("userId", params[1]));
				nameValuePairs.add(new BasicNameValuePair("case", params[2]));
				nameValuePairs.add(new BasicNameValuePair("rating", params[3]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				int executeCount = 0;
				HttpResponse response = null;
				// retry on request timeout, up to 50 attempts
				do
				{
					executeCount++;
					response = httpclient.execute(httppost);
					statusCode = response.getStatusLine().getStatusCode();
				}
				while(executeCount<50 && statusCode==HttpURLConnection.HTTP_CLIENT_TIMEOUT);
				// A 408 here means all 50 attempts timed out, and onPostExecute treats it as a
				// connection error. Any other status, even a server error, goes on to have its
				// body read and parsed.
				Log.d("BuildRater", "statusCode: " + statusCode);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				try
	            {
	                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                while ((line = reader.readLine()) != null)
	                {
	                    // Each line is given back its newline, so a successful read always ends in
	                    // "\n", which completeRating relies on to find the first line.
	                    sb.append(line + "\n");
	                }
	                is.close();
	                result = sb.toString();
	            }
	            catch (Exception e)
	            {
	                Log.e("log_tag", "Error converting result "+e.toString());
	                // A failed read is reported as 408 too, so the code uses that single status
	                // for every failure.
	                statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
	            }
			}
			catch (Exception e)
			{
				// Any exception while building or sending the request also becomes 408, so no
				// handler ever sees a half-filled result.
				statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				e.printStackTrace();
			}
			
			return statusCode;
		}
		
		@Override
		protected void onPostExecute(Integer headerCode)
		{
			// Every failure path arrives here as 408 and gets the same connection-error toast; the
			// view is left as it was.
			if(headerCode==HttpURLConnection.HTTP_CLIENT_TIMEOUT)
			{
				Toast.makeText(context, "Ошибка при подключении к серверу, пожалуйста повторите попытку позже!", Toast.LENGTH_LONG).show();
			}
			else if(taskCase.equals("0"))
			{
				// Case "0" is the lookup started in onCreateView; any other case is a submit from
				// rateDialog.
				checkRating(result);
			}
			else
			{
				completeRating(result);
			}
		}
		
	}
}
