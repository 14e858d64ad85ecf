/*
 * Drives a menu activity. onCreate opens a splash screen, sets up ads and analytics, sizes fonts
 * and margins from the screen width, and loads stored preferences into Biblespeechsolo's static
 * fields. It then starts CheckLoad to fetch the ad frequency and music links from remote CSV
 * files, while a progress dialog waits on loading_flag. Background music from a raw resource is
 * faded in and out by AsyncTasks that share mpMain and the static level. On API 14 and up,
 * onActivityResult walks the installed TTS engines with the counter j until one reports a voice
 * containing the tts_voice string, then records that engine and up to five matching locales.
 */
package com.telmerix.horrorspeech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tjeannin.apprate.AppRate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

public class Biblespeech extends Activity implements TextToSpeech.OnInitListener {
	private static final String DEBUG_TAG = "Biblespeech.java";
	/**
	 * Request code for a CHECK_TTS_DATA result whose voice list is actually inspected in
	 * onActivityResult.
	 */
	private final int TTS_CHECK_DATA = 1522;
	/**
	 * Request code for the hop to the next engine; its result only re-sends the check to engine j
	 * under TTS_CHECK_DATA.
	 */
	private final int TTS_CHECK_DATA2 = 122;
	
	public static int NUM_OF_THUMBNAILS = 21;
	/**
	 * Polled every 500 ms by the progress-dialog thread in onCreate; clearing it dismisses the
	 * dialog. It is cleared at the end of CheckLoad, on dialog cancel and on the onResume
	 * redirect, and it is set true only when the class is initialised.
	 */
	public static boolean loading_flag = true;
	/**
	 * Both values are copied from resources by the listen button just before DynamicList is
	 * started.
	 */
	public static String Language;
	public static String WebList;

	public static int api_version;
	/**
	 * Ceiling applied by both fade tasks: the player volume is level times 0.8, so a fully
	 * faded-in level of 1 plays at 0.8.
	 */
	private static final double MaxVolume = 0.8; 
	/**
	 * Percentage fetched by CheckLoad and fed to displayInterstitial; it is 0 whenever fetching or
	 * parsing fails or the loading dialog is cancelled.
	 */
	public static int Interstitial_probability = 0;	
	
	/**
	 * Links and volumes for three sounds; onCreate sets empty links and volumes 50, 50 and 40, and
	 * MusicFromWeb may replace them from CSV columns 4 and 5.
	 */
	public static String MusicSplashIntroStream;
	public static String MusicSplashExitStream;
	public static String MusicBackgroundStream;
	public static int VolumeSplashIntroStream;
	public static int VolumeSplashExitStream;
	public static int VolumeBackgroundStream;
	
	/**
	 * onResume redirects to DynamicList only while both flags are true; the settings button clears
	 * this one first, so a plain visit to Settings does not redirect.
	 */
	public static boolean settings_intent_from_cp = false;
	public static boolean engine_intent_from_settings = false;
	
	/**
	 * True when CheckLoad could open the music list; false when opening it threw an IOException or
	 * the loading dialog was cancelled.
	 */
	public static boolean flag_stream_success = true;
	
	/**
	 * Created only when api_version is 14 or more, which is why the exit paths guard shutdown()
	 * with the same test.
	 */
	private TextToSpeech mTts;
	/**
	 * Icon of the preferred engine's package, looked up after its voice check has been started.
	 */
	public static Drawable EngineIcon;

	public static String defEngine = "";
	
	/**
	 * Set in onCreate; the static accessors below return null until the first onCreate has run.
	 */
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	
	public static GoogleAnalytics analytics() {
		return analytics;
	}
	
	public static Tracker tracker() {
		return tracker;
	}
	
	/**
	 * Snapshot of engines taken once in onCreate; onActivityResult indexes it with j when the
	 * preferred engine has no matching voice.
	 */
	private List<TextToSpeech.EngineInfo> listInstalledEngines;
	/**
	 * Set true on the first matching voice; nothing in this class sets it back to false.
	 */
	private boolean foundVoice = false;
	/**
	 * Index of the next engine in listInstalledEngines to check. A TTS_CHECK_DATA result is
	 * attributed to engine j-1 when j is 1 or more, and j returns to 0 once a voice is found.
	 */
	int j = 0;
	private List<String> listOfVoices;	
	
	/**
	 * First to fifth matching voices in the order the engine listed them, lowercased; slots beyond
	 * the number found keep any earlier values.
	 */
	public static String str_locale1;
	public static String str_locale2;
	public static String str_locale3;
	public static String str_locale4;
	public static String str_locale5;

	public static Locale locale1;
	public static Locale locale2;
	public static Locale locale3;
	public static Locale locale4;
	public static Locale locale5;
	
	private AdView adViewAM;
	private InterstitialAd interstitial;
	
	/**
	 * Text sizes derived from the capped screen width in onCreate and exposed as statics.
	 */
	public static int font_large_dip;
	public static int font_medium_dip;
	public static int font_small_dip;
	public static int font_verysmall_dip;
	
	/**
	 * Derived in onCreate: a twenty-fifth of the screen height and a thirty-fifth of the capped
	 * width.
	 */
	public static int TextMarginTopBottom;
	public static int TextMarginLeftRight;
	
	/**
	 * onCreate sets both fade fields back to null, so these initial objects are never run; null
	 * means no fade is in progress.
	 */
	FadeOutMusic mtask_fadeout_music = new FadeOutMusic();
	FadeInMusic mtask_fadein_music = new FadeInMusic();
	/**
	 * An AsyncTask instance can run only once, so these two are executed a single time per
	 * activity and afterwards only cancelled.
	 */
	AutoFinish auto_finish = new AutoFinish();
	CheckLoad checkload = new CheckLoad();
	/**
	 * Fade gain shared by both fade tasks: fade-in multiplies it by 1.5 up to 1, fade-out by 0.9,
	 * and a completed fade-out resets it to 0.1.
	 */
	static public float level = 0.1f;
	
