/*
 * Runs up to sixteen independent countdown timers on one screen, each started by touching its
 * button and announced by short recorded sounds. getViews binds every button to a fixed slot index
 * and a duration, and the touch handlers hand both to countdown. countdown dims the button, shows
 * the remaining seconds as its text, and calls beep with the slot index once near the end and
 * again at zero. The per-slot flags in klik are shared between the touch handlers and the timers,
 * so a slot cannot be restarted until its timer has finished. onDetach sets back so that timers
 * still running afterwards play nothing.
 */
package com.lordavel.smite.builds.russia;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

public class Timers extends SherlockFragment {

	/**
	 * Root of the inflated layout; getViews looks every button up inside it, so it must be
	 * assigned before getViews runs.
	 */
	View view;
	Context context;
	Button red, green, blue, yellow, orange, white, white1, orange1, yellow1, red1, green1, blue1, fg, gf, fury, fury1;
	/**
	 * One running flag per slot, indexed by the slot number passed to countdown and beep rather
	 * than by field order. A touch handler sets its slot's flag and onFinish clears it.
	 */
	Boolean[] klik = new Boolean[16];
	int[] odbijanje = new int[16];
	/**
	 * Set only in onDetach; while true, beep creates no player at all.
	 */
	Boolean back = false;

	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host activity, which later casts to Activity rely on; beep also uses it to build
		// each MediaPlayer.
		context = getActivity();

		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);

		view = inflater.inflate(R.layout.activity_timers, container, false);

		// The Boolean elements start as null, and comparing a null Boolean with false would throw
		// when it unboxes, so every slot is set to false before any handler can read it.
		for (int i = 0; i < 16; i++) {
			klik[i] = false;
			odbijanje[i] = 0;
		}

		getViews();

		return view;

	}

	public void getViews() {
		red = (Button) view.findViewById(R.id.button3);
		green = (Button) view.findViewById(R.id.button4);
		blue = (Button) view.findViewById(R.id.button5);
		yellow = (Button) view.findViewById(R.id.button6);
		orange = (Button) view.findViewById(R.id.button7);
		white = (Button) view.findViewById(R.id.button8);

		white1 = (Button) view.findViewById(R.id.button11);
		orange1 = (Button) view.findViewById(R.id.button12);
		yellow1 = (Button) view.findViewById(R.id.button13);
		red1 = (Button) view.findViewById(R.id.button14);
		green1 = (Button) view.findViewById(R.id.button15);
		blue1 = (Button) view.findViewById(R.id.button16);

		fg = (Button) view.findViewById(R.id.button9);
		gf = (Button) view.findViewById(R.id.button10);

		fury = (Button) view.findViewById(R.id.button20);
		fury1 = (Button) view.findViewById(R.id.button21);

		// Full opacity marks a button as idle; countdown lowers it while that slot runs, and
		// onFinish raises it back to 255.
		blue.getBackground().setAlpha(255);
		blue1.getBackground().setAlpha(255);
		green.getBackground().setAlpha(255);
		green1.getBackground().setAlpha(255);
		red.getBackground().setAlpha(255);
		red1.getBackground().setAlpha(255);
		white.getBackground().setAlpha(255);
		white1.getBackground().setAlpha(255);
		orange.getBackground().setAlpha(255);
		orange1.getBackground().setAlpha(255);
		yellow.getBackground().setAlpha(255);
		yellow1.getBackground().setAlpha(255);
		fg.getBackground().setAlpha(255);
		gf.getBackground().setAlpha(255);

		fury.getBackground().setAlpha(255);
		fury1.getBackground().setAlpha(255);

		white.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// onTouch receives every MotionEvent of a gesture, so the down event starts the
				// timer and the move and up events that follow find klik already true and take the
				// else branch. Returning false leaves the event to the button's own handling.
				if (klik[0] == false) {
					countdown(white, 240000, 0, 20);
					klik[0] = true;
				} else {
					odbijanje[0]++;
				}
				return false;
			}
		});

		white1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[1] == false) {
					countdown(white1, 100000, 1, 20);
					klik[1] = true;
				} else {
					odbijanje[1]++;
				}
				return false;
			}
		});

		orange.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[2] == false) {
					countdown(orange, 240000, 2, 20);
					klik[2] = true;
				} else {
					odbijanje[2]++;
				}
				return false;
			}
		});

		yellow.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[3] == false) {
					countdown(yellow, 100000, 3, 20);
					klik[3] = true;
				} else {
					odbijanje[3]++;
				}
				return false;
			}
		});

		yellow1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[4] == false) {
					countdown(yellow1, 240000, 4, 20);
					klik[4] = true;
				} else {
					odbijanje[4]++;
				}
				return false;
			}
		});

		orange1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[5] == false) {
					countdown(orange1, 240000, 5, 20);
					klik[5] = true;
				} else {
					odbijanje[5]++;
				}
				return false;
			}
		});

		red.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[6] == false) {
					countdown(red, 100000, 6, 20);
					klik[6] = true;
				} else {
					odbijanje[6]++;
				}
				return false;
			}
		});

		red1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[7] == false) {
					countdown(red1, 240000, 7, 20);
					klik[7] = true;
				} else {
					odbijanje[7]++;
				}
				return false;
			}
		});

		green.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[8] == false) {
					countdown(green, 240000, 8, 20);
					klik[8] = true;
				} else {
					odbijanje[8]++;
				}
				return false;
			}
		});

		green1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[9] == false) {
					countdown(green1, 240000, 9, 20);
					klik[9] = true;
				} else {
					odbijanje[9]++;
				}
				return false;
			}
		});

		blue.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[10] == false) {
					countdown(blue, 240000, 10, 20);
					klik[10] = true;
				} else {
					odbijanje[10]++;
				}
				return false;
			}
		});

		blue1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[11] == false) {
					countdown(blue1, 100000, 11, 20);
					klik[11] = true;
				} else {
					odbijanje[11]++;
				}
				return false;
			}
		});

		// Both buttons below use slots 14 and 15 even though they are declared last, and beep
		// picks their sounds by those numbers. A slot number changed here must also be changed in
		// beep.
		fury.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[14] == false) {
					countdown(fury, 120000, 14, 20);
					klik[14] = true;
				} else {
					odbijanje[14]++;
				}
				return false;
			}
		});

		fury1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[15] == false) {
					countdown(fury1, 120000, 15, 20);
					klik[15] = true;
				} else {
					odbijanje[15]++;
				}
				return false;
			}
		});

		// 300000 ms is the one duration that countdown dims less, to alpha 180 instead of 120.
		fg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[12] == false) {
					countdown(fg, 300000, 12, 20);
					klik[12] = true;
				} else {
					odbijanje[12]++;
				}
				return false;
			}
		});

		gf.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (klik[13] == false) {
					countdown(gf, 300000, 13, 20);
					klik[13] = true;
				} else {
					odbijanje[13]++;
				}
				return false;
			}
		});

	}

	/**
	 * Takes the duration in milliseconds, the slot index i and the warning lead vreme in seconds.
	 * Each call builds its own CountDownTimer that ticks once per second, and nothing keeps a
	 * reference to it after start.
	 */
	private void countdown(final Button button, long time, final int i,
			final int vreme) {
		// The dimming level depends only on the exact duration, so a 300000 ms timer looks
		// different from the 240000, 120000 and 100000 ms ones.
		if (time == 300000) {
			button.getBackground().setAlpha(180);
		} else {
			button.getBackground().setAlpha(120);
		}
		new CountDownTimer(time, 1000) {

			// Per-timer guard, so the warning sound plays on only one tick even though every later
			// tick also passes the time test.
			Boolean temp = true;

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction of a second. For example, 99987 ms left
				// shows "99".
				button.setText(""+millisUntilFinished / 1000);
				// With vreme 20 the threshold is 21000 ms, so the first tick with, say, 20990 ms
				// left shows "20" and plays the warning for slot i.
				if ((millisUntilFinished < vreme * 1000 + 1000) && temp) {
					temp = false;
					beep(i, 1);
				}
			}

			@Override
			public void onFinish() {
				beep(i, 2);
				// Clearing the flag here, only when the timer ends, is what lets the next touch
				// start this slot again.
				klik[i] = false;
				button.getBackground().setAlpha(255);
				button.setText("");
			}
		}.start();
	}

