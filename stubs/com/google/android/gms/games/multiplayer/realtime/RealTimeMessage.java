// Stand-in for Play services' RealTimeMessage (the game's server runs in-process): the bytes
// another participant sent, copied when sent.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * This holds no sender id, unlike Play services.
 */
public final class RealTimeMessage {
    private final byte[] data;

    RealTimeMessage(byte[] data) {
        this.data = data;
    }

    public byte[] getMessageData() {
        return data;
    }
}
