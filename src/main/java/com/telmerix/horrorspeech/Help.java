/*
 * Shows a help screen. onCreate inflates the help layout and starts loading a full-screen
 * interstitial ad and a banner ad. It then fills each help text view from a string resource and
 * styles it with a size taken from Biblespeech, a bold font from the app's assets, and black text.
 * Finally it wires buttons to the app's other screens. Leaving through the Back button or the Back
 * key may show the interstitial, chosen by a percentage chance, before the activity finishes.
 * onStart and onStop report the screen's visible time to Google Analytics, and onDestroy releases
 * the banner.
 */
package com.telmerix.horrorspeech;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Random;

/**
 * Help screen activity; all its state lives in the two ad fields, and every view is looked up once
 * in onCreate.
 */
public class Help extends Activity {
	
    private static final String DEBUG_TAG = "Help.java";
    /**
     * Created and sent a load request in onCreate; displayInterstitial only shows it once isLoaded
     * reports true, so an exit before loading finishes shows nothing.
     */
    private InterstitialAd interstitial;
    /**
     * Kept as a field, rather than a local in onCreate, so onDestroy can release the banner
     * created there.
     */
    private AdView adViewAM;

    /** Called when the activity is first created. */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below, since the views only exist once this layout is
        // inflated.
        setContentView(R.layout.help);

		// Create the interstitial and set the adUnitId.
		interstitial = new InterstitialAd(this);                
		// Insert the Ad unit ID
		interstitial.setAdUnitId(getResources().getString(R.string.AdMobID));                 
		// Create ad request (for the interstitial)
		AdRequest adRequest = new AdRequest.Builder().build();           	
		// Begin loading the interstitial.
		interstitial.loadAd(adRequest);  
		
		// The banner is built in code rather than declared in the layout, and is placed into the
		// ad_helpAdLayout container a few lines down.
		adViewAM = new AdView(this);
		adViewAM.setAdSize(AdSize.SMART_BANNER);
		// Uses the same ad unit string resource as the interstitial.
		adViewAM.setAdUnitId(getResources().getString(R.string.AdMobID));				
		// Create ad request (for the banner)
    	AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    	// Get the ad layout    	    	
    	LinearLayout layout = (LinearLayout)findViewById(R.id.ad_helpAdLayout);          
	    // Add the AdView to the view hierarchy
	    layout.addView(adViewAM);
	    // The load request is sent only after the banner is attached to the view hierarchy.
	    adViewAM.loadAd(adRequestBuilder.build());
        
