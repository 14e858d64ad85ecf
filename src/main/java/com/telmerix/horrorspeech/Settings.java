/*
 * Shows and edits the reader's display, voice and music preferences, which are kept in the
 * SharedPreferences file "FontPrefs" and mirrored in static fields of Biblespeechsolo. onCreate
 * first calls LoadSettings to fill those fields and open the preference file, then builds each
 * control from them: radio groups, seek bars, a toggle and an engine button. Each change updates
 * the static field and calls WriteSettings, which stores all nine values together. Depending on
 * the Biblespeech flags, the screen then restarts itself, finishes, or stays open. A banner ad and
 * an interstitial are loaded on creation, and the interstitial may be shown on exit.
 */
package com.telmerix.horrorspeech;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;
import java.util.Random;

public class Settings extends Activity {
	
	/**
	 * Holds the label of the radio button picked in the font size group. The "Null" text is always
	 * replaced before it is compared, and the same holds for the next seven fields in their own
	 * listeners.
	 */
	String FontSizePref		= "Null";	//dummy initialization
	String FontTypePref		= "Null";	//dummy initialization
	String FontColorPref	= "Null";	//dummy initialization
	String LocalePref		= "Null";	//dummy initialization
	String VoicePitchPref	= "Null";	//dummy initialization
	String VoiceSpeedPref	= "Null";	//dummy initialization
	String MusicBackgroundPref	= "Null";	//dummy initialization
	String MusicIntroPref	= "Null";	//dummy initialization

    /**
     * Banner created and loaded in onCreate and released in onDestroy, so it must be non-null by
     * the time the activity is destroyed.
     */
    private AdView adViewAM;   
    /**
     * Loaded once per activity instance in onCreate; displayInterstitial shows it only if loading
     * has finished by then.
     */
    private InterstitialAd interstitial;
    public static final String PREFERENCE_STRING_NAME = "StringPrefActivity";
    
    private static final String DEBUG_TAG = "Settings";
     
    /**
     * Request code passed when the engine chooser is launched; onActivityResult acts only on
     * results carrying this code.
     */
    int DATA_FOR_ENGINE_RESULT = 12345678;
    
    /**
     * Pitch, speed and music bars all step through levels in units of 25 progress; the listeners
     * below convert between the two.
     */
    private SeekBar pitchControl = null;
    private SeekBar speedControl = null;
    private SeekBar musicbgndControl = null;
    boolean first_time;
    /**
     * Both scroll views are scrolled to a quarter of the screen width whenever the window gains
     * focus.
     */
    HorizontalScrollView hsv;
    HorizontalScrollView hsv1;
    HorizontalScrollView parchment;
    /**
     * Character positions in the stored engine name, used to cut out the text between its first
     * and second '.' for the engine label.
     */
    int startIndex;
    int endIndex;

    /**
     * Set to true on the paths that finish this screen after a change instead of restarting it;
     * nothing in this class sets it back to false.
     */
    public static boolean tts_loading_flag = false;

	//================================================================================//
	
	//================================================================================//
    @Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		// The layout has to be inflated before any findViewById call below, or every lookup would
		// return null.
		setContentView( R.layout.settings );
		
        // Must run first: it fills the Biblespeechsolo fields read throughout onCreate and sets
        // Settings_Pref, which WriteSettings edits.
        LoadSettings();      
        
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        // The interstitial and the banner both take their unit id from the same AdMob string
        // resource.
        interstitial.setAdUnitId(getResources().getString(R.string.AdMobID)); 
	    // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);        
	    
		 // Create an ad.
        adViewAM = new AdView(this);
        // SMART_BANNER lets the banner take the width of the screen and a height chosen by the ad
        // library.
        adViewAM.setAdSize(AdSize.SMART_BANNER);
        adViewAM.setAdUnitId(getResources().getString(R.string.AdMobID)); 
        
        // Create ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        LinearLayout layout = (LinearLayout) findViewById(R.id.settingsAdLayout);
        layout.addView(adViewAM);

        // Start loading the ad in the background.
        adViewAM.loadAd(adRequestBuilder.build()); 
        
        // These three typefaces line up with font type values 1, 2 and 3 in the branch that styles
        // the sample text; segoeuib also styles every label on this screen.
        Typeface imprisha_font	= Typeface.createFromAsset(getAssets(), "fonts/IMPRISHA.TTF");
        Typeface scriptbl_font	= Typeface.createFromAsset(getAssets(), "fonts/SCRIPTBL.TTF");
        Typeface segoeuib_font	= Typeface.createFromAsset(getAssets(), "fonts/SEGOEUIB.TTF");
        
        LinearLayout primoterzo = (LinearLayout) findViewById(R.id.PrimoTerzo);
        LinearLayout secondoterzo = (LinearLayout) findViewById(R.id.SecondoTerzo);
        LinearLayout terzoterzo = (LinearLayout) findViewById(R.id.TerzoTerzo);
        LinearLayout engine_linear_layout = (LinearLayout) findViewById(R.id.EngineLayout);
        LinearLayout localelayout = (LinearLayout) findViewById(R.id.LocaleLayout);
        LinearLayout pitchlayout = (LinearLayout) findViewById(R.id.PitchLayout);
        LinearLayout speedlayout = (LinearLayout) findViewById(R.id.SpeedLayout);
        LinearLayout musiclayout = (LinearLayout) findViewById(R.id.MusicLayout);
        
        // Each section gets a gray with alpha 0x60, which is 96 out of 255, or about 38 percent
        // opacity, so the background shows through.
        primoterzo.setBackgroundColor(0x60777777);
        secondoterzo.setBackgroundColor(0x60aaaaaa);
        terzoterzo.setBackgroundColor(0x60cccccc);
        engine_linear_layout.setBackgroundColor(0x60dddddd);
        localelayout.setBackgroundColor(0x60dddddd);
        pitchlayout.setBackgroundColor(0x60bbbbbb);
        speedlayout.setBackgroundColor(0x60999999);
        musiclayout.setBackgroundColor(0x60777777);
        
