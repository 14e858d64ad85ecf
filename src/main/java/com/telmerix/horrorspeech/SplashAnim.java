/*
 * Shows a splash screen with a growing background animation, bold titles and a banner ad, then
 * closes. It closes when the start button is tapped, when back is pressed, or when AutoFinish ends
 * its 40-second background sleep. Both manual exits cancel the task first, so its onPostExecute
 * does not call finish() a second time.
 */
package com.telmerix.horrorspeech;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SplashAnim extends Activity {
	
	private static final String DEBUG_TAG = "SplashAnim.java";
	MediaPlayer mpMain;
	MediaPlayer player;
	private static final double MaxVolume = 0.8;
	/**
	 * An AsyncTask can run only once, so this single instance is started at the end of onCreate
	 * and cancelled by either manual exit.
	 */
	AutoFinish auto_finish = new AutoFinish();

	private AdView adViewAM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.splash_anim);
			final Button startButton = (Button) findViewById(R.id.SplashStartButton);
			startButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Disabled at once so a second tap while finishing does nothing.
					startButton.setEnabled(false);
					// SystemClock.sleep ignores interrupts, so the background sleep still runs its
					// course, but a cancelled task skips onPostExecute and its finish().
					auto_finish.cancel(true);
					finish();
		    	} 
			});
			LinearLayout layoutToAnimate = (LinearLayout) findViewById(R.id.LayoutSplash);
	        // Set before the grow animation starts so the animation scales this background.
	        layoutToAnimate.setBackgroundResource(R.drawable.israel_splash_200);
	        //scale animation
	        Animation splash_animate = AnimationUtils.loadAnimation(this, R.anim.grow);
	        //Start animation
	        layoutToAnimate.startAnimation(splash_animate);

		    TextView first_line_title = (TextView) findViewById(R.id.LayoutSplashTitleFirstLine);
			TextView second_line_title = (TextView) findViewById(R.id.LayoutSplashTitleSecondLine);
			Typeface segoeuib_font = Typeface.createFromAsset(getAssets(), "fonts/SEGOEUIB.TTF");
			first_line_title.setTypeface(segoeuib_font, Typeface.BOLD);
			second_line_title.setTypeface(segoeuib_font, Typeface.BOLD);

			//*******************************************************************************************
			// ADS
			//*******************************************************************************************
			// Wrap the requested ad size in an AdSize.
			AdSize adSize = AdSize.SMART_BANNER;
			// Now that adSize is defined, add the ad request.
			adViewAM = new AdView(this);
			adViewAM.setAdSize(adSize);
			adViewAM.setAdUnitId(getResources()
					.getString(R.string.AdMobID));
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
				;
			// Lookup the LinearLayout that hosts the banner
			LinearLayout splashAdLayout_AM = (LinearLayout) findViewById(R.id.splash_animAdLayout);
			// Add the adView to it
			splashAdLayout_AM.addView(adViewAM);
			// Initiate a generic request to load it with an ad
			adViewAM.loadAd(adRequestBuilder.build());

			// Started only after layout and ad setup; the screen closes itself 40 s after this
			// point.
			auto_finish.execute();
	}

	@Override
	public void onBackPressed() {
		// Same exit as the start button; super.onBackPressed is not called.
		auto_finish.cancel(true);
		finish();
	}
	
	/* -------------------------------------------------------------------------------------------*/
	/* Asynchronous background task to close the splash screen after a delay                      */
	/* -------------------------------------------------------------------------------------------*/
	public class AutoFinish extends AsyncTask<String, Integer, String> {

	    protected void onPreExecute() {
	    }

	    @Override
	    protected String doInBackground(String... args) {
        	// Sleeps 40 000 ms on the task's background thread.
        	SystemClock.sleep(40000);
	        return "dummy";
	    }
	    
        protected void onPostExecute(String dummy) { //input is result of doInBackground
        	// Runs on the UI thread, and only if the task was not cancelled.
        	finish();
       }
	}
}
