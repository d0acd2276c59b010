// Stand-in for Play services' InterstitialAd (no ad server here): a load fills nothing,
// isLoaded() stays false, so the game goes on without an ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Kept, but never called: nothing loads, so nothing is shown or closed.
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    // Never loaded, so there is nothing to show.
    public void show() {
    }
}
