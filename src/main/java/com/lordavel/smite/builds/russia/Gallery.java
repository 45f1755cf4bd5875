/*
 * Shows a fan-art gallery. onCreateView adds three header lines and a spinner, then starts
 * DownloadGallery with this fragment, and downloadImages turns a JSON result into image URLs.
 * Images then load one at a time. callNextImage starts a GetImageTask, whose onPostExecute swaps
 * the trailing spinner for the scaled picture and advances count. It then either chains the next
 * load or, after every third image, adds a button that resumes the chain. At most three pictures
 * stay under the headers, the oldest being dropped. A long press offers to set a picture as
 * wallpaper or save it as a JPEG; onStop cancels running tasks and onStart restarts what was
 * cancelled.
 */
package com.lordavel.smite.builds.russia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gallery extends SherlockFragment {
	   Context context;
	   /**
	    * Image views indexed like name; entries whose view has been removed are set to null.
	    */
	   ImageView [] image;
	   LinearLayout maingallery;
	   int width;
	   int length;
	   /**
	    * Index of the next image to load; onStart also reads it to retry a cancelled load.
	    */
	   int count=0;
	   /**
	    * Index of the oldest image still shown, the next one to be dropped.
	    */
	   int del_count=0;
	   DownloadGallery ddb;
	   /**
	    * The current or last image load; loads run one at a time.
	    */
	   GetImageTask task;
	   String [] name;
	   /**
	    * Counter appended to saved file names.
	    */
	   int time=0;

	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      context = getActivity();
	      View view = inflater.inflate(R.layout.activity_gallery, container, false);
	      maingallery = (LinearLayout)view.findViewById(R.id.maingallery);
	      TextView d0 = new TextView(context);
	      d0.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	      d0.setText("Отправляйте нам больше Smite арта по электронной почте:");
	      d0.setTextColor(Color.WHITE);
	      TextView d1 = new TextView(context);
	      d1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	      d1.setText("fanart@example.com");
	      d1.setTextColor(Color.WHITE);
	      TextView d2 = new TextView(context);
	      d2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	      d2.setText("Зажмите картинку, чтобы установить её на вашем заднем фоне!c");      
	      d2.setTextColor(Color.WHITE);
	      maingallery.addView(d0);
	      maingallery.addView(d1);
	      maingallery.addView(d2);
	      // The first GetImageTask removes this spinner; callNextImage(0) adds none because 0 is a
	      // multiple of 3.
	      maingallery.addView(new ProgressBar(context,null,android.R.attr.progressBarStyleLarge));
	      ddb = new DownloadGallery(this); 
	      ddb.execute();
	      DisplayMetrics displaymetrics = new DisplayMetrics();
	      ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	      width = displaymetrics.widthPixels;
	      // With no network, the dialog offers a retry; the download task has already been started
	      // above.
	      if(!isNetworkAvailable()){
	    	  dialog();
	      }
	      return view;

	   }
	   
	 @Override
	 public void onStop() {
	   super.onStop();
	   // A cancelled task does not reach onPostExecute, so a cancelled image load leaves its
	   // spinner in place and count unchanged for onStart.
	   if(ddb!=null && ddb.getStatus() == AsyncTask.Status.RUNNING){
		   ddb.cancel(true);
	   }
	   if(task!=null && task.getStatus() == AsyncTask.Status.RUNNING){
		   task.cancel(true);
	   }
	 }

	 @Override
	 public void onStart() {
	   super.onStart();
	   // Starts again what onStop cancelled: the list, or the picture whose spinner still shows. A
	   // view made anew by onCreateView loads its own list instead.
	   if(ddb.isCancelled()){
		   ddb = new DownloadGallery(this);
		   ddb.execute();
	   } else if(task!=null && task.isCancelled() && ddb.getStatus() == AsyncTask.Status.FINISHED){
		   task = new GetImageTask();
		   task.execute(new String[] {name[count]});
	   }
	 }
	   
	 @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      // Keeps the fragment instance, with count, name and its tasks, across configuration
	      // changes; onCreateView still runs again and starts a new list download.
	      setRetainInstance(true);
	   }
	 
	 public void downloadImages(String result) {
			Log.i("result",result);
			try {
				JSONObject mainJSON = new JSONObject(result);
				// A missing GALLERY array or malformed text throws JSONException, which shows the
				// connection dialog.
				JSONArray imagesArray = mainJSON.getJSONArray("GALLERY");
				name = new String[imagesArray.length()];
				image = new ImageView[imagesArray.length()];
				length = imagesArray.length();
				
				
				for (int i = 0; i < imagesArray.length(); i++) {
					JSONObject json_data = imagesArray.getJSONObject(i);
					// Each NAME is appended to the fixed gallery address to form its URL.
					name[i] = "http://fanart.example/smitefanart/"+json_data.getString("NAME");	    	  
				}
				// The retained count restarts with the new list, as after a rotation.
				count = 0;
				del_count = 0;
				callNextImage(0);
			} catch (JSONException e) {
				dialog();
				Log.e("log_tag", "Error parsing data " + e.toString());
			}
			
		}
	 public void callNextImage(int pos){
		 // Multiples of 3 already have a spinner, from onCreateView or the more-images button, so
		 // a spinner is added only for other positions and one spinner trails the list during each
		 // load.
		 if(pos%3!=0){
			 maingallery.addView(new ProgressBar(context,null,android.R.attr.progressBarStyleLarge));
		 }
		 task = new GetImageTask();
		 task.execute(new String[] {name[pos]});
	 } 
	   /**
	    * Offers a Refresh button that starts a new list download only when a network is available,
	    * otherwise shows a toast.
	    */
	   public  void dialog(){
		   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle("Ошибка подключения к интернету!");
			alertDialogBuilder
					.setCancelable(true)
					.setPositiveButton("Refresh!", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if(isNetworkAvailable()){
								    	  DownloadGallery ddb = new DownloadGallery(Gallery.this); 
								 	      ddb.execute();
								     }
									else{
										Toast.makeText(context,
												"Нет подключения к интернету!",
												Toast.LENGTH_LONG).show();
									}
								}
							});
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			alertDialog.show();
	   }
	   	private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // No active network gives null, which counts as unavailable.
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
	   	
	   	private class GetImageTask extends AsyncTask<String, Void, ArrayList<Bitmap>> {
		    @Override
		    protected ArrayList<Bitmap> doInBackground(String... urls) {
		    	// One bitmap per URL, null where a download failed; callNextImage passes a single
		    	// URL, so onPostExecute reads only index 0.
		    	ArrayList<Bitmap> map = new ArrayList<Bitmap>();
		        for (int i = 0; i < urls.length; i++) {
		            map.add(downloadImage(urls[i]));
		        }
		        return map;
		    }

		    // Sets the Bitmap returned by doInBackground
		    @Override
		    protected void onPostExecute(final ArrayList<Bitmap> result) {
		         // Removes the trailing spinner before any picture is added.
		         maingallery.removeViewAt(maingallery.getChildCount()-1);
		         // A failed download adds nothing but still advances count, so the chain moves on.
		         if( result.get(0) != null){
		        	 // Scaled to the screen width less 20 pixels with the height kept in
		        	 // proportion: width 720 and a 1400x900 picture give 700x450. The 20 pixels
		        	 // match the 10-pixel padding on each side.
		        	 final Bitmap wall = Bitmap.createScaledBitmap(result.get(0), (width-20), (int) Math.round((double)(width-20) / result.get(0).getWidth() * result.get(0).getHeight()), false);
		        	  image[count] = new ImageView(context);
		        	  image[count].setImageBitmap(wall);
		        	  image[count].setPadding(10, 10, 10, 10);
		          	  image[count].setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							wallpaper(wall,count);
							return true;
						}
		          	  });
		          	  maingallery.addView(image[count]);
		          	  // Children are the three header lines plus the pictures, so a fourth picture
		          	  // makes 7 and the oldest, at index 3, is removed; del_count tracks which
		          	  // array entry that was.
		          	  if (maingallery.getChildCount() > 6) {
		          		  image[del_count] = null ;
		          		  del_count++;
		          		  maingallery.removeViewAt(3);
		          	  }
		          }
		         count++;
		        // After images 1 and 2 of each group the chain goes on at once; when count reaches
		        // 3, 6, 9 and so on, a button waits for the user.
		        if(count < length ) {
					  if(count%3 != 0) {
						 callNextImage(count); 
					  }
					  else
					  {
						  Button moreImages = new Button(context);
						  moreImages.setText("Загрузить больше картинок!");
						  moreImages.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 // Replaces the button with a spinner, which callNextImage relies
								 // on because count is a multiple of 3 here.
								 maingallery.removeViewAt(maingallery.getChildCount()-1);
								 maingallery.addView(new ProgressBar(context,null,android.R.attr.progressBarStyleLarge));
								callNextImage(count);
							}
						});
						  maingallery.addView(moreImages);
						  
					  }
		        }	  
	          }

			/**
			 * Shows a dialog with set-as-wallpaper, cancel and save choices for the scaled bitmap.
			 */
			public void wallpaper(final Bitmap image,int count) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton("Установить на заднем фоне?", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
		          			    final WallpaperManager wm = WallpaperManager.getInstance(context);  
		          			    try {
									// An IOException from setBitmap is logged and reported in a
									// toast.
									wm.setBitmap(image);
								} catch (IOException e) {
									Log.e("wallpaper error","Нельзя установить картинку на задний фон",e);
									Toast.makeText(context,"Нельзя установить картинку на задний фон!",Toast.LENGTH_LONG).show();
								}  
						   	}
						});
					builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
						        dialog.dismiss();
						   }
						});
					builder.setNeutralButton("Сохранить", new DialogInterface.OnClickListener() {
						   @SuppressLint("SimpleDateFormat")
						   public void onClick(DialogInterface dialog, int id) {

							   ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							   // Quality 100; the bytes are written to the root of external
							   // storage below.
							   image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
							   Calendar c1 = Calendar.getInstance();
							   // Date and time down to the millisecond, then the time counter, which keeps
							   // saves made within one millisecond apart.
							   String myfrmt = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(c1.getTime())+Integer.toString(time++);
							   File f = new File(Environment.getExternalStorageDirectory()
							            + File.separator + myfrmt+".jpg");
							   try {
								   // createNewFile does nothing if the file exists, and the stream
								   // then overwrites it.
								   f.createNewFile();
								   FileOutputStream fo = new FileOutputStream(f);
								   try {
									   fo.write(bytes.toByteArray());
								   } finally {
									   fo.close();
								   }
								   Toast.makeText(context,"Изображение сохранено в вашем каталоге!",Toast.LENGTH_LONG).show();
							      } catch (IOException e) {
							         e.printStackTrace();
							         Toast.makeText(context,"Не удалось сохранить изображение!",Toast.LENGTH_LONG).show();
							      }   
						   }
						});
					AlertDialog dialog = builder.create();
				 dialog.show();					
				  
			}
		    // Downloads the image at the given URL and decodes it into a Bitmap
		    private Bitmap downloadImage(String url) {
		        Bitmap bitmap = null;
		        InputStream stream = null;
		        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		        // A sample size of 1 decodes at full resolution.
		        bmOptions.inSampleSize = 1;

		        try {
		            stream = getHttpConnection(url);
		            bitmap = BitmapFactory.
		                    decodeStream(stream, null, bmOptions);
		            if (stream != null) {
		                stream.close();
		            }
		        } catch (IOException e1) {
		            e1.printStackTrace();
		        }
		        return bitmap;
		    }

		    // Makes HttpURLConnection and returns InputStream
		    private InputStream getHttpConnection(String urlString)
		            throws IOException {
		        InputStream stream = null;
		        URL url = new URL(urlString);
		        URLConnection connection = url.openConnection();

		        try {
		            HttpURLConnection httpConnection = (HttpURLConnection) connection;
		            httpConnection.setRequestMethod("GET");
		            httpConnection.connect();

		            // Only a 200 response yields a stream; any other code, or an exception while
		            // connecting, returns null. The URL constructor and openConnection can still
		            // throw IOException, which downloadImage catches.
		            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		                stream = httpConnection.getInputStream();
		            }
		        }

		        catch (Exception ex) {
		            ex.printStackTrace();
		        }
		        return stream;
		    }


		  }
	}
