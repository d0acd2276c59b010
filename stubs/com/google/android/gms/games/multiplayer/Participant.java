// Stand-in for Play services' Participant (the game's server runs in-process): one seat in a room.
package com.google.android.gms.games.multiplayer;

public interface Participant {
    String getParticipantId();
}