    	// Each help text view gets the same three steps: a size in sp from
    	// Biblespeech.font_small_dip, its text from a resource, and later, in the bulk blocks
    	// below, the shared typeface and black color.
    	TextView helpheader_1 = (TextView)findViewById(R.id.helpheader_1); 
    	helpheader_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);		
    	helpheader_1.setText(getResources().getString(R.string.FullHelpHeader_1));	
    	
    	TextView helpheader_extra = (TextView)findViewById(R.id.helpheader_extra); 
    	helpheader_extra.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);		
    	helpheader_extra.setText(getResources().getString(R.string.FullHelpHeader_extra));	
        	
    	TextView helpheader_2_1 = (TextView)findViewById(R.id.helpheader_2_1); 
    	helpheader_2_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);		
    	helpheader_2_1.setText(getResources().getString(R.string.FullHelpHeader_2_1));	
    	
    	TextView helpheader_2_2 = (TextView)findViewById(R.id.helpheader_2_2); 
    	helpheader_2_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);		
    	helpheader_2_2.setText(getResources().getString(R.string.FullHelpHeader_2_2));
    	    	
    	TextView helpseparator = (TextView)findViewById(R.id.helpseparator); 
    	helpseparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpseparator.setText(getResources().getString(R.string.FullHelpSeparator));						
    	
    	TextView helplisten_1 = (TextView)findViewById(R.id.helplisten_1); 
    	helplisten_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helplisten_1.setText(getResources().getString(R.string.FullHelpListen_1));
    	
    	TextView helplisten_2 = (TextView)findViewById(R.id.helplisten_2); 
    	helplisten_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helplisten_2.setText(getResources().getString(R.string.FullHelpListen_2));    	
    	
    	TextView helphelp_1 = (TextView)findViewById(R.id.helphelp_1); 
    	helphelp_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helphelp_1.setText(getResources().getString(R.string.FullHelpHelp_1));
    	
    	TextView helphelp_2 = (TextView)findViewById(R.id.helphelp_2); 
    	helphelp_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helphelp_2.setText(getResources().getString(R.string.FullHelpHelp_2));    	
    	
    	TextView helpdelete_1 = (TextView)findViewById(R.id.helpdelete_1); 
    	helpdelete_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpdelete_1.setText(getResources().getString(R.string.FullHelpDelete_1));
    	
    	TextView helpdelete_2 = (TextView)findViewById(R.id.helpdelete_2); 
    	helpdelete_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpdelete_2.setText(getResources().getString(R.string.FullHelpDelete_2));
    	
    	TextView helpresume_1 = (TextView)findViewById(R.id.helpresume_1); 
    	helpresume_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpresume_1.setText(getResources().getString(R.string.FullHelpResume_1));
    	
    	TextView helpresume_2 = (TextView)findViewById(R.id.helpresume_2); 
    	helpresume_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpresume_2.setText(getResources().getString(R.string.FullHelpResume_2));
    	
    	TextView helpsave_1 = (TextView)findViewById(R.id.helpsave_1); 
    	helpsave_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpsave_1.setText(getResources().getString(R.string.FullHelpSave_1));
    	
    	TextView helpsave_2 = (TextView)findViewById(R.id.helpsave_2); 
    	helpsave_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpsave_2.setText(getResources().getString(R.string.FullHelpSave_2));    	    	
    	
    	TextView helpsettings_1 = (TextView)findViewById(R.id.helpsettings_1); 
    	helpsettings_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpsettings_1.setText(getResources().getString(R.string.FullHelpSettings_1));
    	
    	TextView helpsettings_2 = (TextView)findViewById(R.id.helpsettings_2); 
    	helpsettings_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpsettings_2.setText(getResources().getString(R.string.FullHelpSettings_2));  
    	
    	TextView helpexit_1 = (TextView)findViewById(R.id.helpexit_1); 
    	helpexit_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpexit_1.setText(getResources().getString(R.string.FullHelpExit_1));
    	
    	TextView helpexit_2 = (TextView)findViewById(R.id.helpexit_2); 
    	helpexit_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_small_dip);    	
    	helpexit_2.setText(getResources().getString(R.string.FullHelpExit_2));
    	
    	TextView helpcompleto_link = (TextView)findViewById(R.id.helpcompleto_link); 
    	// The link and footer texts use the smaller Biblespeech.font_verysmall_dip size instead of
    	// font_small_dip.
    	helpcompleto_link.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);    	
    	helpcompleto_link.setText(getResources().getString(R.string.FullHelpLink));
        // Linkify.ALL scans the plain resource text and turns web addresses, email addresses,
        // phone numbers and map addresses into clickable spans.
        Linkify.addLinks(helpcompleto_link, Linkify.ALL);   
        
        TextView helpheader_extra_link = (TextView)findViewById(R.id.helpheader_extra_link); 
    	helpheader_extra_link.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);    	
    	// Html.fromHtml turns anchor tags in the resource string into link spans. The
    	// LinkMovementMethod set next is what makes taps on those spans open the links; without
    	// it, the links would show but do nothing.
    	helpheader_extra_link.setText(Html.fromHtml(getResources().getString(R.string.FullHelpHeader_extra_link)));
    	helpheader_extra_link.setMovementMethod(LinkMovementMethod.getInstance());    	   
    	
    	TextView helpcompleto_ringraziamenti = (TextView)findViewById(R.id.helpcompleto_ringraziamenti); 
    	helpcompleto_ringraziamenti.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);    	
    	helpcompleto_ringraziamenti.setText(getResources().getString(R.string.FullHelpRingraziamenti));
   
    	TextView helpcompleto_referral = (TextView)findViewById(R.id.helpcompleto_referral); 
    	helpcompleto_referral.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);    	
    	helpcompleto_referral.setText(getResources().getString(R.string.FullHelpReferral));
    
    	TextView helpcompleto_paypal = (TextView)findViewById(R.id.helpcompleto_paypal); 
    	helpcompleto_paypal.setTextSize(TypedValue.COMPLEX_UNIT_SP, Biblespeech.font_verysmall_dip);    	
    	helpcompleto_paypal.setText(getResources().getString(R.string.FullHelpPaypal));

    	// The font is loaded from the assets folder each time the screen is created.
    	// helpheader_extra_link is not in the lists below, so it keeps the typeface and color set
    	// by the layout.
    	Typeface segoeuib_font = Typeface.createFromAsset (getAssets(), "fonts/SEGOEUIB.TTF");
    	helpheader_1.setTypeface(segoeuib_font);
    	helpheader_extra.setTypeface(segoeuib_font);
    	helpheader_2_1.setTypeface(segoeuib_font);
    	helpheader_2_2.setTypeface(segoeuib_font);
    	helpseparator.setTypeface(segoeuib_font);
    	helplisten_1.setTypeface(segoeuib_font);
    	helplisten_2.setTypeface(segoeuib_font);
    	helphelp_1.setTypeface(segoeuib_font);
    	helphelp_2.setTypeface(segoeuib_font);
    	helpdelete_1.setTypeface(segoeuib_font);
    	helpdelete_2.setTypeface(segoeuib_font);
    	helpresume_1.setTypeface(segoeuib_font);
    	helpresume_2.setTypeface(segoeuib_font);
    	helpsave_1.setTypeface(segoeuib_font);
    	helpsave_2.setTypeface(segoeuib_font);
    	helpsettings_1.setTypeface(segoeuib_font);
    	helpsettings_2.setTypeface(segoeuib_font);
    	helpexit_1.setTypeface(segoeuib_font);
    	helpexit_2.setTypeface(segoeuib_font);
    	helpcompleto_link.setTypeface(segoeuib_font);
    	helpcompleto_ringraziamenti.setTypeface(segoeuib_font);
    	helpcompleto_referral.setTypeface(segoeuib_font);
    	helpcompleto_paypal.setTypeface(segoeuib_font);
    	
    	helpheader_1.setTextColor(Color.BLACK);
    	helpheader_extra.setTextColor(Color.BLACK);
    	helpheader_2_1.setTextColor(Color.BLACK);
    	helpheader_2_2.setTextColor(Color.BLACK);
    	helpseparator.setTextColor(Color.BLACK);
    	helplisten_1.setTextColor(Color.BLACK);
    	helplisten_2.setTextColor(Color.BLACK);
    	helphelp_1.setTextColor(Color.BLACK);
    	helphelp_2.setTextColor(Color.BLACK);
    	helpdelete_1.setTextColor(Color.BLACK);
    	helpdelete_2.setTextColor(Color.BLACK);
    	helpresume_1.setTextColor(Color.BLACK);
    	helpresume_2.setTextColor(Color.BLACK);
    	helpsave_1.setTextColor(Color.BLACK);
    	helpsave_2.setTextColor(Color.BLACK);
    	helpsettings_1.setTextColor(Color.BLACK);
    	helpsettings_2.setTextColor(Color.BLACK);
    	helpexit_1.setTextColor(Color.BLACK);
    	helpexit_2.setTextColor(Color.BLACK);
    	helpcompleto_link.setTextColor(Color.BLACK);
    	helpcompleto_ringraziamenti.setTextColor(Color.BLACK);
    	helpcompleto_referral.setTextColor(Color.BLACK);
    	helpcompleto_paypal.setTextColor(Color.BLACK); 
    	
    	// Behaves like onBackPressed: the interstitial may be shown first, and then this screen is
    	// finished.
    	Button backButton = (Button) findViewById(R.id.ButtonBack_help);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {   
				displayInterstitial(Biblespeech.Interstitial_probability);
				finish();
			}
		});     	      
		
		// One Intent is shared by all three referral buttons, so each of them opens the same
		// SampleAndReferral screen.
		final Intent intent_referral = new Intent(this, SampleAndReferral.class); 
		
		Button referral_button = (Button) findViewById(R.id.ButtonReferral_help);
		referral_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {           			 
				 startActivity(intent_referral); 
			}
		});     	
		
		Button referral_button_1 = (Button) findViewById(R.id.ButtonReferral_help_1);
		referral_button_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {           			 
				 startActivity(intent_referral); 
			}
		});   
		
		Button referral_button_2 = (Button) findViewById(R.id.ButtonReferral_help_2);
		referral_button_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {           			 
				 startActivity(intent_referral); 
			}
		});   
    	
    	// GONE hides the button and also removes the space it would take up in the layout.
    	Button paypal_button = (Button) findViewById(R.id.ButtonPaypal_help);		
		paypal_button.setVisibility(View.GONE);	 
		
		// Both play buttons open DynamicList and then finish this screen, so pressing Back from
		// that list does not return to help.
		Button playButton = (Button) findViewById(R.id.helpheader_1_icon);
		
        final Intent intent_play =  new Intent(this, DynamicList.class);
		
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {           
				 startActivity(intent_play);
				 finish();
			}
		});
		
		Button playButton2 = (Button) findViewById(R.id.helplisten_1_icon);
		
        final Intent intent_play2 =  new Intent(this, DynamicList.class);
		
		playButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {           
				 startActivity(intent_play2);
				 finish();
			}
		});
										
		// Unlike the play buttons, the delete, resume and settings buttons leave this screen open,
		// so pressing Back in those screens returns here.
		Button deleteButton = (Button) findViewById(R.id.helpdelete_1_icon);
		
        final Intent intent_delete =  new Intent(this, DynamicDelete.class);
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {           
				 startActivity(intent_delete); 
			}
		});   
		
		Button resumeButton = (Button) findViewById(R.id.helpresume_1_icon);
		
        final Intent intent_resume =  new Intent(this, DynamicBookmark.class);
		
		resumeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {           
				 startActivity(intent_resume); 
			}
		});    
		
		 Button settingsButton = (Button) findViewById(R.id.helpsettings_1_icon);
		 
		 final Intent intent_settings =  new Intent(this, Settings.class);
			
			settingsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {           
					 startActivity(intent_settings);   
				}
			});
    	
    	// When Biblespeech.api_version is 14 or more, the extra header and its HTML link are
    	// hidden and ButtonReferral_help_1 stays visible. Below 14 it is the reverse: the extra
    	// header and link stay visible and that referral button is hidden. The other two referral
    	// buttons are shown in both cases.
    	if (Biblespeech.api_version >= 14) { 
    		helpheader_extra.setVisibility(View.GONE);   	
        	helpheader_extra_link.setVisibility(View.GONE);
    	} else
    		referral_button_1.setVisibility(View.GONE);   			
    }        
    
    @Override
    public void onStart() {
      super.onStart();
      // reportActivityStart and reportActivityStop in onStop form a pair that marks when the
      // screen is visible; removing one of them would leave the analytics session unbalanced.
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Releases the banner created in onCreate once the screen that shows it is gone.
     */
    @Override
    public void onDestroy() {
      super.onDestroy();
      // the banner is let go with the screen that shows it
      adViewAM.destroy();
    }

	/**
	 * Does not call super.onBackPressed; finish ends the activity, and the interstitial chance is
	 * given first, as with the Back button.
	 */
	@Override 
    public void onBackPressed() {
		displayInterstitial(Biblespeech.Interstitial_probability);
    	finish();
    	return;
	}	
	
	// Invoke displayInterstitial() when you are ready to display an interstitial.
	public void displayInterstitial(int Interstitial_probability) {		
		// If the interstitial is loaded at request time, display it.
		if (interstitial.isLoaded()) {
			// nextInt(99) yields 0 to 98, so randomint runs from 1 to 99. The ad shows only when
			// the probability is strictly greater than randomint. For example, a probability of 30
			// shows the ad for randomint 1 to 29, which is 29 of 99 values, about 29%. A value of
			// 0 or 1 never shows it, 99 shows it for 98 of 99 values, and 100 or more always shows
			// it.
			int randomint = new Random().nextInt(99) + 1; 
			if(Interstitial_probability>randomint)
				interstitial.show();
		}
	}

}
