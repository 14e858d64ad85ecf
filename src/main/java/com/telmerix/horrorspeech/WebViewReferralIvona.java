/*
 * Supplies the weblink_ivona string as storePackage; everything else comes from
 * WebViewReferralSvox.
 */
package com.telmerix.horrorspeech;

// Opens the store page of the IVONA voice, the same way as WebViewReferralSvox.
public class WebViewReferralIvona extends WebViewReferralSvox {

    @Override
    protected String storePackage() {
        return getResources().getString(R.string.weblink_ivona);
    }
}
