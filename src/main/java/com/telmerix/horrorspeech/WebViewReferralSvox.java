package com.telmerix.horrorspeech;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;

public class WebViewReferralSvox extends Activity {

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.web_referral);
        
        //Variables
        String market = "http://market.android.com/details?id=";
        // Appended as a query parameter after the package id.
        String referrer= "&referrer=utm_source%3DAcmeApps%26utm_medium%3Dandroid%26utm_campaign%3DAcmeApps";

        // Example: with weblink_svox "x", the result is
        // ...details?id=com.svox.classic.langpack.x&referrer=...
        String MARKET_URI  = market + storePackage() + referrer;

        Uri marketUri = Uri.parse(MARKET_URI);
        Intent marketIntentReferral = new Intent(Intent.ACTION_VIEW,marketUri);
        startActivity(marketIntentReferral);
        
        // Finishes at once so this activity does not stay on the back stack behind the store page.
        this.finish();
        
    }
    
    /**
     * The store id of the voice that this page offers.
     */
    protected String storePackage() {
        String base 	= "com.svox.classic.langpack.";
        String packageName 	= getResources().getString(R.string.weblink_svox);
        return base + packageName;
    }

	/**
	 * Automatically track when the activity enters and exits the foreground.
	 */
	public void onStart() {
		
		super.onStart();
		
		// Paired with reportActivityStop in onStop so foreground time is tracked.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);				
		
	}

	/**
	 * Automatically track when the activity enters and exits the foreground.
	 */
	public void onStop() {
		
		super.onStop();
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		
	}    
    
}
