/*
 * Shows a screen that plays a voice sample with volume fades, links to three referral web pages,
 * and opens a text-to-speech engine picker, alongside a banner and an interstitial ad. The sample
 * button calls playVoice(true), which creates the MediaPlayer and starts FadeInVoice. Every other
 * button, and onDestroy, call playVoice(false), which cancels any fade-in and starts FadeOutVoice.
 * mpMain and the two task fields are shared between the UI thread and the tasks: each task clears
 * its own field when it ends or is cancelled, and a task that completes normally releases the
 * player and sets mpMain to null. The engine label is built from
 * Biblespeechsolo.string_TTS_Engine_Pref, and a successful pick saves that value and restarts the
 * activity.
 */
package com.telmerix.horrorspeech;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;
import java.util.Random;

public class SampleAndReferral extends Activity  {
	
	private static final String DEBUG_TAG = "SampleAndReferral.java";
	/**
	 * Non-null from a sample start until a fade task releases it; playVoice treats null as nothing
	 * playing.
	 */
	MediaPlayer mpMain;
	private static final double MaxVolume = 1;
	/**
	 * Static and shared: FadeInVoice writes its current level here each step, so a later
	 * FadeOutVoice starts from that level rather than from full volume.
	 */
	public static float level_max = 0.90F;
	/**
	 * Starting volume for FadeInVoice, before its first 10% raise.
	 */
	public static float level_min = 0.40F;
	/**
	 * Non-null only while a fade-out is in progress; playVoice(false) starts no second fade-out
	 * while this is set.
	 */
	FadeOutVoice mtask_fadeout_voice = new FadeOutVoice();
	FadeInVoice mtask_fadein_voice = new FadeInVoice();
	private Button mSampleButton;
	private Button mReferralButton_svox;
	private Button mReferralButton_ivona;
	private Button mReferralButton_google;
	private Button mBackButton; 
	/**
	 * Request code for the engine picker; onActivityResult acts only on this value.
	 */
	int DATA_FOR_ENGINE_RESULT=12345678;
	private com.google.android.gms.ads.InterstitialAd interstitial;
	private AdView adViewAM;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sampleandreferral);
        
	    /* -------------------------------------------------------------------------------- */
        /*                              load Google Ads                                     */
        /* -------------------------------------------------------------------------------- */
        // Prepare full screen interstitial ad
		interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		// Loaded here so it may be ready when back is pressed; displayInterstitial shows it only
		// once loading has completed.
		interstitial.setAdUnitId(getResources().getString(R.string.AdMobID));
		// Create ad request for interstitial ad.
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitial.loadAd(adRequest);
              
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
		LinearLayout splashAdLayout_AM = (LinearLayout) findViewById(R.id.ad_splash_referralAdLayout);
		// Add the adView to it
		splashAdLayout_AM.addView(adViewAM);
		// Initiate a generic request to load it with an ad
		adViewAM.loadAd(adRequestBuilder.build());

        
        // Reset some variables
		mpMain = null;
		// Cleared so that playVoice sees no player and no fade in progress.
		mtask_fadeout_voice = null;
		mtask_fadein_voice = null;

	    TextView text_sample_message = (TextView) findViewById(R.id.sample_message);
	    TextView text_referral_message_svox = (TextView) findViewById(R.id.referral_message_svox);
	    TextView text_referral_message_ivona = (TextView) findViewById(R.id.referral_message_ivona);
	    TextView text_referral_message_google = (TextView) findViewById(R.id.referral_message_google);

	    Typeface aershigh_font;
	    Typeface cuthandl_font;

	    aershigh_font = Typeface.createFromAsset(getAssets(), "fonts/IMPRISHA.TTF");
	    cuthandl_font = Typeface.createFromAsset(getAssets(), "fonts/SCRIPTBL.TTF");
	    Typeface segoeuib_font = Typeface.createFromAsset(getAssets(), "fonts/SEGOEUIB.TTF");

	    text_sample_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip); 
	    text_referral_message_svox.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip); 
	    text_referral_message_ivona.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip); 
	    text_referral_message_google.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip); 

	    text_sample_message.setTextColor(Color.BLACK); 
	    text_referral_message_svox.setTextColor(Color.BLACK); 
	    text_referral_message_ivona.setTextColor(Color.BLACK); 
	    text_referral_message_google.setTextColor(Color.BLACK); 

	    text_sample_message.setTypeface(segoeuib_font);
	    text_referral_message_svox.setTypeface(segoeuib_font);
	    text_referral_message_ivona.setTypeface(segoeuib_font);
	    text_referral_message_google.setTypeface(segoeuib_font);
	    
	    mSampleButton = (Button) findViewById(R.id.sample_button);
		mSampleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
	   			// Starts playback only when no player exists; taps while the sample runs only
	   			// cancel a fade-out.
	   			playVoice(true);
	    	} 
		});
		mSampleButton.setEnabled(true);

        mReferralButton_svox = (Button) findViewById(R.id.referral_button_svox);
		mReferralButton_svox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(SampleAndReferral.this, WebViewReferralSvox.class);
	    		startActivity(i); 
	    		// Fades the sample out as the referral page opens; the fade task keeps running
	    		// while that activity is on top.
	    		playVoice(false);
	    	} 
		});
		mReferralButton_svox.setEnabled(true);
		
        mReferralButton_ivona = (Button) findViewById(R.id.referral_button_ivona);
		mReferralButton_ivona.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(SampleAndReferral.this, WebViewReferralIvona.class);
	    		startActivity(i); 
	    		playVoice(false);
	    	} 
		});
		mReferralButton_ivona.setEnabled(true);
		
        mReferralButton_google = (Button) findViewById(R.id.referral_button_google);
		mReferralButton_google.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(SampleAndReferral.this, WebViewReferralGoogle.class);
	    		startActivity(i); 
	    		playVoice(false);
	    	} 
		});
		mReferralButton_google.setEnabled(true);

		// Hide the svox TTS referral link if it is switched off in the resources
		if(getString(R.string.svox_visibility).contains("OFF")) {
			text_referral_message_svox.setVisibility(View.GONE);
			mReferralButton_svox.setVisibility(View.GONE);
		}
		
		// Hide the ivona TTS referral link if it is switched off in the resources
		if(getString(R.string.ivona_visibility).contains("OFF")) {
			text_referral_message_ivona.setVisibility(View.GONE);
			mReferralButton_ivona.setVisibility(View.GONE);
		}

	    mBackButton = (Button) findViewById(R.id.back_referral_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
	    		// The fade task is not tied to this activity, so it still runs and releases the
	    		// player after finish().
	    		playVoice(false);
	    		finish();
	    	} 
		});
		mBackButton.setEnabled(true);

	    /* -------------------------------------------------------------------------------- */
        /*                              TTS International Sub-Menu                          */
        /* -------------------------------------------------------------------------------- */
		LinearLayout tts_engine_layout_book = (LinearLayout) findViewById(R.id.tts_engine_layout_ref);
		TextView tts_message = (TextView) findViewById(R.id.tts_message);
		FrameLayout tts_engine_frame_layout = (FrameLayout) findViewById(R.id.tts_engine_button_layout_ref);
		ImageButton tts_settings = (ImageButton) findViewById(R.id.tts_engine_button_ref);
		TextView tts_settings_tv = (TextView) findViewById(R.id.tts_engine_button_text_ref);

		int tts_settings_tv_width = 0;
		int tts_settings_dw_width = 0;
		int tts_settings_dw_height = 0;
		
		tts_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip); 
		tts_message.setTextColor(Color.BLACK); 
		tts_message.setTypeface(segoeuib_font);

		// Below API 14 the engine sub-menu is hidden, but its label, size and click listener are
		// still set up below.
		if ( Biblespeech.api_version < 14 ) { // API less than Ice Cream Sandwich
			tts_engine_frame_layout.setVisibility(View.GONE);
		    tts_message.setVisibility(View.GONE);
		    tts_settings.setVisibility(View.GONE);
		    tts_settings_tv.setVisibility(View.GONE);			
		}

		int startIndex = 0;
		int endIndex   = 0;	
		
        // Index of couple of "."
    	try {
    		// Takes the text between the first and second dots: for "ab.cd.ef", nthOccurrence
    		// gives 2 and 5, so the label reads "CD" followed by three spaces.
    		startIndex = nthOccurrence(Biblespeechsolo.string_TTS_Engine_Pref, '.', 0) + 1;
    		endIndex   = nthOccurrence(Biblespeechsolo.string_TTS_Engine_Pref, '.', 1);
    		// For an empty string both lookups return -1, giving startIndex 0 and endIndex -1;
    		// this check keeps substring from being called with those values.
    		if(!Biblespeechsolo.string_TTS_Engine_Pref.isEmpty()) {
    			tts_settings_tv.setText(Biblespeechsolo.string_TTS_Engine_Pref.substring(startIndex, endIndex).toUpperCase(Locale.US)+"   ");
    		} else { // if data is not present on preferences
    			tts_settings_tv.setText(getString(R.string.No_engine_defined));
    		}
    	} catch (NullPointerException e1) {
			// A null preference lands here. finish() only schedules closing, so the rest of
			// onCreate still runs.
			Log.w(DEBUG_TAG, "GIU11: NullPointerException fired");
			finish();
    	} 
		// measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size for the
		// current text; before layout, getMeasuredWidth would otherwise be 0.
		tts_settings_tv.measure(0, 0);    //must call measure!
		tts_settings_tv_width =  tts_settings_tv.getMeasuredWidth(); //get width
		Log.i(DEBUG_TAG,"TOMAS_WIDTH tts_settings_tv_width =  " + tts_settings_tv_width);

		// The icon is set before measuring so the measured width and height come from this
		// drawable.
		tts_settings.setImageDrawable(Biblespeech.EngineIcon);
		tts_settings.measure(0, 0);
		tts_settings_dw_width =  tts_settings.getMeasuredWidth(); //get width
		Log.i(DEBUG_TAG,"TOMAS_WIDTH tts_settings_dw_width =  " + tts_settings_dw_width);
		tts_settings_dw_height =  tts_settings.getMeasuredHeight(); //get height

		// The frame is sized to label width plus icon width, with the icon's height: a 120 px
		// label and a 64 px icon give a frame 184 px wide.
		int total_width = (tts_settings_tv_width + tts_settings_dw_width) ;
		Log.i(DEBUG_TAG,"TOMAS_WIDTH total_width =  " + total_width);

		//Define size of a linearlayout dinamically
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (total_width, tts_settings_dw_height);
		lp.gravity = Gravity.LEFT; 
		tts_engine_frame_layout.setLayoutParams(lp);	
		
    	Log.i(DEBUG_TAG, "GIU11: OnCreate: Biblespeech.Engine " + Biblespeechsolo.string_TTS_Engine_Pref);
		final Intent engines_intent = new Intent(this, DynamicTtsEngine.class); 
		tts_settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
	   			playVoice(false);
	   			// The picker's answer returns to onActivityResult under DATA_FOR_ENGINE_RESULT.
	   			startActivityForResult(engines_intent, DATA_FOR_ENGINE_RESULT);
	    	} 
		});

    }
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only an OK result for the engine request is handled; any other result leaves the screen
		// as it is.
		if(resultCode==RESULT_OK){
			if (requestCode==DATA_FOR_ENGINE_RESULT) {
				// Update preference
				SharedPreferences.Editor prefEditor = Biblespeechsolo.Settings_Pref.edit();
				// Saves whatever Biblespeechsolo.string_TTS_Engine_Pref holds at this moment;
				// commit writes synchronously before the restart.
				prefEditor.putString("TTS_Engine_Pref", Biblespeechsolo.string_TTS_Engine_Pref);
				prefEditor.commit(); 
		    	// Finishing and starting a fresh instance reruns onCreate, which rebuilds the
		    	// engine label and icon.
		    	finish(); 
		    	Intent intent = new Intent(getBaseContext(), SampleAndReferral.class);
		    	startActivity(intent);			 
			}
		}
} 
	
	/**
	 * Returns the index of occurrence n + 1 of c, with n counting from zero, or -1 once no more
	 * remain. For "ab.cd.ef" and '.', n = 0 gives 2, n = 1 gives 5 and n = 2 gives -1. A negative
	 * n returns the first occurrence.
	 */
	public int nthOccurrence(String str, char c, int n) {
	    int pos = str.indexOf(c, 0);
	    while (n-- > 0 && pos != -1) {
	        pos = str.indexOf(c, pos+1);
	    }
	    return pos;
	}
	
	/**
	 * Paired with the stop report in onStop.
	 */
	@Override
	public void onStart() {
	  super.onStart();
	  
	  // Report activity start to Google Analytics
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);      	  
	}

	@Override
	public void onStop() {
	  super.onStop();

	  // Report activity stop to Google Analytics
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
    
	@Override
	public void onBackPressed() {
		Log.i(DEBUG_TAG, "GIU9: onBackPressed - displayInterstitial");
	// Display full screen interstitial if it is loaded.
		displayInterstitial(Biblespeech.Interstitial_probability);
		finish();
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// If a button already started a fade-out, this call finds it running and starts no second
		// one.
		playVoice(false);
		Log.i(DEBUG_TAG, "GIU9: onDestroy - NOdisplayInterstitial");
	}  
		
	public void onInit(int status) {
	}
	
    public void playVoice(Boolean isOn) {
    	if(isOn) {
    		if (mtask_fadeout_voice != null) {
    			// A cancelled task gets onCancelled instead of onPostExecute, so mpMain is not
    			// released here and keeps playing, no longer faded.
    			mtask_fadeout_voice.cancel(true);
    			// Clearing the field lets a later playVoice(false) start a new fade-out.
    			mtask_fadeout_voice = null;
    		}
    		if (mpMain == null) {
				// MediaPlayer.create returns a prepared player, so start can follow at once.
				// Volume begins at full, and the first fade-in step drops it to 0.44.
				mpMain = MediaPlayer.create(this, R.raw.biblespeech_v1);
				mpMain.setVolume((float) MaxVolume, (float) MaxVolume);
				mpMain.start(); 
				fadeInVoice();
				Log.i(DEBUG_TAG,"TOMAS: Started");
			}              
    	}
    	else {
    		//Stops voice sample             
    		if (mtask_fadein_voice != null) {
    			// cancel(true) interrupts the task's sleep. The caught exception lets the loop
    			// reach isCancelled and stop, and onCancelled runs instead of onPostExecute, so
    			// the fade-in does not release the player.
    			mtask_fadein_voice.cancel(true);
    			mtask_fadein_voice = null;
    		}
    		// Runs even with no player. The task then only sleeps through its 29 steps, and the
    		// field stays set until it ends.
    		if (mtask_fadeout_voice == null)
    			fadeOutVoice();
    	}
    }
    
    public void fadeOutVoice() {
    	// execute returns the task itself, kept so playVoice can cancel it and tell whether it is
    	// running.
    	mtask_fadeout_voice = (FadeOutVoice) new FadeOutVoice().execute();
    }
        
    public void fadeInVoice() {
    	mtask_fadein_voice = (FadeInVoice) new FadeInVoice().execute();
    }
    
    public void displayInterstitial(int Interstitial_probability) {
        // Show the interstitial, with the given probability, only if it is loaded.
    	if (interstitial.isLoaded()) {
    		Random rnd = new Random();
    		// nextInt(99) + 1 gives 1 to 99. A probability of 30 shows the ad for 29 of those 99
    		// values, 100 always shows it, and 1 or less never does.
    		int randomint = rnd.nextInt(99)+1;
    		if (Interstitial_probability>randomint) {
    			interstitial.show();
    		}
        }
    }
    /* -------------------------------------------------------------------------------------------*/
	/* Asynchronous background task to fade in voice sample                                        */
	/* -------------------------------------------------------------------------------------------*/
	public class FadeInVoice extends AsyncTask<String, Integer, Float> {       

        @Override
        protected Float doInBackground(String... args) {
    		// Raises the level 10% every 300 ms from level_min, capped at 0.90, for 99 steps
    		// (about 29.7 s). Starting at 0.40 it reaches the cap on step 9 and holds there,
    		// recording each level in level_max.
    		float level = level_min;
            for (int i=1; i<100; i++) {
               	if (isCancelled()) break;
               	if (mpMain != null) {
   					level = level * 1.10F;
   					if (level > 0.90F) level = 0.90F;
   					Log.i(DEBUG_TAG,"TOMAS: Level and i = " + level * MaxVolume + " " + (i + 1));
   					mpMain.setVolume((float) (level * MaxVolume), (float) (level * MaxVolume));
   					level_max = level;
               	}
               	try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
            }
            return level;
        }

        protected void onPostExecute(Float level) { //input is result of doInBackground
        	// A fade-in that runs to the end stops the sample here: the player is released about
        	// 29.7 s after it started.
        	if (mpMain != null) {
       			mpMain.setVolume(1F, 1F);
       			mpMain.release();
       			mpMain = null;
           	}
        	if (mtask_fadein_voice != null)
        		mtask_fadein_voice = null;
            // Normally 0.90, since the cap is reached long before the loop ends.
            level_max = level;
        }

        public void onCancelled() {
         	// A cancelled fade-in leaves the player to the fade-out that playVoice(false) starts
         	// right after.
         	if (mtask_fadein_voice != null)
        		mtask_fadein_voice = null;
        }
	}     

	/* -------------------------------------------------------------------------------------------*/
	/* Asynchronous background task to fade out voice sample                                       */
	/* -------------------------------------------------------------------------------------------*/
	public class FadeOutVoice extends AsyncTask<String, Integer, Float> {       

        @Override
        protected Float doInBackground(String... args) {
    		// Volume drops 10% every 200 ms from the last level_max, with a floor of 0.05, for 29
    		// steps (about 5.8 s). Starting at 0.90, it hits the floor on step 28. A new sample
    		// cancels the fade, which then leaves the volume alone.
    		float level = level_max;
            for (int i=1; i<30; i++) {
               	if (isCancelled()) break;
               	if (mpMain != null) {
   					level = level * 0.90F;
   					if (level < 0.05) level = 0.05F;
   					Log.i(DEBUG_TAG,"TOMAS: Level and i = " + level * MaxVolume + " " + (i + 1));
   					mpMain.setVolume((float) (level * MaxVolume), (float) (level * MaxVolume));
               	}
               	try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
            }
            return level;
        }

        protected void onPostExecute(Float level) { //input is result of doInBackground
        	// Reached only when not cancelled: mutes, releases the player and clears mpMain, so
        	// the next sample creates a new one.
        	if (mpMain != null) {
       			mpMain.setVolume(0, 0);
       			mpMain.release();
       			mpMain = null;
           	}
        	if (mtask_fadeout_voice != null)
        		mtask_fadeout_voice = null;
        }

        public void onCancelled() {
        	// Clearing the field lets a later playVoice(false) start a new fade-out.
        	if (mtask_fadeout_voice != null)
        		mtask_fadeout_voice = null;
        }
	}     
}
