/*
 * Shows a title-less dialog whose two buttons open either an account-creation or a sign-in
 * sub-dialog, then sends the entered credentials as a form POST from a background task. Both flows
 * use the same RegisterAccount task type, told apart by a third parameter: "0" for create and "1"
 * for sign-in. onPostExecute uses that parameter to pass the response body to updateAccountLocaly
 * or signInAccountLocaly. The username field and progressDialog are shared: they are set when a
 * sub-dialog or request starts and read again when the reply arrives. On success the name and
 * numeric user ID are saved to the "UserID" shared preferences and the dialogs are closed.
 */
package com.lordavel.smite.builds.russia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.json.JSONObject;

public class RegisterUser extends Dialog {

	/**
	 * Context passed to the constructor, used for the sub-dialogs, toasts, the progress dialog and
	 * the shared preferences.
	 */
	private Context c;
	private Dialog createAccount;
	private Dialog signInDialog;
	private SharedPreferences data;
	private Editor preferencesEditor;
	/**
	 * Points at the username field of whichever sub-dialog was opened last. The reply handlers
	 * read it after the request finishes, so opening the other sub-dialog in between changes which
	 * text is saved.
	 */
	private EditText username;
	/**
	 * Set by each call*Task method and dismissed on every reply path, so it must be shown before
	 * the task's onPostExecute can run.
	 */
	private ProgressDialog progressDialog;

