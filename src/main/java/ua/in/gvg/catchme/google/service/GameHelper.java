package ua.in.gvg.catchme.google.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps one activity's GoogleApiClient and the player's sign-in choice. Once the player signs in,
 * the choice is kept in the helper's own preferences file, so every screen and later launch
 * connects on start until signOut().
 */
public class GameHelper {
    static final String PREFS = "game_helper";
    static final String KEY_SIGNED_IN = "signedIn";

    private final SharedPreferences mPrefs;
    private final GoogleApiClient mClient;

    GameHelper(Activity activity) {
        // A named file kept apart from the default preferences that hold the game settings; tests
        // that preset sign-in must write this file and key.
        mPrefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        // An activity that listens for the connection (pvwLevel) is registered with the client.
        if (activity instanceof GoogleApiClient.ConnectionCallbacks) {
            builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) activity);
        }
        if (activity instanceof GoogleApiClient.OnConnectionFailedListener) {
            builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) activity);
        }
        mClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    /**
     * Reports the live connection, not the saved choice: false until connect() completes and again
     * after onStop().
     */
    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        // The choice is saved before connecting, so onStart() on any later screen or launch
        // reconnects even if this attempt fails.
        mPrefs.edit().putBoolean(KEY_SIGNED_IN, true).apply();
        mClient.connect();
    }

    public void signOut() {
        mPrefs.edit().putBoolean(KEY_SIGNED_IN, false).apply();
        mClient.disconnect();
    }

    // Reconnects a player who signed in before.
    void onStart() {
        if (mPrefs.getBoolean(KEY_SIGNED_IN, false)) {
            mClient.connect();
        }
    }

    // Disconnecting tells the other player in a room that this one left.
    void onStop() {
        // Only the connection is dropped; the saved flag stays, so the next onStart() reconnects.
        mClient.disconnect();
    }
}
