// Stand-in for Play services' RoomUpdateListener (the game's server runs in-process).
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Lacks the onJoinedRoom callback that Play services' listener has.
 */
public interface RoomUpdateListener {
    // The room is made and waits for auto-match (status 0).
    void onRoomCreated(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    // Both players are in: the game can start (status 0).
    void onRoomConnected(int statusCode, Room room);
}
