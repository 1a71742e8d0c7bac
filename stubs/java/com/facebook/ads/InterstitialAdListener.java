// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener: the callbacks of a
// full-screen ad. Here only onError is ever called, by InterstitialAd.loadAd().
package com.facebook.ads;

public interface InterstitialAdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