// Plays the announcement for timer i: j == 1 means "soon", j == 2 means "up".
public void beep(int i, int j){
	// Stays null unless one of the branches below matches the slot and phase.
	MediaPlayer mp = null;
		// Every branch tests both i and j, so at most one resource is chosen. For example, i 12
		// with j 2 picks the second sound for the button in slot 12.
		if(back == false){
		  if(i == 0 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.yourrightbluebuff_soon);
		  }
		  if(i == 0 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.yourrightbluebuff_up);
		  }
		  if(i == 1 && j == 1){
			   mp = MediaPlayer.create(context, R.raw.enemyrightfuries_soon);
		  }
		  if(i == 1 && j == 2){
			   mp = MediaPlayer.create(context, R.raw.enemyrightfuries_up);
		  }
		  if(i == 2 && j == 1){
			   mp = MediaPlayer.create(context, R.raw.yourredbuff_soon);
		  }
		  if(i == 2 && j == 2){
			   mp = MediaPlayer.create(context, R.raw.yourredbuff_up);
		  }
		  if(i == 3 && j == 1){
			   mp = MediaPlayer.create(context, R.raw.yourrightfuries_soon);
		  }
		  if(i == 3 && j == 2){
			   mp = MediaPlayer.create(context, R.raw.yourrightfuries_up);
		  }
		  if(i == 4 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.enemyrightbluebuff_soon);
		  }
   		  if(i == 4 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.enemyrightbluebuff_up);
		  }
		  if(i == 5 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.enemyorangebuff_soon);
		  }
		  if(i == 5 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.enemyorangebuff_up);
		  }
		  if(i == 6 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.yourleftfuries_soon);
		  }
		  if(i == 6 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.yourleftfuries_up);
		  }
		  if(i == 7 && j == 1){
			   mp = MediaPlayer.create(context, R.raw.enemyleftbluebuff_soon);
		  }
		  if(i == 7 && j == 2){
			   mp = MediaPlayer.create(context, R.raw.enemyleftbluebuff_up);
		  }
		  if(i == 8 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.yourorangebuff_soon);
		  }
		  if(i == 8 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.yourorangebuff_up);
		  }
		  if(i == 9 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.enemyredbuff_soon);
		  }
		  if(i == 9 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.enemyredbuff_up);
		  }
		  if(i == 10 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.yourleftbluebuff_soon);
		  }
		  if(i == 10 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.yourleftbluebuff_up);
		  }
		  if(i == 11 && j == 1){
	  		   mp = MediaPlayer.create(context, R.raw.enemyleftfuries_soon);
		  }
		  if(i == 11 && j == 2){
	  		   mp = MediaPlayer.create(context, R.raw.enemyleftfuries_up);
		  }
		  if(i == 12 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.firegiant_soon);
		  }
		  if(i == 12 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.firegiant_up);
		  }
		  if(i == 13 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.goldfury_soon);
		  }
		  if(i == 13 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.goldfury_up);
		  }
		  if(i == 14 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.rightmiddlefuries_soon);
		  }
		  if(i == 14 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.rightmiddlefuries_up);
		  }
		  if(i == 15 && j == 1){
		 	   mp = MediaPlayer.create(context, R.raw.leftmiddlefuries_soon);
		  }
		  if(i == 15 && j == 2){
		 	   mp = MediaPlayer.create(context, R.raw.leftmiddlefuries_up);
		  }
		// MediaPlayer.create returns a prepared player, so start can be called straight away
		// without a prepare step.
		mp.start();
	    // Each call creates a new player, and releasing it when playback completes frees that
	    // player once its single sound has played.
	    mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	    }
	}
	
	@Override
	public void onDetach() {
		// Runs super first, then uses context, which still holds the activity reference taken in
		// onCreateView.
		super.onDetach();
		// Silences the sounds of timers still running after the fragment leaves its activity, and
		// lets the screen turn off again.
		back = true;
		((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


}
