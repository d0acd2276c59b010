// Stand-in for Play services' Room (the game's server runs in-process): a fixed snapshot of a
// room's id and participants, keyed by player id.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Room {
    private final String roomId;
    private final Map<String, String> participantIds; // player id -> participant id

    Room(String roomId, Map<String, String> participantIds) {
        this.roomId = roomId;
        this.participantIds = new LinkedHashMap<>(participantIds);
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        ArrayList<Participant> list = new ArrayList<>();
        for (String id : participantIds.values()) {
            list.add(() -> id);
        }
        return list;
    }

    // Null for a player who is not in this room.
    public String getParticipantId(String playerId) {
        return participantIds.get(playerId);
    }
}