	public RegisterUser(Context context) {
		super(context);
		c = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Called before setContentView, which Android requires for window features to take
		 // effect.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_dialog);
		Button createNewAccount = (Button) findViewById(R.id.createAccount);
		Button signIn = (Button) findViewById(R.id.signInDone);

		createNewAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callCreateAccountDialog();
			}
		});

		signIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callSignInDialog();
			}
		});

	}

	private void callCreateAccountDialog() {

		createAccount = new Dialog(c);
		createAccount.requestWindowFeature(Window.FEATURE_NO_TITLE);
		createAccount.setContentView(R.layout.create_account_dialog);
		username = (EditText) createAccount.findViewById(R.id.username);
		final EditText password1 = (EditText) createAccount
				.findViewById(R.id.pass1);
		final EditText password2 = (EditText) createAccount
				.findViewById(R.id.pass2);
		Button done = (Button) createAccount.findViewById(R.id.createAccountDone);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button and the keyboard action both run the same validation before
				// registering.
				if (checkPassword(username.getText().toString(),
						password1.getText().toString(), password2.getText()
								.toString())) {
					callRegisterTask(password1);
				}
			}
		});

		password2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on the key-down of a hardware Enter or on the IME Done action. Returning
				// false lets the default handling go on, such as hiding the keyboard.
				if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					if (checkPassword(username.getText().toString(),
							password1.getText().toString(), password2.getText()
									.toString())) {
						callRegisterTask(password1);
					}
				}
				return false;

			}
		});

		createAccount.show();

	}

	private void callRegisterTask(EditText pass) {
		// Shows an indeterminate progress dialog, then starts the task with username, password and
		// "0", which selects the account-creation reply handler.
		progressDialog = ProgressDialog
				.show(c,
						"Пожалуйста Подождите",
						"Это может занять некоторое время!",
						true);
		RegisterAccount registerTask = new RegisterAccount();
		String params[] = { username.getText().toString(),
				pass.getText().toString(), "0" };
		registerTask.execute(params);
	}

	/**
	 * Checks in order: username length 6 to 20 inclusive, then that both passwords match, then
	 * password length 6 to 20. Only the first failing rule's toast is shown. For example, a
	 * 7-character name with "abc12" typed twice passes the name check and the match check, then
	 * fails because a length of 5 is <= 5.
	 */
	private boolean checkPassword(String username, String pass1, String pass2) {
		boolean canCreate = true;
		if (username.length() > 20 || username.length() < 6) {
			Toast.makeText(
					c,
					"Имя пользователя не может содержать больше 20 или меньше 6 символов!",
					Toast.LENGTH_LONG).show();
			canCreate = false;
		} else if (pass1.equals(pass2)) {
			if (pass1.length() <= 5 || pass1.length() >= 21) {
				Toast.makeText(c,
						"Пароль должен содержать хотя бы 6 и не более 20 символов!",
						Toast.LENGTH_LONG).show();
				canCreate = false;
			}
		} else {
			Toast.makeText(c, "Пароли не совпадают!", Toast.LENGTH_LONG).show();
			canCreate = false;
		}
		return canCreate;

	}

	/**
	 * Expects the body's first line to be an integer: nonzero is the new user ID and 0 means the
	 * name is taken. A body with no newline makes indexOf return -1, so substring throws and the
	 * catch shows the connection-error toast. The progress dialog is dismissed on every path
	 * because that call comes after the try block.
	 */
	private void updateAccountLocaly(String result) {
		try {

			// For example, "42\n" parses to 42, which is stored as UserID and closes both dialogs.
			// "0\n" shows the name-taken toast and leaves the create dialog open for another try.
			if (Integer.parseInt(result.substring(0, result.indexOf("\n"))) != 0) {
				data = c.getSharedPreferences("UserID", Context.MODE_PRIVATE);
				preferencesEditor = data.edit();
				preferencesEditor.putString("Username", username.getText()
						.toString());
				preferencesEditor.putInt("UserID",
						Integer.parseInt(result.substring(0, result.indexOf("\n"))));
				// commit writes synchronously, so the ID is stored before the dialogs close.
				preferencesEditor.commit();
				createAccount.dismiss();
				this.dismiss();
			} else {
				Toast.makeText(
						c,
						"Имя пользователя которое вы ввели уже существует, пожалуйста, выберите другое имя!",
						Toast.LENGTH_LONG).show();

			}

		} catch (Exception e) {
			Log.i("JSON parsing:", e.getMessage());
			Toast.makeText(c, "Ошибка подключения к серверу, пожалуйста, попробуйте снова позже!", Toast.LENGTH_LONG).show();
		}
		progressDialog.dismiss();
	}

	private void callSignInDialog() {
		// Reassigns the shared username field to this dialog's input, so the sign-in reply handler
		// saves the name typed here.
		signInDialog = new Dialog(c);
		signInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		signInDialog.setContentView(R.layout.sign_in_dialog);
		username = (EditText) signInDialog.findViewById(R.id.signInUsername);
		final EditText password = (EditText) signInDialog.findViewById(R.id.signInPass);
		Button done = (Button) signInDialog.findViewById(R.id.signInDone);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the request with no local length or format checks, unlike account
				// creation.
				callSignInTask(password);
			}
		});
		
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					callSignInTask(password);
				}
				return false;

				
			}
		});

		signInDialog.show();
		
	}

	private void callSignInTask(EditText pass) {
		progressDialog = ProgressDialog
				.show(c,
						"Пожалуйста Подождите",
						"Это может занять некоторое время!",
						true);
		RegisterAccount registerTask = new RegisterAccount();
		String params[] = { username.getText().toString(),
				pass.getText().toString(), "1" };
		registerTask.execute(params);
	}
	
	/**
	 * Expects a JSON array. An empty array means the credentials were rejected; otherwise the
	 * first object's "ID" and "USERNAME" are used. Error paths dismiss the progress dialog and
	 * return early, so the sign-in dialog stays open for a retry.
	 */
	private void signInAccountLocaly(String result) {
		try {
			JSONArray jArray = new JSONArray(result);
			if (jArray.length() == 0) {
				progressDialog.dismiss();
				Toast.makeText(
						c,
						"Имя пользователя или пароль не верны, пожалуйста, попробуйте снова или зарегистрируйте бесплатный аккаунт!",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				JSONObject jsonData = jArray.getJSONObject(0);

				data = c.getSharedPreferences("UserID", Context.MODE_PRIVATE);
				preferencesEditor = data.edit();
				preferencesEditor.putString("Username", username.getText()
						.toString());
				preferencesEditor.putInt("UserID",
						jsonData.getInt("ID"));
				preferencesEditor.commit();
				Toast.makeText(
						c,
						"Добро пожаловать " + jsonData.getString("USERNAME")
								+ "!", Toast.LENGTH_LONG).show();

			}

		} catch (Exception e) {
			Log.i("JSON parsing:", e.getMessage());
			progressDialog.dismiss();
			Toast.makeText(c, "Ошибка подключения к серверу, пожалуйста, попробуйте снова позже!", Toast.LENGTH_LONG).show();
			return;
		}

		 // Reached only when the array was non-empty and the preferences were saved, so the
		 // dialogs close only after a successful sign-in.
		 progressDialog.dismiss();
		 signInDialog.dismiss();
		 this.dismiss();

	}

	/**
	 * Runs the POST off the UI thread and returns the HTTP status. result and taskCase are written
	 * in doInBackground and read in onPostExecute, which AsyncTask runs after doInBackground
	 * finishes.
	 */
	private class RegisterAccount extends AsyncTask<String, Void, Integer> {

		private String result;
		private String taskCase;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... params) {
			result = "";
			// 408 marks any failure. It is the starting value and both catch blocks set it, so
			// onPostExecute treats network errors and a real 408 reply the same way.
			int statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			taskCase = params[2];

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"http://builds-server.example/smite/RegisterUserR.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("username",
						params[0]));
				nameValuePairs.add(new BasicNameValuePair("password",
						params[1]));
				nameValuePairs.add(new BasicNameValuePair("case",
						params[2]));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				
				int code = 0;
				HttpResponse response;
				
				// Retry while the server answers with a request timeout
				do {
					// code counts attempts. A server that keeps answering 408 ends the loop after
					// the 50th request, with statusCode still 408.
					code++;
				response = httpclient.execute(httppost);
				statusCode = response.getStatusLine().getStatusCode();
				} while (code < 50 && statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT);

				Log.d("Sample Studio", "statusCode: " + statusCode);
				
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				try {
					// Reads the body as ISO-8859-1, line by line, and appends "\n" after every
					// line including the last. updateAccountLocaly relies on that newline.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
				} catch (Exception e) {
					Log.e("log_tag", "Error converting result " + e.toString());
					// A failure while reading the body is also reported as 408, so the partial
					// result is never parsed.
					statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				}
			} catch (Exception e) {
				statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				e.printStackTrace();
			}
			return statusCode;
		}

		@Override
		protected void onPostExecute(Integer headerCode) {
			// Any status other than 408, such as 200 or 500, goes on to parse whatever body was
			// read.
			if (headerCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				progressDialog.dismiss();
				Toast.makeText(
						c,
						"Ошибка подключения к серверу, пожалуйста, попробуйте снова позже!",
						Toast.LENGTH_LONG).show();
			} else if (taskCase.equals("0")) {
				updateAccountLocaly(result);

			} else if (taskCase.equals("1")) {
				signInAccountLocaly(result);

			}

		}

	}
}
