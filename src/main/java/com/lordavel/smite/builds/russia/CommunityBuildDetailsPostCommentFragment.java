/*
 * Lets a user post a comment on one build from an inflated layout with a text box and a send
 * button. The build id comes from the arguments set by newInstance, and the user id comes from the
 * "UserID" shared preferences. With no stored id, the send button opens a RegisterUser dialog
 * instead. A valid comment is sent by a background task while a non-cancelable progress dialog
 * shows. On success the task's UI-thread callback shows a toast, clears the input and asks the
 * host activity to refresh comments; otherwise it reports the failure in a toast.
 */
package com.lordavel.smite.builds.russia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class CommunityBuildDetailsPostCommentFragment extends SherlockFragment{
	EditText comment;
	ImageButton send;
	View view;
	/**
	 * Preferences holding the stored user id; -1 under "UserID" means no user is registered yet.
	 */
	SharedPreferences data;
	int buildId;
	ProgressDialog progressDialog;
	Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		context = getActivity();
		view = inflater.inflate(R.layout.send_comment,container, false);
		comment = (EditText)view.findViewById(R.id.build_message_edit);
		send = (ImageButton)view.findViewById(R.id.build_message_send);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// data is assigned later in onCreateView, but a click can only arrive after
				// onCreateView returns, so it is set by then.
				if(data.getInt("UserID", -1) == -1){
					RegisterUser registerUser = new RegisterUser(context);
					registerUser.show();
				}
				else{
					// String.length counts UTF-16 chars and must be from 3 to 1000 inclusive; for
					// example, 2 chars gives the warning toast and 3 chars is sent.
					if(comment.getText().toString().length() >= 3 && comment.getText().toString().length() <= 1000){
					// The dialog is kept in a field so onPostExecute can dismiss it, and
					// setCancelable(false) stops the user from closing it during the post.
					progressDialog = new ProgressDialog(context);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage("Публикация коментария...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					PostComment postCommentTask = new PostComment();
					// Argument order must match doInBackground: build id, user id, comment text.
					postCommentTask.execute(Integer.toString(buildId), Integer.toString(data.getInt("UserID", -1)), comment.getText().toString());
					Log.i("comment",comment.getText().toString());}
					else{
						Toast.makeText(context, "Коментарий должен содержать хотя бы 3 и не больше 1000 символов!", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		buildId = getArguments().getInt("buildId");
		data = context.getSharedPreferences("UserID", Context.MODE_PRIVATE);
		return view;
		
	
	
	}
	public static CommunityBuildDetailsPostCommentFragment newInstance(int index) {
		CommunityBuildDetailsPostCommentFragment f = new CommunityBuildDetailsPostCommentFragment();

        Bundle args = new Bundle();
        args.putInt("buildId", index);
        f.setArguments(args);

        return f;
    }
	/**
	 * Posts the comment off the UI thread. Like the list task, it returns the final HTTP status
	 * with 408 as the failure marker and keeps the body in result.
	 */
	private class PostComment extends AsyncTask<String, Void, Integer> {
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
			
				
				httppost = new HttpPost("http://smite-builds.example/smite/PostCommentR.php");
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("buildId", params[0]));
				nameValuePairs.add(new BasicNameValuePair("userId", params[1]));
				nameValuePairs.add(new BasicNameValuePair("comment", params[2]));
				// The form is encoded as UTF-8, so non-ASCII comment text is sent as UTF-8 bytes.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				int matches = 0;
				HttpResponse response;
				// retry while the server answers with a request timeout
				do {
	                // Up to 50 attempts; the loop exits on the first status other than 408.
	                matches++;
	                response = httpclient.execute(httppost);  
	                
	                statusCode = response.getStatusLine().getStatusCode();  
	            } while (matches < 50 && statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT);
				
				
				Log.d("256 Design","statusCode: "+statusCode);
				HttpEntity entity = response.getEntity();

				is = entity.getContent();

		        //convert response to string
		        try{
		            // Lines are re-joined with a trailing newline, so the body ends in one
		            // whenever any line was read; onPostExecute relies on that newline to isolate
		            // the first line.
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
			if(headerCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
			Toast.makeText(context, "Ошибка подключения к серверу, пожалуйста, попробуйте снова позже!", Toast.LENGTH_LONG).show();
			else{
				try{
					// the first line of the response is 1 on success
					if(Integer.parseInt(result.substring(0, result.indexOf("\n"))) == 1){								
						Toast.makeText(context, "Коментарий успешно опубликован!", Toast.LENGTH_LONG).show();
						// The cast requires the host to be a CommunityBuildDetailsActivity; a
						// failed cast also lands in the catch and its failure toast.
						CommunityBuildDetailsActivity activity = (CommunityBuildDetailsActivity)getActivity();
						activity.refreshComments();
						comment.setText("");
					}
					else{
						Toast.makeText(context, "Публикация коментария не удалась, ошибка подключения, пожалуйста, попробуйте снова позже!", Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					Toast.makeText(context, "Публикация коментария не удалась, ошибка подключения, пожалуйста, попробуйте снова позже!", Toast.LENGTH_LONG).show();
				}
			
			}
			// Dismissal sits outside every branch, so the dialog closes after success, failure and
			// the timeout toast alike.
			progressDialog.dismiss();
			
        }

	}
}
