// Stand-in for Play services' RealTimeMessageReceivedListener (the game's server runs in-process).
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
