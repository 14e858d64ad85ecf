/*
 * Supplies the weblink_google string as storePackage; everything else comes from
 * WebViewReferralSvox.
 */
package com.telmerix.horrorspeech;

// Opens the store page of the Google voice, the same way as WebViewReferralSvox.
public class WebViewReferralGoogle extends WebViewReferralSvox {

    @Override
    protected String storePackage() {
        return getResources().getString(R.string.weblink_google);
    }
}
