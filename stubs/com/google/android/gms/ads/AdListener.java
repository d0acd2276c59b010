// Stand-in for Play services' AdListener (no ad server here): the ad events an app overrides.
package com.google.android.gms.ads;

/**
 * Only onAdClosed here; Play services has more events.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
