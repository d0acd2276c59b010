// Stand-in for Play services' InterstitialAd (no ad server here): a load fills nothing,
// isLoaded() stays false, so the game goes on without an ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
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
