package com.telmerix.horrorspeech;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

//Exit splash screen

public class SplashExit extends Activity {
	private static final String DEBUG_TAG = "SplashExit.java";

	MediaPlayer player; 
	private AdView adViewAM;	

	//Fade Out Volume control
	static private final double MaxVolume = 0.80;
	/**
	 * Shared fade level, multiplied by both fade tasks; the player volume is always level × 0.8.
	 * Starts at 0.1 and is reset to 0.10 after each completed fade-out, so the next fade-in starts
	 * quietly.
	 */
	public static float level = 0.1f;

	//AsyncTask
	FadeOutMusic mtask_fadeout_music = new FadeOutMusic();
	FadeInMusic mtask_fadein_music = new FadeInMusic();
	AutoFinish auto_finish = new AutoFinish();

	//Background Music
	MediaPlayer mpMain;

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_exit);

		//Music Setup
		mpMain = null;				
		// The field initializers leave unstarted tasks here. Nulling them makes the null checks in
		// playBackgroundMusic mean "a fade is running", so the first fade-out is not skipped.
		mtask_fadeout_music = null;
		mtask_fadein_music = null;

		//Music
		if (Biblespeechsolo.int_Music_Intro_Pref == 1)
			Biblespeechsolo.MusicBackgroundOn = true;
		else
			Biblespeechsolo.MusicBackgroundOn = false;

		if (Biblespeechsolo.MusicBackgroundOn)
			playBackgroundMusic(true);

		//-------------------------
		//Button Click Exit Button
		//-------------------------

		final Button exitButton = (Button) findViewById(R.id.SplashExitButton);
		exitButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						//Disable exit button
						exitButton.setEnabled(false);

						//Music Pause
						if (Biblespeechsolo.MusicBackgroundOn)
						{
							playBackgroundMusic(false);
						}
						// Stops the 40-second timer so it cannot trigger a second shutdown.
						auto_finish.cancel(true);

						//Close All Threads and App (finish() call is unneccesary)
						android.os.Process.killProcess(android.os.Process.myPid());
						SplashExit.this.finish(); 

					}
				}); 


		//Animate Layout (Transition instead of Zooming) from bigger to smaller(Scale Animation)
		final LinearLayout layoutToAnimate=(LinearLayout) findViewById(R.id.LayoutSplashExit); 
		layoutToAnimate.setBackgroundResource(R.drawable.israel_splash_200);      

		//Scale Animation
		Animation splash_animate = AnimationUtils.loadAnimation(this, R.anim.decrease);
		layoutToAnimate.startAnimation(splash_animate);  

		//Request Ads from AdMob Server
		// Create the adView.
		adViewAM = new AdView(this);
		adViewAM.setAdSize(AdSize.SMART_BANNER);

		//Call Strings
		adViewAM.setAdUnitId(getResources().getString(R.string.AdMobID));

		// Initiate a generic request to load it with an ad.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		LinearLayout layout = (LinearLayout) findViewById(R.id.splash_exitAdLayout);

		// Add the adView to it
		layout.addView(adViewAM);

		// Start loading the ad in the background.
		adViewAM.loadAd(adRequestBuilder.build());

		//Auto Finish
		auto_finish.execute();

		//******************
		// Title Text
		//******************
		//First line Title
		TextView first_line_title = (TextView) findViewById(R.id.LayoutSplashExitTitleFirstLine);
		TextView second_line_title = (TextView) findViewById(R.id.LayoutSplashExitTitleSecondLine);

		//Font Style Bold
		Typeface segoeuib_font = Typeface.createFromAsset(getAssets(), "fonts/SEGOEUIB.TTF");
		first_line_title.setTypeface(segoeuib_font, Typeface.BOLD);
		second_line_title.setTypeface(segoeuib_font, Typeface.BOLD);

	}

	/**
	 * A screen that ends without the exit paths, for example when it is recreated, stops its
	 * music: the new one starts its own.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mtask_fadein_music != null) {
			mtask_fadein_music.cancel(true);
		}
		if (mpMain != null) {
			mpMain.release();
			mpMain = null;
		}
	}

	/**
	 * Back does not call super. It starts the fade-out, stops the timer and ends the whole
	 * process.
	 */
	@Override
	public void onBackPressed() {

		//Music Pause
		playBackgroundMusic(false);	    		

		auto_finish.cancel(true);

		//Close All Threads and App (finish() call is unneccesary)
		android.os.Process.killProcess(android.os.Process.myPid());
		SplashExit.this.finish(); 

		return;

	}

	//******************** 
	// Background Music 
	//******************** 
	public void playBackgroundMusic(Boolean isOn)
	{

		if (isOn)
		{

			// Any running fade-out is cancelled before playback starts again.
			if (mtask_fadeout_music != null) {
				mtask_fadeout_music.cancel(true);
				mtask_fadeout_music = null;
			}

			// A player is only created when none exists, so repeated calls never stack players.
			if (mpMain == null) {

				mpMain = MediaPlayer.create(this, R.raw.allelujah35s); 
				// Plays at full volume until the fade-in task's first step sets level × 0.8.
				mpMain.setVolume(1, 1);
				mpMain.start();
				fadeInBackgroundMusic();

				Log.i(DEBUG_TAG, "TRACE: Started");
			}

		}
		else
		{

			if (mtask_fadein_music != null) {
				mtask_fadein_music.cancel(true);
				mtask_fadein_music = null;
			}

			// Only one fade-out runs at a time.
			if (mtask_fadeout_music == null) {

				fadeOutBackgroundMusic();

			}

		}

	}

	public void fadeInBackgroundMusic()
	{

		mtask_fadein_music = (FadeInMusic) new FadeInMusic().execute();		

	}

	public void fadeOutBackgroundMusic()
	{

		mtask_fadeout_music = (FadeOutMusic) new FadeOutMusic().execute();		

	}	

	//******************************
	// Fade In Music Task
	//******************************
	public class FadeInMusic extends AsyncTask<String, Integer, String> {

		/**
		 * 49 steps, 250 ms apart. Example: 0.1 × 1.5^6 ≈ 1.14, which is clamped to 1. Full level
		 * (volume 0.8) is reached on the sixth step, about 1.25 s in, and later steps hold it.
		 * Cancelling forces i to 50, so no further step runs.
		 */
		@Override
		protected String doInBackground(String... params) {

			int i=1;
			while(i<50)
			{
				if (isCancelled())
				{
					i=50;
				}

				if (i<50)
				{
					i++;

					if (mpMain != null)
					{
						level = level * 1.5f;

						if (level>1)
							level=1;

						Log.i(DEBUG_TAG, "TRACE: Level = "+level*0.80);

						//Maximum Volume=0.8
						mpMain.setVolume((float) (level*0.80), (float) (level*0.80));
					}

					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			return "dummy";
		}

		@Override
		protected void onPostExecute(String result) {

		   // Clearing the reference tells playBackgroundMusic the fade-in is over.
		   if (mtask_fadein_music!=null)
		   {
			   mtask_fadein_music=null;
		   }		

	   }

		@Override
	   public void onCancelled(){

		   if (mtask_fadein_music!=null)
		   {
			   mtask_fadein_music=null;
		   }					

	   }

	}	

	//******************************
	// Fade Out Music Task
	//******************************
	public class FadeOutMusic extends AsyncTask<String, Integer, String> {

		/**
		 * 49 steps, 100 ms apart, take about 4.9 s. 0.9^49 ≈ 0.0057, so a level of 1 ends near
		 * 0.006 before onPostExecute silences the player.
		 */
		@Override
		protected String doInBackground(String... params) {    	

			int i=1;
			while(i<50)
			{				

				i++;

				if (mpMain != null)
				{
					level = level * 0.90f;
					Log.i(DEBUG_TAG, "TRACE: Level = "+level*0.80);

					//Maximum Volume=0.8
					mpMain.setVolume((float) (level*0.80), (float) (level*0.80));
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}			

			return "dummy";
		}

		@Override
		protected void onPostExecute(String result) {

			// Releasing and nulling the player lets the next playBackgroundMusic(true) create a
			// new one.
			if (mpMain != null)
			{
				mpMain.setVolume(0, 0);
				mpMain.release();
				mpMain = null;

			}
			if (mtask_fadeout_music!=null)
			{
				mtask_fadeout_music=null;
			}

			level=0.10f;

		}

		@Override
		public void onCancelled(){

			if (mpMain != null)
			{
				mpMain.setVolume(0, 0);
				mpMain.release();
				mpMain = null;

			}		
			if (mtask_fadeout_music!=null)
			{
				mtask_fadeout_music=null;
			}		

		}			

	}	

	//******************************
	// Auto Finish Task
	//******************************
	public class AutoFinish extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {  

			// SystemClock.sleep ignores interrupts, so cancel(true) does not shorten the 40 s. A
			// cancelled task gets onCancelled, not onPostExecute.
			SystemClock.sleep(40000);

			return "dummy";
		}

		@Override
		protected void onPostExecute(String result) {

			//Close after 40 seconds
			if (Biblespeechsolo.MusicBackgroundOn)
			{
				//Music Pause
				playBackgroundMusic(false);	    		

				//Close All Threads and App (finish() call is unneccesary)
				android.os.Process.killProcess(android.os.Process.myPid());
				SplashExit.this.finish(); 
			}
			else
			{

				//No Music... then kill Process
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			SplashExit.this.finish();					

		}	

	}	

}