		TextView tvst = (TextView) findViewById(R.id.SampleText);
		TextView tvft = (TextView) findViewById(R.id.FontText);
		// Section headings use the medium size from Biblespeech, whatever font size the user has
		// chosen; only the sample text follows the preference.
		tvft.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
		tvft.setTypeface(segoeuib_font);
		TextView tvfte1 = (TextView) findViewById(R.id.FontTextEmpty1);
		tvfte1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
		tvfte1.setTypeface(segoeuib_font);
		TextView tvfte2 = (TextView) findViewById(R.id.FontTextEmpty2);
		tvfte2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
		tvfte2.setTypeface(segoeuib_font);
		
		
        //check the font size set in the preference to set properly the sample text
		if(Biblespeechsolo.int_Font_Size_Pref == 1)
		{
	       // Values 1, 2 and 3 pick small, medium and large. Any other stored value falls back to
	       // medium, the same as 2 and the LoadSettings default.
	       tvst.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
		}
		else if (Biblespeechsolo.int_Font_Size_Pref == 2)
		{
		   tvst.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
		}
		else if (Biblespeechsolo.int_Font_Size_Pref == 3)
		{
		   tvst.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_large_dip);
		}
		else tvst.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);			
		
		//check the font type set in the preference to set properly the sample text
		if(Biblespeechsolo.int_Font_Type_Pref == 1)
		{
	       // Type 3 and any value outside 1 to 3 both give segoeuib, which matches the default
	       // TypeValue of 3 in LoadSettings.
	       tvst.setTypeface(imprisha_font);
		}
		else if (Biblespeechsolo.int_Font_Type_Pref == 2)
		{
		   tvst.setTypeface(scriptbl_font);
		}
		else if (Biblespeechsolo.int_Font_Type_Pref == 3)
		{
		   tvst.setTypeface(segoeuib_font);
		}
		else tvst.setTypeface(segoeuib_font);			
		
	    //check the font color set in the preference to set properly the sample text
		if(Biblespeechsolo.int_Font_Color_Pref == 1)
		{
	       // Value 1 and any value outside 1 to 3 give "#000000", matching the default ColorValue
	       // of 1; values 2 and 3 give the other two hex strings.
	       tvst.setTextColor(Color.parseColor("#000000"));
		}
        else if(Biblespeechsolo.int_Font_Color_Pref == 2)
		{
	       tvst.setTextColor(Color.parseColor("#b22222"));
		}
		else if(Biblespeechsolo.int_Font_Color_Pref == 3)
		{
	       tvst.setTextColor(Color.parseColor("#0000ff"));
		}
		else tvst.setTextColor(Color.parseColor("#000000"));			

		//FONT SIZE OPTIONS
		
		TextView tv01 = (TextView) findViewById(R.id.TextView01);
		tv01.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
		tv01.setTypeface(segoeuib_font);
		RadioGroup font_size_group = (RadioGroup) findViewById(R.id.RadioGroupFontSize);
		
		RadioButton rbfs1 = (RadioButton) findViewById(R.id.RadioButtonFontSize01);
		RadioButton rbfs2 = (RadioButton) findViewById(R.id.RadioButtonFontSize02);
		RadioButton rbfs3 = (RadioButton) findViewById(R.id.RadioButtonFontSize03);
		// Option buttons use the very small size so that the three choices fit on one row.
		rbfs1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);
		rbfs2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);
		rbfs3.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);
        rbfs1.setTypeface(segoeuib_font);
        rbfs2.setTypeface(segoeuib_font);
        rbfs3.setTypeface(segoeuib_font);
        rbfs1.setTextColor(Color.parseColor("#222222"));
        rbfs2.setTextColor(Color.parseColor("#222222"));
        rbfs3.setTextColor(Color.parseColor("#222222"));
		
		// The stored choice is checked before the listener is attached at the next statement, so
		// restoring it does not trigger a write and restart. A value outside 1 to 3 leaves no
		// button checked.
		if (Biblespeechsolo.int_Font_Size_Pref == 1) rbfs1.toggle();
		if (Biblespeechsolo.int_Font_Size_Pref == 2) rbfs2.toggle();
		if (Biblespeechsolo.int_Font_Size_Pref == 3) rbfs3.toggle();
		
		// Turns the checked button back into 1, 2 or 3 by comparing its text with the font_size
		// strings, so the layout labels must match those resources exactly. It then saves every
		// preference and restarts the screen so the sample text shows the new size.
		font_size_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            // checkedId is the RadioButton selected
	        	if (checkedId != -1)
	        	{
		        	RadioButton rb = (RadioButton) findViewById(checkedId);
		            // The cast works when the label is a plain String. For other CharSequence
		            // types it throws, and the catch falls back to toString, which gives the same
		            // text.
		            try{
		               FontSizePref = (String) rb.getText();
		            }
		            catch (Exception e){
		               FontSizePref = rb.getText().toString();
		            }
		        	
		            // A label that matches none of the three strings is saved as 2, medium.
		            if (FontSizePref.equals(getString(R.string.font_size_1))) Biblespeechsolo.int_Font_Size_Pref = 1;
		        	else if (FontSizePref.equals(getString(R.string.font_size_2))) Biblespeechsolo.int_Font_Size_Pref = 2;
		        	else if (FontSizePref.equals(getString(R.string.font_size_3))) Biblespeechsolo.int_Font_Size_Pref = 3;
		        	else Biblespeechsolo.int_Font_Size_Pref = 2;
		        	
		        	/**
		        	 *  Call now function to write preferences
		        	 */
		        	WriteSettings(Biblespeechsolo.int_Font_Size_Pref, Biblespeechsolo.int_Font_Type_Pref,
		        			      Biblespeechsolo.int_Font_Color_Pref, Biblespeechsolo.int_Locale_Pref, 
		        			      Biblespeechsolo.int_Voice_Pitch_Pref, Biblespeechsolo.int_Voice_Speed_Pref,
		        			      Biblespeechsolo.int_Music_Background_Pref, Biblespeechsolo.int_Music_Intro_Pref,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);
		        	
		        	// Restarting runs onCreate again, which reloads the stored values and redraws
		        	// the sample text with them.
		        	RestartSettingIntent();
	        	}
	        }//onCheckedChanged
	    });//setOnCheckedChangeListener
		
		//FONT TYPE OPTIONS
		
		TextView tv02 = (TextView) findViewById(R.id.TextView02);
		tv02.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
		tv02.setTypeface(segoeuib_font);
		RadioGroup font_type_group = (RadioGroup) findViewById(R.id.RadioGroupFontType);
		RadioButton rbft1 = (RadioButton) findViewById(R.id.RadioButtonFontType01);
		RadioButton rbft2 = (RadioButton) findViewById(R.id.RadioButtonFontType02);
		RadioButton rbft3 = (RadioButton) findViewById(R.id.RadioButtonFontType03);
		rbft1.setTypeface(segoeuib_font);
		rbft2.setTypeface(segoeuib_font);
		rbft3.setTypeface(segoeuib_font);
		rbft1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);
		rbft2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);
		rbft3.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);
        rbft1.setTextColor(Color.parseColor("#222222"));
        rbft2.setTextColor(Color.parseColor("#222222"));
        rbft3.setTextColor(Color.parseColor("#222222"));
		if (Biblespeechsolo.int_Font_Type_Pref == 1) rbft1.toggle();
		if (Biblespeechsolo.int_Font_Type_Pref == 2) rbft2.toggle();
		if (Biblespeechsolo.int_Font_Type_Pref == 3) rbft3.toggle();
		
		// Same flow as the font size listener. Here an unmatched label falls back to 3, so the
		// sample text gets segoeuib.
		font_type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            // checkedId is the RadioButton selected
	        	if (checkedId != -1)
	        	{
		        	RadioButton rb = (RadioButton) findViewById(checkedId);
		            try{
		               FontTypePref = (String) rb.getText();
		            }
		            catch (Exception e){
		               FontTypePref = rb.getText().toString();
		            }
		            
		            // The three comparisons use the font_type strings, so each button label must
		            // equal its resource for the choice to be kept.
		            if (FontTypePref.equals(getString(R.string.font_type_1))) Biblespeechsolo.int_Font_Type_Pref = 1;
		        	else if (FontTypePref.equals(getString(R.string.font_type_2))) Biblespeechsolo.int_Font_Type_Pref = 2;
		        	else if (FontTypePref.equals(getString(R.string.font_type_3))) Biblespeechsolo.int_Font_Type_Pref = 3;
		        	else Biblespeechsolo.int_Font_Type_Pref = 3;
		        	
		        	/**
		        	 *  Call now function to write preferences
		        	 */
		        	WriteSettings(Biblespeechsolo.int_Font_Size_Pref, Biblespeechsolo.int_Font_Type_Pref,
		        			      Biblespeechsolo.int_Font_Color_Pref, Biblespeechsolo.int_Locale_Pref, 
		        			      Biblespeechsolo.int_Voice_Pitch_Pref, Biblespeechsolo.int_Voice_Speed_Pref,
		        			      Biblespeechsolo.int_Music_Background_Pref, Biblespeechsolo.int_Music_Intro_Pref,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);
		        	
		        	// The restart redraws the sample text in the newly chosen typeface.
		        	RestartSettingIntent();
	        	}
	        }//onCheckedChanged
	    });//setOnCheckedChangeListener
		
		//FONT COLOR OPTIONS
		
		TextView tv03 = (TextView) findViewById(R.id.TextView03);
		tv03.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
		tv03.setTypeface(segoeuib_font);
		RadioGroup font_color_group = (RadioGroup) findViewById(R.id.RadioGroupFontColor);
		RadioButton rbfc1 = (RadioButton) findViewById(R.id.RadioButtonFontColor01);
		RadioButton rbfc2 = (RadioButton) findViewById(R.id.RadioButtonFontColor02);
		RadioButton rbfc3 = (RadioButton) findViewById(R.id.RadioButtonFontColor03);
		rbfc1.setTextColor(Color.parseColor("#222222"));
        rbfc2.setTextColor(Color.parseColor("#222222"));
        rbfc3.setTextColor(Color.parseColor("#222222"));
        rbfc1.setTypeface(segoeuib_font);
        rbfc2.setTypeface(segoeuib_font);
        rbfc3.setTypeface(segoeuib_font);
        rbfc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);
		rbfc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);
		rbfc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);
		if (Biblespeechsolo.int_Font_Color_Pref == 1) rbfc1.toggle();
		if (Biblespeechsolo.int_Font_Color_Pref == 2) rbfc2.toggle();
		if (Biblespeechsolo.int_Font_Color_Pref == 3) rbfc3.toggle();
		
		// Same flow as the other font listeners. An unmatched label falls back to color 1, the
		// same color used for unknown stored values.
		font_color_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            // checkedId is the RadioButton selected
	        	if (checkedId != -1)
	        	{
		        	RadioButton rb = (RadioButton) findViewById(checkedId);
		            try{
		            FontColorPref = (String) rb.getText();
		            }
		            catch (Exception e){
			        FontColorPref = rb.getText().toString();
			        }
		            
		            // The labels are compared with the font_color strings in the same way the size
		            // and type labels are.
		            if (FontColorPref.equals(getString(R.string.font_color_1))) Biblespeechsolo.int_Font_Color_Pref = 1;
		        	else if (FontColorPref.equals(getString(R.string.font_color_2))) Biblespeechsolo.int_Font_Color_Pref = 2;
		        	else if (FontColorPref.equals(getString(R.string.font_color_3))) Biblespeechsolo.int_Font_Color_Pref = 3;
		        	else Biblespeechsolo.int_Font_Color_Pref = 1;
		        	
		        	/**
		        	 *  Call now function to write preferences
		        	 */
		        	WriteSettings(Biblespeechsolo.int_Font_Size_Pref, Biblespeechsolo.int_Font_Type_Pref,
		        			      Biblespeechsolo.int_Font_Color_Pref, Biblespeechsolo.int_Locale_Pref, 
		        			      Biblespeechsolo.int_Voice_Pitch_Pref, Biblespeechsolo.int_Voice_Speed_Pref,
		        			      Biblespeechsolo.int_Music_Background_Pref, Biblespeechsolo.int_Music_Intro_Pref,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);
		        	
		        	// The restart applies the new color to the sample text.
		        	RestartSettingIntent();
	        	}
	        }//onCheckedChanged
	    });//setOnCheckedChangeListener
		
		
		//LOCALE OPTIONS
		
		TextView tv04 = (TextView) findViewById(R.id.TextView04);
		tv04.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
		tv04.setTypeface(segoeuib_font);
		final RadioGroup locale_group = (RadioGroup) findViewById(R.id.RadioGroupLocale);
		// Five fixed buttons stand for up to five locales, which are held in
		// Biblespeech.locale1..5 and labelled from str_locale1..5.
		final RadioButton rbl1 = (RadioButton) findViewById(R.id.RadioButtonLocale01);
		final RadioButton rbl2 = (RadioButton) findViewById(R.id.RadioButtonLocale02);
		final RadioButton rbl3 = (RadioButton) findViewById(R.id.RadioButtonLocale03);
		final RadioButton rbl4 = (RadioButton) findViewById(R.id.RadioButtonLocale04);
		final RadioButton rbl5 = (RadioButton) findViewById(R.id.RadioButtonLocale05);

		Log.i("Settings", "GIU11 locale1=" + Biblespeech.locale1);
		Log.i("Settings", "GIU11 locale2=" + Biblespeech.locale2);
		Log.i("Settings", "GIU11 locale3=" + Biblespeech.locale3);
		Log.i("Settings", "GIU11 locale4=" + Biblespeech.locale4);
		Log.i("Settings", "GIU11 locale5=" + Biblespeech.locale5);
	
		Log.i("Settings", "GIU11 str_locale1=" + Biblespeech.str_locale1);
		Log.i("Settings", "GIU11 str_locale2=" + Biblespeech.str_locale2);
		Log.i("Settings", "GIU11 str_locale3=" + Biblespeech.str_locale3);
		Log.i("Settings", "GIU11 str_locale4=" + Biblespeech.str_locale4);
		Log.i("Settings", "GIU11 str_locale5=" + Biblespeech.str_locale5);
		
		try {
			// Each label is its locale string without the first four characters, upper-cased with
			// Locale.US so the result does not depend on the device language. For a 9-character
			// string, the label is its last 5 characters. If any string is null or shorter than
			// four, the exception skips the labels after it, and those buttons keep their layout
			// text.
			rbl1.setText(Biblespeech.str_locale1.substring(4).toUpperCase(Locale.US));
			rbl2.setText(Biblespeech.str_locale2.substring(4).toUpperCase(Locale.US));
			rbl3.setText(Biblespeech.str_locale3.substring(4).toUpperCase(Locale.US));
			rbl4.setText(Biblespeech.str_locale4.substring(4).toUpperCase(Locale.US));
			rbl5.setText(Biblespeech.str_locale5.substring(4).toUpperCase(Locale.US));

		} catch (Exception e) {
			Log.d(DEBUG_TAG, "GIU11 Exception in locale");
		}
		// Locale choices use the small size instead of very small, unlike the font options.
		rbl1.setTextColor(Color.parseColor("#222222"));
        rbl2.setTextColor(Color.parseColor("#222222"));
        rbl3.setTextColor(Color.parseColor("#222222"));
        rbl4.setTextColor(Color.parseColor("#222222"));
        rbl5.setTextColor(Color.parseColor("#222222"));
        rbl1.setTypeface(segoeuib_font);
        rbl2.setTypeface(segoeuib_font);
        rbl3.setTypeface(segoeuib_font);
        rbl4.setTypeface(segoeuib_font);
        rbl5.setTypeface(segoeuib_font);
        rbl1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
        rbl2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
        rbl3.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
        rbl4.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
        rbl5.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
		
        // When the stored skip flag is set, the whole locale section is hidden, heading included.
        if (Biblespeechsolo.bool_skip_DefineLocale_Pref == true){
		    tv04.setVisibility(View.GONE);
		    locale_group.setVisibility(View.GONE);
		}
		// A button is hidden when its Locale object is null, even if its label was set above.
		if (Biblespeech.locale1 == null) rbl1.setVisibility(View.GONE);
		if (Biblespeech.locale2 == null) rbl2.setVisibility(View.GONE);
		if (Biblespeech.locale3 == null) rbl3.setVisibility(View.GONE);	
		if (Biblespeech.locale4 == null) rbl4.setVisibility(View.GONE);
		if (Biblespeech.locale5 == null) rbl5.setVisibility(View.GONE);
		
		//Finally set back the locale previously selected
		if (Biblespeechsolo.int_Locale_Pref == 1) rbl1.toggle();
		if (Biblespeechsolo.int_Locale_Pref == 2) rbl2.toggle();
		if (Biblespeechsolo.int_Locale_Pref == 3) rbl3.toggle();
		if (Biblespeechsolo.int_Locale_Pref == 4) rbl4.toggle();
		if (Biblespeechsolo.int_Locale_Pref == 5) rbl5.toggle();
		
		// Finds which locale string produced the chosen label by repeating the same substring and
		// upper-casing. No match stores 1, and an exception leaves int_Locale_Pref unchanged.
		// Either way every preference is then saved. Unlike the font groups, this listener does
		// not restart the screen.
		locale_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            // checkedId is the RadioButton selected
	        	if (checkedId != -1)
	        	{
		        	RadioButton rb = (RadioButton) findViewById(checkedId);
		            try{
		            LocalePref = (String) rb.getText();
		            }
		            catch (Exception e){
		            LocalePref = rb.getText().toString();
		            }
		            
		            Log.i("Settings", "GIU11: LocalePref: " + LocalePref);
		            
		            try {
			            // The buttons must be checked in the same order 1 to 5 used when labelling
			            // them. If two locale strings give the same label, the lower index always
			            // wins.
			            if (LocalePref.equals(Biblespeech.str_locale1.substring(4).toUpperCase(Locale.US))) Biblespeechsolo.int_Locale_Pref = 1;
			        	else if (LocalePref.equals(Biblespeech.str_locale2.substring(4).toUpperCase(Locale.US))) Biblespeechsolo.int_Locale_Pref = 2;
			        	else if (LocalePref.equals(Biblespeech.str_locale3.substring(4).toUpperCase(Locale.US))) Biblespeechsolo.int_Locale_Pref = 3;
			        	else if (LocalePref.equals(Biblespeech.str_locale4.substring(4).toUpperCase(Locale.US))) Biblespeechsolo.int_Locale_Pref = 4;
			        	else if (LocalePref.equals(Biblespeech.str_locale5.substring(4).toUpperCase(Locale.US))) Biblespeechsolo.int_Locale_Pref = 5;
			        	else Biblespeechsolo.int_Locale_Pref = 1;
		            }
		            catch (Exception e){
		            	Log.w("Settings", "GIU23: Exception fired in onCheckedChanged");
		        	}	
			        	
		        	/**
		        	 *  Call now function to write preferences
		        	 */
		        	WriteSettings(Biblespeechsolo.int_Font_Size_Pref, Biblespeechsolo.int_Font_Type_Pref,
		        			      Biblespeechsolo.int_Font_Color_Pref, Biblespeechsolo.int_Locale_Pref, 
		        			      Biblespeechsolo.int_Voice_Pitch_Pref, Biblespeechsolo.int_Voice_Speed_Pref,
		        			      Biblespeechsolo.int_Music_Background_Pref, Biblespeechsolo.int_Music_Intro_Pref,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);
				        	
					// This exit rule is shared by the locale, pitch, speed, music and restore
					// handlers. When the screen was opened with settings_intent_from_cp set and
					// the engine flag still false, it raises both flags and closes the screen.
					// Otherwise the screen stays open. Submit and back clear both flags again.
					if(!Biblespeech.engine_intent_from_settings && Biblespeech.settings_intent_from_cp){
			        		Biblespeech.engine_intent_from_settings = true;
		        			tts_loading_flag = true;
		        			finish();
			        	}
	        	}
	        }//onCheckedChanged
	    });//setOnCheckedChangeListener
		
		
		//PITCH OPTIONS
		
		final TextView tv05 = (TextView) findViewById(R.id.TextView05);
		tv05.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
		tv05.setTypeface(segoeuib_font);
		
	   //assign the SeekBar object to the one in the xml layout
	   pitchControl = (SeekBar) findViewById(R.id.pitch_bar);
	   // A stored level is placed at the start of its band of 25, so level 3 gives progress 50.
	   // The listener is attached afterwards, so this call does not change the preference.
	   pitchControl.setProgress(25*(Biblespeechsolo.int_Voice_Pitch_Pref - 1));
	   tv05.setText(getString(R.string.voice_pitch_string) + ": " + String.valueOf(Biblespeechsolo.int_Voice_Pitch_Pref));
	   pitchControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				// Last progress reported while dragging; each bar's listener keeps its own copy.
				int progressChanged = 0;
			  
	            // Preferences are written only when the finger lifts, so a drag costs one disk
	            // write. The static level is already updated on every step by onProgressChanged.
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            	/**
		        	 *  Call now function to write preferences
		        	 */
		        	WriteSettings(Biblespeechsolo.int_Font_Size_Pref, Biblespeechsolo.int_Font_Type_Pref,
		        			      Biblespeechsolo.int_Font_Color_Pref, Biblespeechsolo.int_Locale_Pref, 
		        			      Biblespeechsolo.int_Voice_Pitch_Pref, Biblespeechsolo.int_Voice_Speed_Pref,
		        			      Biblespeechsolo.int_Music_Background_Pref, Biblespeechsolo.int_Music_Intro_Pref,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);
			        	
					// Same exit rule as the locale listener: close the screen on the first change
					// when it was opened with settings_intent_from_cp set.
					if(!Biblespeech.engine_intent_from_settings && Biblespeech.settings_intent_from_cp){
		        		Biblespeech.engine_intent_from_settings = true;
	        			tts_loading_flag = true;
	        			finish();
		        	}	
	            }
	 
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) {
	 
	            }
	 
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                // Each progress event recomputes the level, so the label and the static field
	                // follow the thumb while it moves.
	                progressChanged = progress;
	                
	                Log.i(DEBUG_TAG, "ROCCO_SEEK - progressChanged: " + progressChanged);
	                
	    	        //one step every 25 of progress, starting from 1
	                Biblespeechsolo.int_Voice_Pitch_Pref = progressChanged / 25 + 1;
	                
	                // Example: progress 60 gives 60 / 25 = 2, plus 1, so the label reads level 3.
	                // Any progress from 50 to 74 also gives 3.
	                tv05.setText(getString(R.string.voice_pitch_string) + ": " + String.valueOf(Biblespeechsolo.int_Voice_Pitch_Pref));
	    	        
	            }
	             });
		
		//SPEED OPTIONS

		final TextView tv06 = (TextView) findViewById(R.id.TextView06);
		tv06.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
		tv06.setTypeface(segoeuib_font);
		
	   //assign the SeekBar object to the one in the xml layout
	   speedControl = (SeekBar) findViewById(R.id.speed_bar);
	   // Same mapping as pitch: level n sits at progress 25 * (n - 1), so the default 3 starts at
	   // 50.
	   speedControl.setProgress(25*(Biblespeechsolo.int_Voice_Speed_Pref - 1));
	   tv06.setText(getString(R.string.voice_speed_string) + ": " + String.valueOf(Biblespeechsolo.int_Voice_Speed_Pref));
	   speedControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				// Last progress seen by the speed bar.
				int progressChanged = 0;
			  
	            // Saves once on release, using the level that onProgressChanged set while
	            // dragging.
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            	/**
		        	 *  Call now function to write preferences
		        	 */
		        	WriteSettings(Biblespeechsolo.int_Font_Size_Pref, Biblespeechsolo.int_Font_Type_Pref,
		        			      Biblespeechsolo.int_Font_Color_Pref, Biblespeechsolo.int_Locale_Pref, 
		        			      Biblespeechsolo.int_Voice_Pitch_Pref, Biblespeechsolo.int_Voice_Speed_Pref,
		        			      Biblespeechsolo.int_Music_Background_Pref, Biblespeechsolo.int_Music_Intro_Pref,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);
			        	
					// Same exit rule as the pitch bar.
					if(!Biblespeech.engine_intent_from_settings && Biblespeech.settings_intent_from_cp){
		        		Biblespeech.engine_intent_from_settings = true;
	        			tts_loading_flag = true;
	        			finish();
		        	}	
	            }
	 
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) {
	 
	            }
	 
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                progressChanged = progress;
	                
	                Log.i(DEBUG_TAG, "ROCCO_SEEK - progressChanged: " + progressChanged);
	                
	    	       //one step every 25 of progress, starting from 1
	                Biblespeechsolo.int_Voice_Speed_Pref = progressChanged / 25 + 1;
	                
	                // Example: progress 24 gives 24 / 25 = 0, plus 1, so speed level 1; progress
	                // 25 moves it to 2.
	                tv06.setText(getString(R.string.voice_speed_string) + ": " + String.valueOf(Biblespeechsolo.int_Voice_Speed_Pref));
	    	        
	            }
	             });
		
		//MUSIC BACKGROUND OPTIONS

		final TextView tv07 = (TextView) findViewById(R.id.TextView07);
		tv07.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
		tv07.setTypeface(segoeuib_font);
		
	   //assign the SeekBar object to the one in the xml layout
	   musicbgndControl = (SeekBar) findViewById(R.id.music_bar);
	   // Unlike pitch and speed, music levels start at 0 with no offset: level 2 sits at progress
	   // 50, and level 0 means the background music is off.
	   musicbgndControl.setProgress(25*(Biblespeechsolo.int_Music_Background_Pref));
	   // A nonzero level shows its number; level 0 shows OFF instead.
	   if (Biblespeechsolo.int_Music_Background_Pref != 0)
	   {
		   tv07.setText(getString(R.string.music_background_string) + ": " + String.valueOf(Biblespeechsolo.int_Music_Background_Pref));
		   first_time = true;
	   }
	   else 
		   {
		       tv07.setText(getString(R.string.music_background_string) + ": OFF");
		       first_time = false;
		   }
	   musicbgndControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

		        int progressChanged = 0;
			  
	            // Saves the music level once the thumb is released. MusicBackgroundOn has already
	            // been updated live.
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) {

	            	/**
		        	 *  Call now function to write preferences
		        	 */
		        	WriteSettings(Biblespeechsolo.int_Font_Size_Pref, Biblespeechsolo.int_Font_Type_Pref,
		        			      Biblespeechsolo.int_Font_Color_Pref, Biblespeechsolo.int_Locale_Pref, 
		        			      Biblespeechsolo.int_Voice_Pitch_Pref, Biblespeechsolo.int_Voice_Speed_Pref,
		        			      Biblespeechsolo.int_Music_Background_Pref, Biblespeechsolo.int_Music_Intro_Pref,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);	        	
					// Same exit rule as the other bars.
					if(!Biblespeech.engine_intent_from_settings && Biblespeech.settings_intent_from_cp){
		        		Biblespeech.engine_intent_from_settings = true;
	        			tts_loading_flag = true;
	        			finish();
		        	}	
	            }
	 
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) {
	 
	            }
	 
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                // Music levels are computed without the +1 used by pitch and speed.
	                progressChanged = progress;
	                
	                Log.i(DEBUG_TAG, "ROCCO_SEEK - progressChanged: " + progressChanged);
	                
	                // Progress 24 gives level 0, 25 gives 1, and 99 gives 3. The cast to int is
	                // redundant because the division is already on ints.
	                Biblespeechsolo.int_Music_Background_Pref = (int)(progressChanged / 25);
	                // Progress below 25 is level 0: off for MusicBackgroundOn and for the label, as
	                // stored just above.
	                if (progressChanged < 25) 
	                {
	                   Biblespeechsolo.MusicBackgroundOn = false;
				       						
					   // first_time makes the "turning off" toast appear once per drop into the
					   // off range. It is set again whenever the thumb reaches 25 or more, and
					   // onCreate seeds it from the stored level.
					   if (first_time){
					       Toast toast = Toast.makeText(Settings.this, getString(R.string.Turning_music_background_OFF), Toast.LENGTH_SHORT);
					       toast.setGravity(Gravity.CENTER, 0, 0);
					       toast.show();
					       first_time = false;
					   }
				   }
				   else 
				   {
	                   Biblespeechsolo.MusicBackgroundOn = true;
					   first_time = true;
				   }
				   				   
	               // Reset to 0 on every progress change of this bar, whether the level rises or
	               // falls.
	               Biblespeechsolo.CallDefineMusicBackground = 0;
                   // The label shows the same 25 threshold as MusicBackgroundOn: OFF below it, the
                   // level number from it upward.
                   if (progressChanged >= 25) tv07.setText(getString(R.string.music_background_string) + ": " + String.valueOf(Biblespeechsolo.int_Music_Background_Pref));
                   else tv07.setText(getString(R.string.music_background_string) + ": OFF");
	    	        
	            }
	             });
		
		
			
			//MUSIC INTRO OPTIONS
			
			TextView tv07_1 = (TextView) findViewById(R.id.TextView07_1);
			tv07_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);
			tv07_1.setTypeface(segoeuib_font);
		    
		    final ToggleButton tbmb0_1 = (ToggleButton) findViewById(R.id.ToggleButtonMusicBackground00_1);
		    Log.i("Settings", "GIU2: Oncreate: int_Music_Intro_Pref = " + Biblespeechsolo.int_Music_Intro_Pref);
		    // Only a stored 1 shows the intro as on; 0 or any other value shows it as off.
		    if (Biblespeechsolo.int_Music_Intro_Pref == 1) tbmb0_1.setChecked(true);   //if true the Music Intro will be ON
			else tbmb0_1.setChecked(false);
			

		    // The handler flips int_Music_Intro_Pref and then sets the checked state from it, so
		    // the button always matches the stored value, whatever state the click left it in.
		    // MusicBackgroundOn is set to the same on or off as the intro. The change is saved,
		    // and the screen stays open.
		    tbmb0_1.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		            // Perform action on clicks, depending on whether it's now checked
		            if (Biblespeechsolo.int_Music_Intro_Pref == 1) {
		                tbmb0_1.setChecked(false);
		                Biblespeechsolo.int_Music_Intro_Pref = 0;
		                Biblespeechsolo.MusicBackgroundOn = false;
		            } else {
		                tbmb0_1.setChecked(true);
		                Biblespeechsolo.int_Music_Intro_Pref = 1;
		                Biblespeechsolo.MusicBackgroundOn = true;
		            }
		        	
		        	  /**
		        	 *  Call now function to write preferences
		        	 */
		        	WriteSettings(Biblespeechsolo.int_Font_Size_Pref, Biblespeechsolo.int_Font_Type_Pref,
		        			      Biblespeechsolo.int_Font_Color_Pref, Biblespeechsolo.int_Locale_Pref, 
		        			      Biblespeechsolo.int_Voice_Pitch_Pref, Biblespeechsolo.int_Voice_Speed_Pref,
		        			      Biblespeechsolo.int_Music_Background_Pref, Biblespeechsolo.int_Music_Intro_Pref,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);	        	
		        }
		    });//setOnClickListener   
		    
		    //ENGINE OPTIONS
		    
		    FrameLayout engine_layout = (FrameLayout) findViewById(R.id.engine_button_layout);
		    
		    TextView tv08_1 = (TextView) findViewById(R.id.TextView08_1);
			tv08_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_medium_dip);
			tv08_1.setTypeface(segoeuib_font);
		    
			ImageButton settings_01 = (ImageButton) findViewById(R.id.tts_engine_button);
			
			TextView settings_01_tv = (TextView) findViewById(R.id.tts_engine_button_text);
			settings_01_tv.setTypeface(segoeuib_font);
			/**
			 * SET ENGINES INFO
			 */
			if (Biblespeech.api_version < 14){
				// Below Biblespeech.api_version 14, the engine heading, frame, icon and label are
				// all hidden.
				engine_layout.setVisibility(View.GONE);
				tv08_1.setVisibility(View.GONE);
				settings_01.setVisibility(View.GONE);
				settings_01_tv.setVisibility(View.GONE);
			}
			
			
			/**
			 * CALCOLO DELLE DIMENSIONI DEI 2 WIDGETS: FRAMELAYOUT E IMAGEBUTTON
			 */
			
			startIndex = nthOccurrence(Biblespeechsolo.string_TTS_Engine_Pref, '.', 0) + 1; //beginindex is the next character of the first occurce of '.'
			endIndex = nthOccurrence(Biblespeechsolo.string_TTS_Engine_Pref, '.', 1); //endindex is the position before of the second occurce of '.'
            // The engine name must contain at least two '.' characters for the substring to work.
            // For "a.bbb.c", startIndex is 2, endIndex is 5, and the label is "BBB   ".
            String string_settings_01 = "";
			// An empty stored engine, which is the LoadSettings default, shows the
			// No_engine_defined text instead.
			if (!"".equals(Biblespeechsolo.string_TTS_Engine_Pref)) string_settings_01 = Biblespeechsolo.string_TTS_Engine_Pref.substring(startIndex, endIndex).toUpperCase(Locale.US) + "   ";
			else string_settings_01 = getString(R.string.No_engine_defined);
			
			settings_01_tv.setText(string_settings_01);
			
			// Measuring with 0 for both specs means UNSPECIFIED, so the text reports its natural
			// width before layout runs.
			settings_01_tv.measure(0,0);
			int settings_01_tv_width = settings_01_tv.getMeasuredWidth();
			Log.i(DEBUG_TAG, new StringBuilder().append("ROCCO_WIDTH settings_01_tv_width =  ").append(settings_01_tv_width).toString());
            
			settings_01.setImageDrawable(Biblespeech.EngineIcon);
			// The icon is measured the same way after Biblespeech.EngineIcon is set, so its width
			// and height reflect that drawable.
			settings_01.measure(0,0);
			int settings_01_dw_width = settings_01.getMeasuredWidth();
			Log.i(DEBUG_TAG, new StringBuilder().append("ROCCO_WIDTH settings_01_dw_width =  ").append(settings_01_dw_width).toString());
            
			int settings_01_dw_height = settings_01.getMeasuredHeight();
			Log.i(DEBUG_TAG, new StringBuilder().append("ROCCO_WIDTH settings_01_dw_height =  ").append(settings_01_dw_height).toString());
			
			// The frame is exactly wide enough for text and icon side by side; for example, 200 px
			// of text plus a 96 px icon gives 296 px.
			int total_width = settings_01_tv_width + settings_01_dw_width;
			Log.i(DEBUG_TAG, new StringBuilder().append("ROCCO_WIDTH total_width =  ").append(total_width).toString());
			
			// The frame's height is taken from the icon alone, and it is centered horizontally in
			// its parent LinearLayout.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(total_width, settings_01_dw_height);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			engine_layout.setLayoutParams(lp);
			
			Log.i("Settings", "GIU30: OnCreate: Biblespeech.Engine "+ Biblespeechsolo.string_TTS_Engine_Pref);
			

			// The engine chooser is started for a result, so a successful pick comes back through
			// onActivityResult with DATA_FOR_ENGINE_RESULT.
			final Intent engines_intent = new Intent(this, DynamicTtsEngine.class);
			settings_01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Raising the engine flag first also stops the shared exit rule from firing
					// later while this flag stays set.
					Biblespeech.engine_intent_from_settings = true;
		        	startActivityForResult(engines_intent, DATA_FOR_ENGINE_RESULT);	//allow to launch a new intent catching its result values
					
		        	// When the screen was opened with settings_intent_from_cp set, it closes right
		        	// after starting the chooser instead of waiting for its result.
		        	if (Biblespeech.settings_intent_from_cp) finish();
				}
			});
		        	
			//SUBMIT BUTTON OPTIONS
			
		    Button submit_button = (Button) findViewById(R.id.submit_demo);
		    		
		    // Submit saves nothing itself, because every control already wrote its value when
		    // changed; it only chooses how to leave the screen.
		    submit_button.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					
                	//Generate an info for the inexperienced user
					Toast toast = Toast.makeText(Settings.this, getString(R.string.saving_pref), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();	
					Intent returnIntent = new Intent();
                	// The result is RESULT_CANCELED on every exit through this button, the same as
                	// with the back key.
                	setResult(RESULT_CANCELED, returnIntent);
					Log.i("Settings", "GIU9: settings_intent_from_cp=" + Biblespeech.settings_intent_from_cp);
					// The interstitial can only be shown when settings_intent_from_cp is not set.
					// In the other case, both Biblespeech flags are cleared so the next visit
					// starts fresh.
					if (!Biblespeech.settings_intent_from_cp) {
												
					    // Show an ad.
					    displayInterstitial(Biblespeech.Interstitial_probability);
					    
					}
					else
					{
						Biblespeech.engine_intent_from_settings = false;
	            		Biblespeech.settings_intent_from_cp = false;
					}
					finish();
							
				}//onclick
							
			});//submit_button.setonclick...
			
			//RESTORE DEFAULT BUTTON OPTIONS
			
			ImageButton restore_defaults = (ImageButton) findViewById(R.id.restore_defaults);
			// Stores the same defaults LoadSettings uses (size 2, type 3, color 1, pitch 3, speed
			// 3, music 0, intro 1), keeping the current locale and engine.
			restore_defaults.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					
					/**
		        	 *  Restore now function to write preferences
		        	 */
		        	WriteSettings(2, 3,
		        			      1, Biblespeechsolo.int_Locale_Pref, 
		        			      3, 3,
		        			      0, 1,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);
                	
                	//Generate an info for the inexperienced user
					Toast toast = Toast.makeText(Settings.this, getString(R.string.restoring_defaults), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();	
					
				    // With settings_intent_from_cp set and the engine flag still false, the screen
				    // closes as in the other handlers. Otherwise it reloads and restarts so the
				    // controls show the defaults.
				    if(!Biblespeech.engine_intent_from_settings && Biblespeech.settings_intent_from_cp){
				       	Biblespeech.engine_intent_from_settings = true;
					    tts_loading_flag = true;
					    finish();
					}
					else {
					    // Copies the defaults just written back into the static fields before the
					    // new instance starts.
					    LoadSettings();
                       	
					    finish();
					   
					    // Same restart as RestartSettingIntent: finish this instance and start a
					    // fresh one from the base context.
					    Intent intent = new Intent(Settings.this.getBaseContext(), Settings.class);
	                    Settings.this.startActivity(intent);
					}
				}
			});
		
	    // Geting the horizontal scroll view
	     hsv = (HorizontalScrollView) findViewById(R.id.hsv);
	     hsv1 = (HorizontalScrollView) findViewById(R.id.hsv1);
	     parchment = (HorizontalScrollView) findViewById(R.id.parchment_layout_settings);
		
	}//onCreate
	
	/**
	 * Returns the index of the (n + 1)th occurrence of c, so n is zero-based, or -1 if there are
	 * fewer. For "a.b.c" with '.', n = 0 gives 1, and n = 1 gives indexOf('.', 2) = 3. The loop
	 * stops as soon as pos becomes -1, so a missing occurrence stays -1.
	 */
	public int nthOccurrence(String str, char c, int n) {
	    int pos = str.indexOf(c, 0);
	    while (n-- > 0 && pos != -1)
	        pos = str.indexOf(c, pos+1);
	    return pos;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	            // Any other result, including a cancelled chooser, is ignored. On success, every
	            // preference is saved with the current engine field, and the screen restarts so
	            // the engine label and frame size are recomputed.
	            if (resultCode == RESULT_OK && requestCode == DATA_FOR_ENGINE_RESULT) {
	            	/**
		        	 *  Call now function to write preferences
		        	 */
		        	WriteSettings(Biblespeechsolo.int_Font_Size_Pref, Biblespeechsolo.int_Font_Type_Pref,
		        			      Biblespeechsolo.int_Font_Color_Pref, Biblespeechsolo.int_Locale_Pref, 
		        			      Biblespeechsolo.int_Voice_Pitch_Pref, Biblespeechsolo.int_Voice_Speed_Pref,
		        			      Biblespeechsolo.int_Music_Background_Pref, Biblespeechsolo.int_Music_Intro_Pref,
		        			      Biblespeechsolo.string_TTS_Engine_Pref);	        	
					RestartSettingIntent();
	            }

	}//onActivityResult

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	     super.onWindowFocusChanged(hasFocus);
	    if(hasFocus) {
	        //Get the Width of the Display
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        int width = displaymetrics.widthPixels;

	        // Scroll to your default position
	                hsv.smoothScrollTo(width/4, 0);
			        hsv1.smoothScrollTo(width/4, 0);
	    }
	}//onWindowFocusChanged



	@Override
	public void onDestroy() {
		super.onDestroy();
		// each change restarts this screen, so the finished one's banner is let go
		adViewAM.destroy();
	}

	@Override
	public void onStart() {
		super.onStart();
        // Starts analytics reporting for this screen; onStop pairs it with reportActivityStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        Log.i("Settings", "GIU11: OnStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("Settings", "GIU11: OnStop");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	
	//==============================================================================================================//
	
	//==============================================================================================================//
	public void LoadSettings()
	{
        
        // These defaults apply only to keys missing from FontPrefs, such as on first launch. They
        // match the values restore defaults writes.
        int SizeValue			= 2;//Initial (default) values for setting prefernces, dummy values to intialize the preference file.
        int TypeValue			= 3;//Initial(default) values for setting prefernces, dummy values to intialize the preference file.
        int ColorValue	        = 1;//Initial (default) values for setting prefernces, dummy values to intialize the preference file.
		int LocaleValue			= 1;
		int VoicePitch	        = 3;
		int VoiceSpeed	        = 3;
		int MusicBackground		= 0; 
		int MusicIntro          = 1; //defautl value is ON
		String TTSEngine		= "";
		boolean i_skip_DefineLocale	= false;
		
		/* LOADING SETTINGS FROM PREFERENCE */
        Biblespeechsolo.Settings_Pref = getSharedPreferences("FontPrefs", MODE_PRIVATE);//all is saved on FontPrefs file

        // Settings_Pref, set just above, is shared as a static field. WriteSettings uses it, so
        // LoadSettings must have run in this process before any save.
        Biblespeechsolo.int_Font_Size_Pref			= Biblespeechsolo.Settings_Pref.getInt("Font_Size_Pref", SizeValue); 
	    Biblespeechsolo.int_Font_Type_Pref			= Biblespeechsolo.Settings_Pref.getInt("Font_Type_Pref", TypeValue);
	    Biblespeechsolo.int_Font_Color_Pref			= Biblespeechsolo.Settings_Pref.getInt("Font_Color_Pref", ColorValue);
	    Biblespeechsolo.int_Locale_Pref				= Biblespeechsolo.Settings_Pref.getInt("Locale_Pref", LocaleValue);
		Log.i("Settings", "GIU11: LoadSettings: int_Locale_Pref = " + Biblespeechsolo.int_Locale_Pref);	    
	    Biblespeechsolo.int_Voice_Pitch_Pref		= Biblespeechsolo.Settings_Pref.getInt("Voice_Pitch_Pref", VoicePitch);
	    Biblespeechsolo.int_Voice_Speed_Pref		= Biblespeechsolo.Settings_Pref.getInt("Voice_Speed_Pref", VoiceSpeed);
	    Biblespeechsolo.int_Music_Background_Pref	= Biblespeechsolo.Settings_Pref.getInt("Music_Background_Pref", MusicBackground);
	    Biblespeechsolo.int_Music_Intro_Pref		= Biblespeechsolo.Settings_Pref.getInt("Music_Intro_Pref", MusicIntro);
		// The engine name defaults to an empty string, and onCreate then shows No_engine_defined
		// instead of cutting the name.
		Biblespeechsolo.string_TTS_Engine_Pref		= Biblespeechsolo.Settings_Pref.getString("TTS_Engine_Pref", TTSEngine);
		Log.i("Settings", "GIU11: LoadSettings: string_TTS_Engine_Pref: " + Biblespeechsolo.string_TTS_Engine_Pref);
		// WriteSettings never writes this key, so this class only ever reads the skip flag.
		Biblespeechsolo.bool_skip_DefineLocale_Pref	= Biblespeechsolo.Settings_Pref.getBoolean("skip_DefineLocale_Pref", i_skip_DefineLocale);
		Log.i("Settings", "GIU11: LoadSettings: bool_skip_DefineLocale_Pref: " + Biblespeechsolo.bool_skip_DefineLocale_Pref);
		

	}//LoadSettings
	
	/**
	 * Writes all the given preferences to the FontPrefs file
	 */
	public static void WriteSettings(int fontsizeTowrite, int fonttypeTowrite,
								     int fontcolorTowrite, int localeToWrite, 
								     int voicepitchTowrite, int voicespeedTowrite,
								     int musicbackgroundTowrite, int musicintroTowrite,
								     String TTSengineTowrite)
	{
		/* ===================== HERE THE SETTINGS WILL BE SAVED ================= */
		
		SharedPreferences.Editor prefEditor1 = Biblespeechsolo.Settings_Pref.edit();
		  
		// Every call rewrites all nine keys together. Callers that change only one setting
		// therefore pass the current static fields for the rest, or an older value would be
		// written back over them.
		prefEditor1.putInt("Font_Size_Pref", fontsizeTowrite); //name field and value of field must be written to edit
		  
		prefEditor1.putInt("Font_Type_Pref", fonttypeTowrite);
		  
		prefEditor1.putInt("Font_Color_Pref", fontcolorTowrite);
		  
		// The locale is stored as its button index 1 to 5, not as a locale string.
		prefEditor1.putInt("Locale_Pref", localeToWrite);
		Log.i("Settings", "GIU11: WriteSettings: localeToWrite: " + localeToWrite);
		  
		prefEditor1.putInt("Voice_Pitch_Pref", voicepitchTowrite);
		  
		prefEditor1.putInt("Voice_Speed_Pref", voicespeedTowrite);
		  
		prefEditor1.putInt("Music_Background_Pref", musicbackgroundTowrite);
	
		prefEditor1.putInt("Music_Intro_Pref", musicintroTowrite);
		Log.i("Settings", "GIU2: WriteSettings: musicintroTowrite= " + musicintroTowrite);
		 
		// The engine name is written as it was passed, even when it is the empty string.
		prefEditor1.putString("TTS_Engine_Pref", TTSengineTowrite);
		Log.i("Settings", "GIU11: WriteSettings: TTSengineTowrite: " + TTSengineTowrite);
		
		// commit writes synchronously and returns only after the file has been updated. In this
		// class every caller runs on the UI thread.
		prefEditor1.commit();
		
	}

	@Override
	public void onBackPressed() {
		
		// Mirrors the submit button without the toast. super.onBackPressed is not called, so
		// finish() is what closes the screen.
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		Log.i("Settings", "GIU9: settings_intent_from_cp=" + Biblespeech.settings_intent_from_cp);
		// The interstitial is offered only when settings_intent_from_cp is not set; otherwise both
		// Biblespeech flags are cleared.
		if (!Biblespeech.settings_intent_from_cp) {
									
		    // Show an ad.
		    displayInterstitial(Biblespeech.Interstitial_probability);
		    
		}
		else
		{
			Biblespeech.engine_intent_from_settings = false;
    		Biblespeech.settings_intent_from_cp = false;
		}
		finish();
				
	}//onBackPressed
	
	/**
	 *  Restarts this activity so that the stored preferences are shown again
	 */
	public void RestartSettingIntent(){
		
		// Finishing first and then starting a fresh instance makes onCreate run again, so every
		// control is rebuilt from the stored preferences.
		finish();
		
		Intent intent = new Intent(Settings.this.getBaseContext(), Settings.class);
        Settings.this.startActivity(intent);
	}

	/**
	 * Method to display the interstitial
	 */
	public void displayInterstitial(int Interstitial_probability) {

	   // Nothing happens if the ad has not finished loading; no retry or new load is started.
	   if (interstitial.isLoaded()) {
		   
		  // nextInt(99) yields 0 to 98, so randomint is 1 to 99.
		  int randomint = new Random().nextInt(99) + 1; //random number from 1 to 99
					    	
		  // A probability of 30 shows the ad when randomint is 1 to 29, which is 29 out of 99
		  // draws. A value of 100 or more always shows it, and 1 or less never does.
		  if (Interstitial_probability > randomint) interstitial.show();
						
	   }
        
	}//displayInterstitial

	
}
