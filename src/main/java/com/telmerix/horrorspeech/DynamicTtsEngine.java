/*
 * Lets the user pick the text-to-speech engine. onCreate lists every installed engine under a
 * short upper-case alias taken from its package name, with its icon and a "(Default)" mark, plus a
 * last row that opens the system TTS settings. Choosing an engine, or returning from those
 * settings, sends a voice-data check to that engine; onActivityResult then fills the five shared
 * locale slots in Biblespeech from the reported voices, stores the engine in preferences when it
 * changed, and closes the screen with a toast. Rows, icons and listInstalledEngines share indexes,
 * so row i refers to engine i.
 */
package com.telmerix.horrorspeech;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class DynamicTtsEngine extends ListActivity implements TextToSpeech.OnInitListener {

	/**
	 * Request code that ties the voice-data check to onActivityResult.
	 */
	private static final int    TTS_CHECK_DATA = 977; 
	private static final String DEBUG_TAG = "DynamicTtsEngine.java";

	private 		AdView adViewAM;
	private TextToSpeech   mTts;
	
	/**
	 * Static lists handed to the adapter; both are cleared in onCreate before refilling, and icons
	 * keeps one entry per row so indexes line up with items.
	 */
	private  static ArrayList<String> items=new ArrayList<String>();
	private	 static ArrayList<Drawable>icons = new ArrayList<Drawable>();

	/**
	 * Engines in the order the TTS service returns them; click positions and index_of_DefEngine
	 * index into this list.
	 */
	public static List<TextToSpeech.EngineInfo> listInstalledEngines;
	private boolean foundVoice = false;
	
	Locale installedEngineLanguages;
	List<String> listOfVoices;
	String PACKAGE_NAME  = "Ciao";
	String INDEX = "Ciao";
	int startIndex, endIndex,VoiceOK,index_of_DefEngine;
	/**
	 * Copies of the five locale slots taken before a check, put back if no matching voice is
	 * reported.
	 */
	private Locale locale1_temp;
	private Locale locale2_temp;
	private Locale locale3_temp;
	private Locale locale4_temp;
	private Locale locale5_temp;
	private String str_locale1_temp;
	private String str_locale2_temp;
	private String str_locale3_temp;
	private String str_locale4_temp;
	private String str_locale5_temp;
	/**
	 * Package name of the engine whose voice-data check is pending; read in onActivityResult.
	 */
	private String temp_engine;
	/**
	 * Set when the settings row is tapped and consumed by onResume on return, so the default
	 * engine is reread only after a trip to the settings.
	 */
	private boolean tts_setting_invoked;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState)  {  

		super.onCreate(savedInstanceState);

		setListAdapter(new BibleListAdapterTtsEngines(this, items, icons));
		setContentView(R.layout.biblelist_tts_engines);
		ListView lv = getListView();  

	    items.clear();  
	    icons.clear();
          
	    // The activity is its own init listener, but onInit does nothing; the default engine and
	    // engine list are read straight after construction.
	    mTts = new TextToSpeech(this, this);
		Biblespeech.defEngine = mTts.getDefaultEngine();
		
		Log.i(DEBUG_TAG,"GIU31: onCreate: get defaultEngine: "+Biblespeech.defEngine);
		
		if (mTts != null) {
	    listInstalledEngines = mTts.getEngines();
	    // Alias is the text between the first and second dots: for "org.example.speech" the dots
	    // sit at 3 and 11, so substring(4, 11) gives "EXAMPLE". Each engine name needs at least
	    // two dots for the substring to succeed.
	    for (int i=0; i < listInstalledEngines.size(); i++) 	{

	    	// extract TTS Engine Alias from TTS Engine canonical name. TTS Engine Alias is used to identify voice
	    	
             startIndex      = nthOccurrence(listInstalledEngines.get(i).name, '.', 0)+1; 
             endIndex        = nthOccurrence(listInstalledEngines.get(i).name, '.', 1);
	    	 
	    	// Marks the default engine and records its row for onResume.
	    	if (listInstalledEngines.get(i).name.equals(Biblespeech.defEngine)) {
				items.add(i, (listInstalledEngines.get(i).name.substring(startIndex, endIndex).toUpperCase(Locale.US)) + " (Default)");
				index_of_DefEngine = i;
	    	}
	    	else items.add(i, (listInstalledEngines.get(i).name.substring(startIndex, endIndex).toUpperCase(Locale.US)));
            // The icon comes from the engine's own application package, scaled by resize; on
            // failure a null entry keeps the row index aligned.
            try {
				icons.add(i, resize(getBaseContext().getPackageManager().getApplicationIcon(listInstalledEngines.get(i).name)));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// keeps the engine's row at its index, with no icon
				icons.add(i, null);
			}

	    }
	    // The settings row always sits at index size(), after every engine.
	    items.add(listInstalledEngines.size(),getResources().getString(R.string.Change_voice_in_android_settings_expert_user));
	    try {
			icons.add(listInstalledEngines.size(), resize(getResources().getDrawable(R.drawable.expert_user)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions below size() are engines; the one remaining row is the settings entry.
				if (position < listInstalledEngines.size()) {
            		// The check is addressed to the chosen engine's package so only that engine
            		// answers.
            		Intent  in = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            		in = in.setPackage(listInstalledEngines.get(position).name);
            		temp_engine = listInstalledEngines.get(position).name;
            		// The skip flag is saved false before this check; the return from settings
            		// saves it true instead.
            		Set_and_Save_skip_DefineLocale(false);
            		startActivityForResult(in, TTS_CHECK_DATA);      // callback: onActivityResult
				}
				else {
						try {
							Intent intent = new Intent();
					        // Opens the system TTS settings by action string; if nothing handles
					        // it, the exception is only logged and the list stays open.
					        intent.setAction("com.android.settings.TTS_SETTINGS");
							startActivity(intent);
							tts_setting_invoked = true;
						} catch (Exception e) {
							Log.w(DEBUG_TAG, "Exception fired when invoking TTS_SETTINGS");
						}
				}
				
			}
		});
		
		
	    //----------------    ADMOB INIZIO ---------------------------
		
	    adViewAM = new AdView(this);
	    adViewAM.setAdSize(AdSize.SMART_BANNER);
	    adViewAM.setAdUnitId(getResources().getString(R.string.AdMobID));

	    AdRequest.Builder builder = new AdRequest.Builder();         								//  real        banner

	    // attach AdView to layout
	    LinearLayout layout = (LinearLayout) findViewById(R.id.ad_ttsEnginesAdLayout);
	    layout.addView(adViewAM);

	    // Start loading the ad in the background.
	    adViewAM.loadAd(builder.build());

	    
	    //----------------    ADMOB FINE  ---------------------------
		
	}
	
	@Override
	public void onResume() {   
	  Log.i(DEBUG_TAG,"GIU31: onResume");
      super.onResume();
		// Runs only on return from the settings row. The default may have changed there, so it is
		// reread, its row found, and the same check as for a tap is started with the skip flag
		// true. If the new default is not in the list, the previous index_of_DefEngine is used.
		if (tts_setting_invoked) {
			Biblespeech.defEngine = mTts.getDefaultEngine();
			Log.i(DEBUG_TAG,"GIU31: onResume, back from TTS-settings: new defaultEngine: "+Biblespeech.defEngine);
			tts_setting_invoked = false;
		    for (int i=0; i < listInstalledEngines.size(); i++) {	
		    	if (listInstalledEngines.get(i).name.equals(Biblespeech.defEngine)) index_of_DefEngine = i;	
		    }
    		Intent  in = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
    		in = in.setPackage(listInstalledEngines.get(index_of_DefEngine).name);
    		temp_engine = listInstalledEngines.get(index_of_DefEngine).name;
    		Set_and_Save_skip_DefineLocale(true);
    		startActivityForResult(in, TTS_CHECK_DATA);      // callback: onActivityResult
		}

	}
	
	@Override
	public void onPause() {   
	  Log.i(DEBUG_TAG,"GIU31: onPause");
	  super.onPause();

	}

	@Override
	public void onStart() {
	    Log.i(DEBUG_TAG,"GIU31: onStart");
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
	    Log.i(DEBUG_TAG,"GIU31: onStop");
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Icons become 144x144 pixels without filtering. A drawable that holds no bitmap, such as an
	 * adaptive or vector icon, is drawn into one first.
	 */
	private Drawable resize(Drawable image) {
	    
		Bitmap b;
		if (image instanceof BitmapDrawable) {
			b = ((BitmapDrawable)image).getBitmap();
		} else {
			b = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
			image.setBounds(0, 0, 144, 144);
			image.draw(new Canvas(b));
		}
	    Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 144, 144, false);
	    return new BitmapDrawable(getResources(), bitmapResized);
	}
	
	/**
	 * Returns the index of occurrence n of c, counting from zero, or -1 when there are fewer. For
	 * "a.b.c" with n = 1, the first search finds 1, the loop searches from 2 and returns 3.
	 */
	public int nthOccurrence(String str, char c, int n) {
		int pos  = str.indexOf(c, 0);
		    while (n-- > 0 && pos != -1)
			  pos = str.indexOf(c, pos+1);
			  return pos;
	}
	
	@Override
	public void onInit(int status) {                       // callback from TTS engine
	}	

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {        // CallBack after CHECK.TTS.DATA

		// Every result with this code ends in ShowToastAndExit, even when data is null; the locale
		// slots are then left untouched.
		if (requestCode == TTS_CHECK_DATA) {
			if (data != null) {
			 // Voice names the engine reports under the "availableVoices" extra; null when it
			 // sends none.
			 listOfVoices = data.getStringArrayListExtra("availableVoices");
			 
			Log.i(DEBUG_TAG, "GIU11 Listof available Voices: "+listOfVoices);
			
			// The current slots are saved and then cleared so that only voices from this engine
			// end up in them.
			locale1_temp  = Biblespeech.locale1;
			locale2_temp  = Biblespeech.locale2;
			locale3_temp  = Biblespeech.locale3;
			locale4_temp  = Biblespeech.locale4;
			locale5_temp  = Biblespeech.locale5;
			
			str_locale1_temp = Biblespeech.str_locale1;
			str_locale2_temp = Biblespeech.str_locale2;
			str_locale3_temp = Biblespeech.str_locale3;
			str_locale4_temp = Biblespeech.str_locale4;
			str_locale5_temp = Biblespeech.str_locale5;
			
			
			Biblespeech.locale1 = null;
			Biblespeech.locale2 = null;
			Biblespeech.locale3 = null;
			Biblespeech.locale4 = null;
			Biblespeech.locale5 = null;
			
			Biblespeech.str_locale1 = "";
			Biblespeech.str_locale2 = "";
			Biblespeech.str_locale3 = "";
			Biblespeech.str_locale4 = "";
			Biblespeech.str_locale5 = "";
			
			int k = 0;
		    if (listOfVoices != null) {			
		    	for (int i=0; i<listOfVoices.size();i++) {
		    	// Only voices whose lower-cased name contains the tts_voice string count; k
		    	// numbers the matches from 1.
		    	if ((listOfVoices.get(i).toLowerCase(Locale.US).contains(getResources().getString(R.string.tts_voice)))) {

		    		foundVoice = true;
		    		
		    		// Any match makes slot 1 the preferred locale.
		    		Biblespeechsolo.int_Locale_Pref = 1;   
		    			    		
		    		k ++;
		    		
		    		// Match k goes into slot k and empties every later slot, so slots past the
		    		// last match stay empty. With three matches, slots 1 to 3 hold them and slots
		    		// 4 and 5 are null; a sixth or later match is only logged.
		    		if (k == 1) {
		    			Biblespeech.str_locale1 = "";   
		    			Biblespeech.locale1 = null;        			
		    			Biblespeech.str_locale1 = listOfVoices.get(i).toLowerCase(Locale.US);
		    			Biblespeech.locale1 = new Locale(Biblespeech.str_locale1);						
		    			Biblespeech.str_locale2 = "";
		    			Biblespeech.locale2 = null;     
		    			Biblespeech.str_locale3 = "";
		    			Biblespeech.locale3 = null;     
		    			Biblespeech.str_locale4 = "";
		    			Biblespeech.locale4 = null;     
		    			Biblespeech.str_locale5 = "";
		    			Biblespeech.locale5 = null;     
		    		}
		    		if (k == 2) {
		    			Biblespeech.str_locale2 = "";
		    			Biblespeech.locale2 = null;     
		    			Biblespeech.str_locale2 = listOfVoices.get(i).toLowerCase(Locale.US);
		    			Biblespeech.locale2 = new Locale(Biblespeech.str_locale2);						
		    			Biblespeech.str_locale3 = "";
		    			Biblespeech.locale3 = null;     
		    			Biblespeech.str_locale4 = "";
		    			Biblespeech.locale4 = null;     
		    			Biblespeech.str_locale5 = "";
		    			Biblespeech.locale5 = null;
		    		}
		    		if (k == 3) {
		    			Biblespeech.str_locale3 = "";
		    			Biblespeech.locale3 = null;     
		    			Biblespeech.str_locale3 = listOfVoices.get(i).toLowerCase(Locale.US);						
		    			Biblespeech.locale3 = new Locale(Biblespeech.str_locale3);						
		    			Biblespeech.str_locale4 = "";
		    			Biblespeech.locale4 = null;     
		    			Biblespeech.str_locale5 = "";
		    			Biblespeech.locale5 = null;
		    		}
		    		if (k == 4) {
		    			Biblespeech.str_locale4 = "";
		    			Biblespeech.locale4 = null;     
		    			Biblespeech.str_locale4 = listOfVoices.get(i).toLowerCase(Locale.US);						
		    			Biblespeech.locale4 = new Locale(Biblespeech.str_locale4);						
		    			Biblespeech.str_locale5 = "";
		    			Biblespeech.locale5 = null;
		    		}
		    		
		    		
		    		if (k == 5) {
		    			Biblespeech.str_locale5 = "";
		    			Biblespeech.locale5 = null;     
		    			Biblespeech.str_locale5 = listOfVoices.get(i).toLowerCase(Locale.US);						
		    			Biblespeech.locale5 = new Locale(Biblespeech.str_locale5);						
		    		}
		    		
 		    	    Log.i(DEBUG_TAG, "GIU11 locale"+k+" found: "+listOfVoices.get(i).toLowerCase(Locale.US));

				}	    		
		    }

		    	// While foundVoice is still false, the saved slots are restored and no engine
		    	// preference is written.
		    	if (!foundVoice) {
			    		Biblespeech.locale1 = locale1_temp;
						Biblespeech.locale2 = locale2_temp;   
						Biblespeech.locale3 = locale3_temp;
						Biblespeech.locale4 = locale4_temp;
						Biblespeech.locale5 = locale5_temp;
						
						Biblespeech.str_locale1 = str_locale1_temp;
						Biblespeech.str_locale2 = str_locale2_temp;
						Biblespeech.str_locale3 = str_locale3_temp;
						Biblespeech.str_locale4 = str_locale4_temp;
						Biblespeech.str_locale5 = str_locale5_temp;
				}

		    	else {
		    		
		    	// Engine and locale preference are written only when the chosen engine differs,
		    	// ignoring case, from the stored one; choosing the same engine again writes
		    	// nothing.
		    	if  (!temp_engine.equalsIgnoreCase(Biblespeechsolo.string_TTS_Engine_Pref)) {
		    		
		    		Biblespeechsolo.string_TTS_Engine_Pref 	= temp_engine;
		    		
		    		Log.i(DEBUG_TAG, "GIU11: k="+k+
		    				" BEFORE int_Locale_Pref ="+ Biblespeechsolo.int_Locale_Pref);
		    		
					try {
						
					    SharedPreferences.Editor prefEditor1 = Biblespeechsolo.Settings_Pref.edit();  

					    prefEditor1.putString("TTS_Engine_Pref", Biblespeechsolo.string_TTS_Engine_Pref); 
					    prefEditor1.putInt("Locale_Pref",        Biblespeechsolo.int_Locale_Pref); 
						prefEditor1.commit();
						
						Log.i(DEBUG_TAG, "GIU11: WriteSettings: TTSengineTowrite: "+ Biblespeechsolo.string_TTS_Engine_Pref);
						Log.i(DEBUG_TAG, "GIU11: WriteSettings: int_Locale_Pref: "+ Biblespeechsolo.int_Locale_Pref);
						
					} catch (Exception e){
						Log.e(DEBUG_TAG,"GIU23: Exception fired in onActivityResult");
					}

				    // Raises Settings.tts_loading_flag only when both engine_intent_from_settings
				    // and settings_intent_from_cp are set.
				    if (Biblespeech.engine_intent_from_settings == true) {
				    	if (Biblespeech.settings_intent_from_cp == true) Settings.tts_loading_flag=true; 
				    }
				    
		    			// Copies the new engine's icon to Biblespeech.EngineIcon; setting i to
		    			// size() ends the loop at the first match.
		    			for (int i=0; i < listInstalledEngines.size(); i++)  // put new engine icon
			    	  		 	if (listInstalledEngines.get(i).name.equals(Biblespeechsolo.string_TTS_Engine_Pref)) {
			    	 				Biblespeech.EngineIcon = icons.get(i);
			    	 				i = listInstalledEngines.size();
				    		}

		    	}		    
		    	}
	
		}
			 	
	}
		         ShowToastAndExit();
		
	}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the engine is shut down however the list ends; a second shutdown does nothing
		mTts.shutdown();
	}

	@Override
	public void onBackPressed() {
        Log.i(DEBUG_TAG,"GIU31: onBackPressed");
        // This override does not call super.onBackPressed; it shuts the engine down and finishes
        // directly.
        mTts.shutdown();
	    finish();
	}
	
	/**
	 * Every exit path ends here and reports RESULT_OK with an empty intent, whichever engine was
	 * chosen.
	 */
	@Override
	public void finish() {
        Log.i(DEBUG_TAG,"GIU31: onfinish");
		Intent data=new Intent();

	    setResult(RESULT_OK, data);

	    super.finish();
	}

	/**
	 * The toast names the stored engine preference when a voice matched, else the no-voice
	 * message, placed 200 pixels above centre; the engine is then shut down and the screen closed.
	 */
	private void ShowToastAndExit() {

		String text;
		
		if (foundVoice) text = getResources().getString(R.string.Set_TTS_Engine_to) 
			                     + Biblespeechsolo.string_TTS_Engine_Pref + "\n";
		
		else text = getResources().getString(R.string.No_voice_found)+ "\n";
			
		Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, -200);
		toast.show();
		
		mTts.shutdown();
		finish();
	}

	
	
	/**
	 * Stores the skip_DefineLocale flag in the static field and in shared preferences: false after
	 * tapping an engine, true after returning from the settings. A failure, such as Settings_Pref
	 * not yet set, is logged as a warning, and the static field keeps the new value.
	 */
	private void Set_and_Save_skip_DefineLocale(boolean i_skip_DefineLocale)  {
		
		try {
			Biblespeechsolo.bool_skip_DefineLocale_Pref = i_skip_DefineLocale;
		    SharedPreferences.Editor prefEditor1 = Biblespeechsolo.Settings_Pref.edit();  
		    prefEditor1.putBoolean("skip_DefineLocale_Pref", Biblespeechsolo.bool_skip_DefineLocale_Pref); 
			prefEditor1.commit();
		} catch (Exception e){
			Log.w(DEBUG_TAG,"GIU23: Exception fired in Set_and_Save_skip_DefineLocale");
		}
	}


} //   PUBLIC CLASS END