	/**
	 * The background player; null means no music is loaded, and playBackgroundMusic checks this so
	 * that only one player is created.
	 */
	MediaPlayer mpMain;
	MediaPlayer player;
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DEBUG_TAG, "GIU30 in onCreate");
        // The splash activity is started before this layout is set, so it appears over this
        // activity while loading continues underneath.
        Intent intent = new Intent(this, SplashAnim.class);	
		this.startActivity(intent);
        setContentView(R.layout.main);
        
        LinearLayout mainbooks_layout = (LinearLayout) findViewById(R.id.MainBooks);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    	        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    mainbooks_layout.setLayoutParams(params);
	    
	    // When the no_pay resource parses to 0, a bottom margin is reserved for the banner: 50 dp
	    // times density, for example 100 px at density 2.0.
	    if (Integer.parseInt(getResources().getString(R.string.no_pay)) == 0) 
		{
	    	float scale = getBaseContext().getResources().getDisplayMetrics().density;
	        params.setMargins(0,0,0,(int)(50 * scale)); //leftMargin, topMargin, rightMargin, bottomMargin 
	    }
	    else 
	    {
	    	params.setMargins(0,0,0,0);
	    }
	    
	    // Loaded now so that displayInterstitial can show it later, once isLoaded reports true.
	    interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.AdMobID));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

		// The smart banner is added to ad_mainAdLayout, the area that the bottom margin above
		// keeps clear.
		adViewAM = new AdView(this);
		adViewAM.setAdSize(AdSize.SMART_BANNER);
		adViewAM.setAdUnitId(getResources().getString(R.string.AdMobID));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_mainAdLayout);
        layout.addView(adViewAM);
        adViewAM.loadAd(adRequestBuilder.build());  
        
        // Obtain the shared Tracker instance.
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(getResources().getString(R.string.GoogleAnalyticsID));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
   
        //derive and store the measurements for fonts and margins
        Display display = getWindowManager().getDefaultDisplay(); 
        // Raw pixel sizes; the width is capped at 720 so that fonts and side margins stop growing
        // on wider screens.
        int DISPLAY_HEIGHT_PX = display.getHeight();
        int DISPLAY_WIDTH_PX = display.getWidth();
        int DISPLAY_WIDTH_MAX_PX = 720;
        if(DISPLAY_WIDTH_PX > DISPLAY_WIDTH_MAX_PX) DISPLAY_WIDTH_PX = DISPLAY_WIDTH_MAX_PX; //limit max font size
        int DISPLAY_HEIGHT_DIP = 0;
        int DISPLAY_WIDTH_DIP = 0;
        Resources res = getResources();

        // applyDimension with COMPLEX_UNIT_PX returns its input unchanged, so these "DIP" values
        // equal the pixel values, with the width still capped.
        DISPLAY_HEIGHT_DIP = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, 
                DISPLAY_HEIGHT_PX, 
                res.getDisplayMetrics()
        );
        
        DISPLAY_WIDTH_DIP = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, 
                DISPLAY_WIDTH_PX, 
                res.getDisplayMetrics()
        );
        
        // Example: a width of 720 and a height of 1280 give side margins of 20 and top/bottom
        // margins of 51 by integer division.
        TextMarginLeftRight = DISPLAY_WIDTH_PX/35;
        TextMarginTopBottom = DISPLAY_HEIGHT_PX/25;
        
        // Example: a capped width of 720 gives 24, 27, 36 and 42 for very small, small, medium and
        // large.
        font_verysmall_dip = DISPLAY_WIDTH_DIP/30;
        font_small_dip = DISPLAY_WIDTH_DIP/26;
        font_medium_dip = DISPLAY_WIDTH_DIP/20;
        font_large_dip = DISPLAY_WIDTH_DIP/17;
        
        
        Log.i(DEBUG_TAG, "VERDINI DISPLAY_WIDTH_PX   and DISPLAY_HEIGHT_PX: " + DISPLAY_WIDTH_PX + "   " + DISPLAY_HEIGHT_PX);
        Log.i(DEBUG_TAG, "VERDINI DISPLAY_WIDTH_DIP  and DISPLAY_HEIGHT_DIP: " + DISPLAY_WIDTH_DIP + "   " + DISPLAY_HEIGHT_DIP);
        Log.i(DEBUG_TAG, "VERDINI TextMarginLeftRight and TextMarginTopBottom: " + TextMarginLeftRight + "   " + TextMarginTopBottom);
        Log.i(DEBUG_TAG, "VERDINI font_small_dip - medium_font_dip - large_font_dip: " + font_small_dip + "   " + font_medium_dip +   "  " + font_large_dip);

        //GIU2: Initialize the music varaibles (will be overwritten in MusicFromWeb()
		MusicSplashIntroStream = "";
		MusicSplashExitStream = "";
		MusicBackgroundStream = "";
		VolumeSplashIntroStream = 50; 
		VolumeSplashExitStream = 50;     
		VolumeBackgroundStream = 40;
		// Must precede everything below that reads Biblespeechsolo.Settings_Pref,
		// int_Music_Intro_Pref or string_TTS_Engine_Pref, since LoadSettings is what assigns them.
		LoadSettings();
        
	    // Indeterminate dialog that only the back key can cancel. Cancelling stops CheckLoad,
	    // zeroes the ad chance, marks the streams as failed and clears loading_flag, so the
	    // polling thread dismisses the dialog.
	    final ProgressDialog progDialog = ProgressDialog.show(this, getResources().getString(R.string.SplashDialogTitle), getResources().getString(R.string.DialogMessage), true);
	    progDialog.setCancelable(true);
	    progDialog.setCanceledOnTouchOutside(false);
	    progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	            Log.i(DEBUG_TAG, "user cancelling authentication");
	            checkload.cancel(true);
	            Interstitial_probability = 0;
	            flag_stream_success = false;
	            loading_flag = false;
	        }
	       });
	    // Sleeps in 500 ms steps until loading_flag turns false, then dismisses the dialog; an
	    // interrupt is only logged and the loop goes on.
	    final Thread progDialogThread = new Thread() {
	        @Override
	        public void run() {
	            while (loading_flag) {
	                try {
	                    sleep(500);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	            progDialog.dismiss();
	        };

	    };
	    progDialogThread.start();
        // Runs the remote fetch. loading_flag is cleared at the end of doInBackground, which ends
        // the dialog wait.
        checkload.execute();

		Log.i(DEBUG_TAG, "GIU2: MusicSplashIntroStream = " + MusicSplashIntroStream);
		Log.i(DEBUG_TAG, "GIU4: VolumeSplashIntroStream = " + VolumeSplashIntroStream);
		Log.i(DEBUG_TAG, "GIU2: MusicSplashExitStream = " + MusicSplashExitStream);
		Log.i(DEBUG_TAG, "GIU4: VolumeSplashExitStream = " + VolumeSplashExitStream);
		Log.i(DEBUG_TAG, "GIU2: MusicBackgroundStream = " + MusicBackgroundStream);
		Log.i(DEBUG_TAG, "GIU4: VolumeBackgroundStream = " + VolumeBackgroundStream);
		
		// Clears the player and both fade fields, so playBackgroundMusic starts from a state with
		// no player and no fade.
		mpMain = null;
		mtask_fadeout_music = null;
		mtask_fadein_music = null;
                
		// Background music is switched on only when the stored Music_Intro_Pref equals 1; its
		// default in LoadSettings is 1.
		if(Biblespeechsolo.int_Music_Intro_Pref == 1)
		{
			Biblespeechsolo.MusicBackgroundOn = true;
		}
		else
		{
			Biblespeechsolo.MusicBackgroundOn = false;
		}
		
		if(Biblespeechsolo.MusicBackgroundOn)
		{
			playBackgroundMusic(true);			
		}	
		//this timer-async invokes its function after 40 sec.
		auto_finish.execute();    		
    	
		api_version = Build.VERSION.SDK_INT;
		if(api_version >=14)
		{
	        Log.i(DEBUG_TAG, "GIU11: api_version = " + api_version + " > 14 !! --> activate TTS algorithm");
			// onInit does nothing, so the engine list is read at once and does not wait for
			// initialisation.
			mTts = new TextToSpeech(this, this);	
			listInstalledEngines = mTts.getEngines();
			Log.i(DEBUG_TAG, "GIU11: listInstalledEngines " + listInstalledEngines);
			// Falls back to the default engine, and stores it, when the preference is empty or its
			// text is not found anywhere in the engine list's string form.
			if (("".equals(Biblespeechsolo.string_TTS_Engine_Pref))||(!listInstalledEngines.toString().contains(Biblespeechsolo.string_TTS_Engine_Pref)))
			{
				defEngine = mTts.getDefaultEngine();
				Biblespeechsolo.string_TTS_Engine_Pref = defEngine;
				SharedPreferences.Editor prefEditor1 = Biblespeechsolo.Settings_Pref.edit();
				prefEditor1.putString("TTS_Engine_Pref", Biblespeechsolo.string_TTS_Engine_Pref);
				prefEditor1.commit(); 
				Log.i(DEBUG_TAG, "GIU11: string_TTS_Engine_Pref=null OR listInstalledEnginesdoesNOT contain string_TTS_Engine_Pref ==> string_TTS_Engine_Pref set to the default =" + Biblespeechsolo.string_TTS_Engine_Pref);
			}
			Log.i(DEBUG_TAG, "GIU30: OnCreate: Biblespeech.Engine = " + Biblespeechsolo.string_TTS_Engine_Pref);
			// Starts the voice check on the preferred engine with j still 0. Its result arrives in
			// onActivityResult as TTS_CHECK_DATA.
			Intent in = new Intent("android.speech.tts.engine.CHECK_TTS_DATA");
			
			in = in.setPackage(Biblespeechsolo.string_TTS_Engine_Pref);
				try
				{
					// The check is started before the icon lookup, so a missing icon only logs and
					// the check still proceeds. A missing check activity skips both and ends in
					// the exit dialog.
					startActivityForResult(in, TTS_CHECK_DATA);
					PackageManager pm = getBaseContext().getPackageManager();
					EngineIcon = pm.getApplicationIcon(Biblespeechsolo.string_TTS_Engine_Pref);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				} catch (ActivityNotFoundException e) { // required in case the targeted TTS Engine is actually not installed
			        Log.w(DEBUG_TAG, "GIU11: ActivityNotFoundException fired");
			        ShowDialogAndExit(); //if action not available, dialog announces to user and exit
				}
		}
		else
		{
	        Log.i(DEBUG_TAG, "GIU11: api_version = " + api_version + " <14 !! --> skip TTS algorithm!");
			//here only if api<14, then set the Locale_Pref to 1
			SharedPreferences.Editor prefEditor1 = Biblespeechsolo.Settings_Pref.edit();
			// Below API 14 no engine check runs, and the locale choice is stored as 1.
			prefEditor1.putInt("Locale_Pref", 1);
			prefEditor1.commit(); 
		}
		
		  //Referral Intent for sampleandreferral_button
        Button referral_button = (Button) findViewById(R.id.sampleandreferral_button);
        final Intent intent_referral = new Intent(this, SampleAndReferral.class);
    	referral_button.setOnClickListener(new View.OnClickListener() 
    		{	   
    			@Override
    			public void onClick(View v) {
    				startActivity(intent_referral);
    			}       
    		});
        
		//Lets create intent to switch to the SplashExit
		Button done_button = (Button) findViewById(R.id.exit_button);
		final Intent intent_exit = new Intent(this, SplashExit.class);	
		done_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Fades the music, stops the 40-second timer and releases the TTS engine when one
				// was created, then hands over to SplashExit and closes this activity.
				playBackgroundMusic(false);
				auto_finish.cancel(true);
				if(api_version >=14) mTts.shutdown(); 
				startActivity(intent_exit);
				finish();				
			}		       
		});
		
		//Lets create intent to switch to the Listen options
		ImageButton listen_button = (ImageButton) findViewById(R.id.listen_button);
		listen_button.setOnClickListener(new View.OnClickListener() 
			{	   
				@Override
				public void onClick(View v) 
				{
					// These statics are set before starting DynamicList.
					WebList = getResources().getString(R.string.booklist_csv);
					Language = getResources().getString(R.string.language);
					playBackgroundMusic(false);
					auto_finish.cancel(true);				
					Intent intent = new Intent(Biblespeech.this, DynamicList.class);
					startActivity(intent);
				}       
			});

			//Lets create intent to switch to the Delete options	
		Button delete_button = (Button) findViewById(R.id.delete_button);
		final Intent dynamic_delete_intent = new Intent(this, DynamicDelete.class);	
		delete_button.setOnClickListener(new View.OnClickListener() 
			{	   
				@Override
				public void onClick(View v) 
				{
					startActivity(dynamic_delete_intent);
				}		       
			});

		//Lets create intent to switch to the TTS engines options	
		Button engines_button = (Button) findViewById(R.id.engines_button);
		final Intent engines_intent = new Intent(this, DynamicTtsEngine.class);	
		engines_button.setOnClickListener(new View.OnClickListener() 
			{	   
				@Override
				public void onClick(View v) 
				{
					startActivity(engines_intent);

				}       
			});
		// The engines button keeps its listener but is hidden; the paypal and rate buttons below
		// are hidden as well.
		engines_button.setVisibility(View.GONE);		//hidden    	    
		  
		//Lets create intent to switch to the Resume options	
		Button resume_button = (Button) findViewById(R.id.resume_button);
		final Intent dynamic_resume_intent = new Intent(this, DynamicBookmark.class);	
		resume_button.setOnClickListener(new View.OnClickListener() 
			{	   
				@Override
				public void onClick(View v) 
				{
					startActivity(dynamic_resume_intent);

				}		       
			});
		
		//Lets create intent to switch to the help/rate options	
		Button help_button = (Button) findViewById(R.id.help_button);
		final Intent help_intent = new Intent(this, Help.class);	
		help_button.setOnClickListener(new View.OnClickListener() 
			{	   
				@Override
				public void onClick(View v) 
				{
					startActivity(help_intent);
				}       
			});	

		//Lets create intent to switch to the Settings	
		Button settings_button = (Button) findViewById(R.id.settings_button_main);
		final Intent settings_intent = new Intent(this, Settings.class);	
		settings_button.setOnClickListener(new View.OnClickListener() 
			{	   
				@Override
				public void onClick(View v) 
				{
					// Cleared so that returning from Settings does not trigger the DynamicList
					// redirect in onResume.
					settings_intent_from_cp = false;
					startActivity(settings_intent);

				}       
			});	
		
		Button paypal_button = (Button) findViewById(R.id.paypal_button_main);
		paypal_button.setVisibility(View.GONE);
		Button rate_button = (Button) findViewById(R.id.btnRate);
		rate_button.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        try {
		            // Tries the store app's market URI first; if no activity handles it, the same
		            // page is opened as a web link.
		            startActivity(new Intent(Intent.ACTION_VIEW,
		                    Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
		        } catch (ActivityNotFoundException e) {
		            startActivity(new Intent(Intent.ACTION_VIEW,
		                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
		        }
		    }
		});
		rate_button.setVisibility(View.GONE);

        // Rating prompt with custom button texts; it is set up to appear from the fourth launch on
        // and not after a crash. The click listener does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.appratetitle))
        .setPositiveButton(getResources().getString(R.string.apprateyes), null)
        .setNegativeButton(getResources().getString(R.string.apprateno), null)
        .setNeutralButton(getResources().getString(R.string.appratereminder), null);
        new AppRate(this).setCustomDialog(builder).setOnClickListener(new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
        }).setMinLaunchesUntilPrompt(4)
        .setShowIfAppHasCrashed(false)
        .init();
	}

	/**
	 * true: cancels any fade-out, then creates, starts and fades in a player only if none exists.
	 * false: cancels any fade-in, then starts a fade-out unless one is already running, so
	 * repeated calls do not stack fades.
	 */
	public void playBackgroundMusic(Boolean isOn)
	{
		if(isOn) 
		{
			if (mtask_fadeout_music!=null)
			{
				mtask_fadeout_music.cancel(true);
				mtask_fadeout_music = null;
			}
			if(mpMain==null)
			{
				// The player starts at full volume; the fade-in task then lowers it to level times
				// 0.8 and raises it step by step.
				mpMain = MediaPlayer.create(this, R.raw.allelujah35s);
				mpMain.setVolume(1f, 1f);
				mpMain.start();
				fadeInBackgroundMusic();
				Log.i(DEBUG_TAG, "ROCCO: Started");
			}
		}
		else
		{
			if (mtask_fadein_music!=null)
			{
				mtask_fadein_music.cancel(true);
				mtask_fadein_music = null;
			}

			if (mtask_fadeout_music==null)
			{
				fadeOutBackgroundMusic();
			}
		}
	}


	/**
	 * Keeps the running task in the field; the task clears the field when it finishes or is
	 * cancelled, so a later fade-out can start.
	 */
	public void fadeOutBackgroundMusic()
	{
		mtask_fadeout_music = (FadeOutMusic) new FadeOutMusic().execute();
	}

	/**
	 * The task clears this field in onPostExecute or onCancelled, which lets
	 * playBackgroundMusic(false) see that no fade-in is left to cancel.
	 */
	public void fadeInBackgroundMusic()
	{
		mtask_fadein_music = (FadeInMusic) new FadeInMusic().execute();
	}	
	
	/**
	 * Replaces the default back handling: it fades music only when it was switched on, stops the
	 * timer, releases TTS on API 14+, opens SplashExit and finishes.
	 */
	@Override
    public void onBackPressed() 
	{
		if(Biblespeechsolo.MusicBackgroundOn)
		{
			playBackgroundMusic(false);
		}
		auto_finish.cancel(true);
		Intent intent_exit = new Intent(this, SplashExit.class);	
		if(api_version >=14) mTts.shutdown(); 
		startActivity(intent_exit);
		finish();
    }    	

	@Override
	public void onResume()
	{
        super.onResume();
        Log.i(DEBUG_TAG, "GIU30 in onResume");
        
		// Both flags true means a Settings trip started from the cp option ended here: loading
		// stops, CheckLoad is cancelled and the user is sent to DynamicList.
		if((engine_intent_from_settings)&&(settings_intent_from_cp))
		{
				loading_flag = false;
				checkload.cancel(true);
				//we came from the cp option, so redirect to DynamicList
				Intent intent = new Intent(this, DynamicList.class);
				this.startActivity(intent);
		}
	}
	
	/**
	 * Reports this activity's start to analytics; onStop below reports the matching stop.
	 */
	@Override
    public void onStart() 
	{
        super.onStart();
        Log.i(DEBUG_TAG, "GIU30 in onStart");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() 
    {
        super.onStop();
        Log.i(DEBUG_TAG, "GIU30 in onStop");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
	/**
	 * Shows the interstitial only after it has loaded. The parameter hides the static field of the
	 * same name.
	 */
	public void displayInterstitial(int Interstitial_probability) 
	{
		if (interstitial.isLoaded()) 
		{
			Random rn = new Random(); 
			int range = 99 - 1 + 1; 
			// Draws a whole number from 1 to 99 inclusive. The ad shows when the probability is
			// greater: 30 shows for draws 1 to 29, 29 in 99 times; 0 or 1 never shows; 100 or more
			// always shows.
			int randomint = rn.nextInt(range) + 1;
			if (Interstitial_probability > randomint) interstitial.show();
		}
	}
	
	/**
	 * Reads the settings CSV line by line and returns the text after the first comma and space on
	 * the line whose first field equals setting. If several lines match, the last one wins.
	 * Opening the URL can throw an IOException to the caller.
	 */
	@SuppressWarnings("resource")
	public String SettingsFromWeb(String setting) throws IOException                                                                                                                                                                                                                     
	{
		String value = "";
		String tempstring = "";
		String urlCSV = getResources().getString(R.string.settings_csv);
		URL url = new URL(urlCSV);
		// read from the URL
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),getResources().getString(R.string.charset_name)));
		try
		{
			String inputLine;
			while ((inputLine = in.readLine()) != null)
			{
				Log.i(DEBUG_TAG, "CSV line = " + inputLine);		
				// An empty line has no token, so nextToken throws NoSuchElementException out of
				// this method; CheckLoad catches it.
				StringTokenizer st = new StringTokenizer(inputLine, ",");
				tempstring = st.nextToken();
				Log.i(DEBUG_TAG, "setting = " + setting);
				Log.i(DEBUG_TAG, "tempstring = " + tempstring);
				int index = inputLine.indexOf(",");
				Log.i(DEBUG_TAG, "index = " + index);
				if(tempstring.equals(setting)) 
				{
					// Skips the comma and one space: "Interstitial_probability, 30" gives "30". With
					// no comma, index is -1 and this yields the line minus its first character.
					// Only the requested setting's line sets the value; without it, it stays "".
					value = inputLine.substring(index+2);
					Log.i(DEBUG_TAG, "Found setting!" + '\n' + "Setting: " + setting + '\n' + "Value: " + value);
				}
			}
		}
		finally
		{
			// Runs even when parsing throws, so the stream is closed on every path once it has
			// been opened.
			in.close();
		}
		return value;
		}
	

	public void MusicFromWeb() throws IOException	
	{
		int line_num = 0;

		//GIU4: randomly choose a melody from list and play it, for options 3 to 5 //NO INTRO NOR EXIT
		Random rn_mel = new Random(); 
		int range_mel = 5 - 3 + 1; 
		// nextInt(3)+3 yields 3, 4 or 5, each with equal chance, naming which counted line
		// supplies the background stream.
		int randomint = rn_mel.nextInt(range_mel) + 3;
		Log.i(DEBUG_TAG, "GIU4: randomint = " + randomint);
		
		String urlCSV = getResources().getString(R.string.music_list_csv);
		URL url = new URL(urlCSV);
		// The charset comes from the charset_name resource, the same one SettingsFromWeb uses.
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(),getResources().getString(R.string.charset_name)));
		String line = "";
		try {
			while ((line = reader.readLine()) != null) 
			{
				try { //a line with missing elements is skipped and reading continues with the next one
					// split drops trailing empty fields, so a line whose sixth field is empty also
					// throws below and is skipped.
					String[] RowData = line.split(",");
			        Log.i(DEBUG_TAG, "GIU4: line_num = " + line_num);
					Log.i(DEBUG_TAG, "GIU4: RowData[0] = " + RowData[0]);
					Log.i(DEBUG_TAG, "GIU4: RowData[1] = " + RowData[1]);
					Log.i(DEBUG_TAG, "GIU4: RowData[2] = " + RowData[2]);
					Log.i(DEBUG_TAG, "GIU4: RowData[3] = " + RowData[3]);
					Log.i(DEBUG_TAG, "GIU4: RowData[4] = " + RowData[4]);
					Log.i(DEBUG_TAG, "GIU4: RowData[5] = " + RowData[5]);
					
					//GIU4: RowData[5] should be an integer representing the volume.
					//      If it does not parse, the weblink for the melody is not set,
					//      so the previously set or default melodies are played.
					
					if(line_num == 1) 
					{
						try 
						{
							VolumeSplashIntroStream = Integer.parseInt(RowData[5]
								    .trim());
							MusicSplashIntroStream = RowData[4].trim();
						} catch (NumberFormatException nfe) { Log.d(DEBUG_TAG, "GIU4: Could not parse " + nfe); }
						
					}
					if(line_num == 2) 
					{
						try 
						{
							VolumeSplashExitStream = Integer.parseInt(RowData[5]
									.trim());
							MusicSplashExitStream = RowData[4].trim();
						} catch (NumberFormatException nfe) { Log.d(DEBUG_TAG, "GIU4: Could not parse " + nfe); }
						
					}
					if(line_num == randomint) 		
					{
						try 		{
							VolumeBackgroundStream = Integer.parseInt(RowData[5]
									.trim());
							MusicBackgroundStream = RowData[4].trim();
						} catch (NumberFormatException nfe) { Log.d(DEBUG_TAG, "GIU4: Could not parse " + nfe); }
					}
					// Reached only when all six fields exist, so skipped short lines do not
					// advance line_num and later lines keep their numbers.
					line_num = line_num + 1;
				} catch (ArrayIndexOutOfBoundsException ex_aiob) { Log.d(DEBUG_TAG, "GIU4: ArrayIndexOutOfBoundsException " + ex_aiob); }
			}
			} catch (IOException e) { Log.d(DEBUG_TAG, "GIU4: IOException fired in MusicFromWeb"); 
			} finally
			{ try {reader.close();} 
				catch (IOException e) { Log.d(DEBUG_TAG, "GIU4: Exeption fired in MusicFromWeb after closing URL");} }
	}
	
	/**
	 * Opens the FontPrefs store into Biblespeechsolo.Settings_Pref and copies each stored value,
	 * or its default here, into Biblespeechsolo statics. Defaults: size 2, type 3, color 1, pitch
	 * 3, speed 3, background 0, intro 1, empty engine, locale step not skipped.
	 */
	public void LoadSettings() {
		Biblespeechsolo.Settings_Pref = getSharedPreferences("FontPrefs", MODE_PRIVATE);
		int SizeValue = 2;
		int TypeValue = 3;
		int ColorValue = 1;
		int VoicePitch = 3;
		int VoiceSpeed = 3;
		int MusicBackground = 0;
		int MusicIntro = 1;
		String TTSEngine = "";
		boolean i_skip_DefineLocale = false;
		Biblespeechsolo.int_Font_Size_Pref = Biblespeechsolo.Settings_Pref.getInt("Font_Size_Pref", SizeValue);
		Biblespeechsolo.int_Font_Type_Pref = Biblespeechsolo.Settings_Pref.getInt("Font_Type_Pref", TypeValue);
		Biblespeechsolo.int_Font_Color_Pref = Biblespeechsolo.Settings_Pref.getInt("Font_Color_Pref", ColorValue);	
		Biblespeechsolo.int_Voice_Pitch_Pref= Biblespeechsolo.Settings_Pref.getInt("Voice_Pitch_Pref", VoicePitch);	
		Biblespeechsolo.int_Voice_Speed_Pref = Biblespeechsolo.Settings_Pref.getInt("Voice_Speed_Pref", VoiceSpeed);	
		Biblespeechsolo.int_Music_Background_Pref = Biblespeechsolo.Settings_Pref.getInt("Music_Background_Pref", MusicBackground);	
		Log.i(DEBUG_TAG, "GIU2: LoadSettings: Music Background Preference: "+ Biblespeechsolo.int_Music_Background_Pref);
		Biblespeechsolo.int_Music_Intro_Pref = Biblespeechsolo.Settings_Pref.getInt("Music_Intro_Pref", MusicIntro);	
		Log.i(DEBUG_TAG, "GIU2: LoadSettings: Music Intro Preference: "+ Biblespeechsolo.int_Music_Intro_Pref);
		Biblespeechsolo.string_TTS_Engine_Pref = Biblespeechsolo.Settings_Pref.getString("TTS_Engine_Pref", TTSEngine);	
		Log.i(DEBUG_TAG, "GIU11: LoadSettings: string_TTS_Engine_Pref: "+ Biblespeechsolo.string_TTS_Engine_Pref);		
		Biblespeechsolo.bool_skip_DefineLocale_Pref = Biblespeechsolo.Settings_Pref.getBoolean("skip_DefineLocale_Pref", i_skip_DefineLocale);
		Log.i(DEBUG_TAG, "GIU11: LoadSettings: bool_skip_DefineLocale_Pref: "+ Biblespeechsolo.bool_skip_DefineLocale_Pref);		
	}
	
	@Override
	public void onInit(int status) 
		{//The TTS engine has finished initializing.
		}

	
	/**
	 * Handles engine voice checks. A TTS_CHECK_DATA result is scanned for voices; with none, the
	 * check moves on to engine j through TTS_CHECK_DATA2, whose result re-sends TTS_CHECK_DATA to
	 * that engine and increments j. A null data stops the chain.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		int k = 0;
		if(requestCode==TTS_CHECK_DATA)
		{
			if(data!=null)
			{
				listOfVoices = data.getStringArrayListExtra("availableVoices");
				Log.i(DEBUG_TAG, "GIU11 Listof available Voices: " + listOfVoices);
				if(listOfVoices!=null)
				{
					for(int i=0; i<listOfVoices.size(); i++) 
					{
							// Matching is a substring test of the lowercased voice against the
							// tts_voice resource. k counts every match, while only the first five
							// are kept in locale1 to locale5.
							if(listOfVoices.get(i).toLowerCase(Locale.US).contains(this.getResources().getString(R.string.tts_voice)))
							{
								foundVoice = true;						        	
								k = k+1;
								if(k==1) 
								{
									str_locale1 = listOfVoices.get(i).toLowerCase(Locale.US);
									// The whole lowercased voice string becomes the Locale's
									// language argument.
									locale1 = new Locale(str_locale1);
								}
								if(k==2) 
								{
									str_locale2 = listOfVoices.get(i).toLowerCase(Locale.US);
									locale2 = new Locale(str_locale2);
								}
								if(k==3) 
								{
									str_locale3 = listOfVoices.get(i).toLowerCase(Locale.US);
									locale3 = new Locale(str_locale3);
								}
								if(k==4) 
								{
									str_locale4 = listOfVoices.get(i).toLowerCase(Locale.US);
									locale4 = new Locale(str_locale4);
								}
								if(k==5) 
								{
									str_locale5 = listOfVoices.get(i).toLowerCase(Locale.US);
									locale5 = new Locale(str_locale5);
								}
								Log.i(DEBUG_TAG, "GIU11 locale" + k + " found: " + listOfVoices.get(i).toLowerCase(Locale.US));							
							}
					}
				}
					if(foundVoice==false)
					{
						//TTSvoice not found here.
						if(j>=1) Log.i(DEBUG_TAG, "GIU11: voice NOT found in "+ listInstalledEngines.get(j-1).name);
						else Log.i(DEBUG_TAG, "GIU11: voice NOT found in "+ Biblespeechsolo.string_TTS_Engine_Pref);
						// Example: if the preferred engine fails with j at 0, engine 0 is asked
						// through TTS_CHECK_DATA2, its reply re-asks it under TTS_CHECK_DATA with
						// j now 1, and so on. Once j reaches the engine count, the referral dialog
						// is shown.
						if(j<listInstalledEngines.size())
						{
							Intent in = new Intent("android.speech.tts.engine.CHECK_TTS_DATA");
							in = in.setPackage(listInstalledEngines.get(j).name);
							startActivityForResult(in, TTS_CHECK_DATA2); //this action will be handled again in this very function because the check_data gets a result..
							//This is why there need to be another checkdata in this function made by check_TTS_DATA2 which sends the CheckData again for the next engine installed on the device!!!
						}
						else //this is the last engine I loop through and no voice was found --> show dialog error and go to referral
						{
							//show dialog and go to referral
							ShowDialogAndReferral();
						}						
					}
					else
					{
						//Found a voice matching the tts_voice string
						if(j>=1)
                        {
							Log.i(DEBUG_TAG, "GIU11: voice found in "+ listInstalledEngines.get(j-1).name);
							Biblespeechsolo.string_TTS_Engine_Pref = listInstalledEngines.get(j-1).name;
							SharedPreferences.Editor prefEditor1 = Biblespeechsolo.Settings_Pref.edit();
		        			prefEditor1.putString("TTS_Engine_Pref", Biblespeechsolo.string_TTS_Engine_Pref);
							Log.i(DEBUG_TAG, "GIU11: WriteSettings: TTSengineTowrite: "+Biblespeechsolo.string_TTS_Engine_Pref);
							
				            // Clamps the stored locale choice to the number of matches. Example: a
				            // stored 4 with only 2 matching voices is rewritten as 2. The same
				            // clamp applies when the preferred engine itself matched.
				            int intLocalePref = Biblespeechsolo.Settings_Pref.getInt("Locale_Pref", 0);
				            if(intLocalePref>k) 
				            {
				            	//the previously selected locale is beyond the ones found --> set to the maximum possible
								prefEditor1.putInt("Locale_Pref", k); 
								Log.i(DEBUG_TAG, "GIU11: WriteSettings: LocalePref: "+ k);
				            }
							prefEditor1.commit(); 
						}
						else
						{
							Log.i(DEBUG_TAG, "GIU11: voice found in "+ Biblespeechsolo.string_TTS_Engine_Pref);
							SharedPreferences.Editor prefEditor1 = Biblespeechsolo.Settings_Pref.edit();
							
				            int intLocalePref = Biblespeechsolo.Settings_Pref.getInt("Locale_Pref", 0);
				            if(intLocalePref>k) 
				            {
				            	//the previously selected locale is beyond the ones found --> set to the maximum possible
								prefEditor1.putInt("Locale_Pref", k); 
								Log.i(DEBUG_TAG, "GIU11: WriteSettings: LocalePref: "+ k);
				            }
							prefEditor1.commit(); 
							//leave the string_TTS_Engine_Pref as default or as written in settings
						}
						// Resets the walk, so the next TTS_CHECK_DATA result is again attributed
						// to the preferred engine.
						j=0;
					}
            } // data != null 
		} //requestcode1522
		else if (requestCode==TTS_CHECK_DATA2) 
		{
			if ( data != null)
			{
				Log.i(DEBUG_TAG, "GIU11: Enter in ActionResult check_DATA2: j=" + j);
				// Sends the real check to engine j, then advances j, so the TTS_CHECK_DATA result
				// that follows reads the matched engine as j-1. Once j equals the engine count,
				// nothing more is sent.
				if(j<listInstalledEngines.size())
				{
					Intent in2 = new Intent("android.speech.tts.engine.CHECK_TTS_DATA");
					in2 = in2.setPackage(listInstalledEngines.get(j).name);
					Log.i(DEBUG_TAG, "GIU11: Retry with Engine: "+ listInstalledEngines.get(j).name + " j= "+ j);
					startActivityForResult(in2, TTS_CHECK_DATA);
					j = j+1;
				}
			}
		}
    }
	
	/**
	 * Shows the engine error dialog; OK closes it and opens SampleAndReferral. Any exception while
	 * building or showing the dialog is logged, and no dialog appears.
	 */
	private void ShowDialogAndReferral()
	{
        try{
    		final Dialog dialog;
  			dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(getString(R.string.TTS_Engine_Issue) + "\n\n\n\n");
			Button dialogButton = (Button) dialog.findViewById(R.id.okbtn_enginedialog);
			TextView editar=(TextView)dialog.findViewById(R.id.enginedialog);
			editar.setText(getString(R.string.TTS_Engine_Err_msg) + "\n\n\n\n");  
			dialog.show();
			final Intent intent_referral = new Intent(this, SampleAndReferral.class);	
		    dialogButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		           	dialog.dismiss();
		           	startActivity(intent_referral);	
		        }
		    });
    } catch (Exception ex3) {
        Log.w(DEBUG_TAG, "Exception fired in ShowDialogAndReferral=" + ex3);
    }     		           
	}
	
	/**
	 * Like ShowDialogAndReferral, but OK closes this activity without opening SplashExit. It is
	 * reached only from the API 14+ branch after mTts is created, so mTts is set there.
	 */
	private void ShowDialogAndExit()
	{
        try{
    		final Dialog dialog;
  			dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(getString(R.string.TTS_Engine_Issue)+ "\n\n\n\n");
			Button dialogButton = (Button) dialog.findViewById(R.id.okbtn_enginedialog);
			TextView editar=(TextView)dialog.findViewById(R.id.enginedialog);
			editar.setText(getString(R.string.TTS_Engine_Err_msg) + "\n\n\n\n");  
			dialog.show();
		    dialogButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		           	dialog.dismiss();
		           	// the same release as the exit button: music, timer and engine
		           	playBackgroundMusic(false);
		           	auto_finish.cancel(true);
		           	mTts.shutdown();
		           	finish();
		        }
		    });
    } catch (Exception ex2) {
        Log.w(DEBUG_TAG, "Exception fired in ShowDialogAndExit=" + ex2);
    }     		           
	}
	
	/**
	 * Background loader started once from onCreate. It fetches the interstitial probability, then
	 * the music list, and finally clears loading_flag so the progress dialog can close.
	 */
	public class CheckLoad extends AsyncTask<String, Integer, String> 	
	{
	    protected void onPreExecute ()
	    {
	    }
		@Override
		protected String doInBackground(String... arg0) 
		{
			//GIU9: determine from web the current "Interstitial_probability" controlled ad frequency
            try {
                // A missing setting returns an empty string, which parseInt rejects with
                // NumberFormatException, so the probability becomes 0. IO and empty-line failures
                // give 0 as well.
                Interstitial_probability = Integer.parseInt(SettingsFromWeb("Interstitial_probability"));
                Log.i(DEBUG_TAG, "GIU9 Interstitial_probability= " + Interstitial_probability);
            }
            catch (IOException ex) {
                Log.i(DEBUG_TAG, "GIU9 File not found or variable not set");
                Interstitial_probability = 0;
            }
			catch (NumberFormatException ex) {
				Log.i(DEBUG_TAG, "GIU9 NumberFormatException in onCreate Biblespeech.java");
				Interstitial_probability = 0;
				}
			catch (NoSuchElementException ex_nsee) {
				Log.i(DEBUG_TAG, "GIU9 NoSuchElementException in onCreate Biblespeech.java");
				Interstitial_probability = 0;
				}			
			try 
	        {
				Log.i(DEBUG_TAG, "GIU4: Invoking MusicFromWeb()");
	   			MusicFromWeb();
	   			flag_stream_success = true;
	   		}
	        catch (IOException ex_io) 
	    	{
	            Log.i(DEBUG_TAG, "GIU4: File music_list_csv not found");
	            flag_stream_success = false;
	        }
			// Set after both fetches whatever their outcome, since each failure above is caught.
			// This releases the dialog-polling thread.
			loading_flag = false;
			return "dummy";
		}

		
		@Override
	    protected void onPostExecute( String dummy ) 
		{
		}
	}
	
	/**
	 * Waits 40 seconds in the background, then fades the music out. A cancelled task skips
	 * onPostExecute, which is why the exit paths and the listen button cancel it.
	 */
	public class AutoFinish extends AsyncTask<String, Integer, String> 	
	{
		
		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected String doInBackground(String... args) 
		{
			// cancel(true) interrupts the sleep, so a cancelled wait no longer holds up the tasks
			// queued behind it, such as the fade-out.
			try {
				Thread.sleep(40000);
			} catch (InterruptedException e) {
			}
			return "dummy"; 
		}	
	
		@Override
		protected void onPostExecute(String dummy) 
		{
			playBackgroundMusic(false);
		}
	}
	
	/**
	 * Lowers the shared level by 10% every 100 ms for 49 steps, then stops and releases the
	 * player. Example: from a level of 1 the last volume is about 0.9^49 times 0.8, near 0.005,
	 * after about 4.9 s.
	 */
	public class FadeOutMusic extends AsyncTask<String, Integer, String> 	
	{
		@Override
		protected String doInBackground(String... args) 
		{
			int i = 1;
			int sleep_time = 100;
			while(i<50)
			{
				i++;
				if (mpMain!=null)
				{
					// No cancellation check is made and an interrupt is only logged, so a
					// cancelled fade-out keeps stepping until its 49 steps are done.
					level = level * 0.9f;
					Log.i(DEBUG_TAG, "ROCCO: Level = " + level*MaxVolume);
					mpMain.setVolume((float)(level*MaxVolume), (float)(level*MaxVolume));
				}
				try {
					Thread.sleep(sleep_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return "dummy"; 
		}	
	
		/**
		 * Silences and releases the player, clears both references and resets level to 0.1, so the
		 * next fade-in starts quietly again.
		 */
		@Override
		protected void onPostExecute(String dummy) 
		{
			if (mpMain!=null)
			{
				mpMain.setVolume(0f, 0f);
				mpMain.release();
				mpMain = null;
			}
			if (mtask_fadeout_music!=null)
			{
				mtask_fadeout_music = null;
				
			}
			level = 0.1f;
		}
		
	    /**
	     * On cancellation the player is released and cleared in the same way, but level is not
	     * reset, so a later fade-in starts from the reduced level.
	     */
	    public void onCancelled() 
	    {
			if (mpMain!=null)
			{
				mpMain.setVolume(0f, 0f);
				mpMain.release();
				mpMain = null;
			}
			if (mtask_fadeout_music!=null)
			{
				mtask_fadeout_music = null;
			}
	    }
	}
	
	/**
	 * Raises the shared level every 250 ms for up to 49 steps, about 12 s, stopping early when
	 * cancelled; both endings clear mtask_fadein_music.
	 */
	public class FadeInMusic extends AsyncTask<String, Integer, String> 	
	{
		@Override
		protected String doInBackground(String... args) 
		{
			int i = 1;
			int sleep_time = 250;
			while(i<50)
			{
				if(isCancelled()) break;
				i++;
				if (mpMain!=null)
				{
					// Example: from 0.1 the level goes 0.15, 0.225, 0.34, 0.51, 0.76 and then caps
					// at 1 on the sixth step, giving a volume of 0.8 after about 1.5 s.
					level = level * 1.5f;
					if(level>1f) level = 1f;
					Log.i(DEBUG_TAG, "ROCCO: Level = " + level*MaxVolume);
					mpMain.setVolume((float)(level*MaxVolume), (float)(level*MaxVolume));
				}
				try 
				{
					Thread.sleep(sleep_time);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			return "dummy"; 
		}	
	
		@Override
		protected void onPostExecute(String dummy) 
		{
			if (mtask_fadein_music!=null)
			{
				mtask_fadein_music = null;
			}
		}
		
	    public void onCancelled() 
	    {
			if (mtask_fadein_music!=null)
			{
				mtask_fadein_music = null;
			}
	    }
	}
	

	/**
	 * Does no background work; onPostExecute starts SplashAnim on the main thread once the task is
	 * executed.
	 */
	public class RunSplashAsync extends AsyncTask<String, Integer, String> 	
	{
	    protected void onPreExecute ()
	    {
	    }
		@Override
		protected String doInBackground(String... arg0) 
		{
			return "dummy";
		}

		
		@Override
	    protected void onPostExecute( String dummy ) 
		{
			Intent intent = new Intent(getBaseContext(), SplashAnim.class); 	
            startActivity(intent);
		}
	}
}
