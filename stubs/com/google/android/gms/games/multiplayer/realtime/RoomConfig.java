// Stand-in for Play services' RoomConfig (the game's server runs in-process): the listeners and
// auto-match criteria of one RealTimeMultiplayer.create call.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public final class RoomConfig {
    static final String MIN = "minPlayers", MAX = "maxPlayers", MASK = "exclusiveBitMask";

    /**
     * Play services' RoomConfig gives these out through public getters such as
     * getAutoMatchCriteria; this stub keeps them as package-private fields with no getters.
     */
    final RoomUpdateListener roomUpdate;
    final RoomStatusUpdateListener roomStatus;
    final RealTimeMessageReceivedListener messages;
    final Bundle autoMatch;

    private RoomConfig(Builder b) {
        roomUpdate = b.roomUpdate;
        roomStatus = b.roomStatus;
        messages = b.messages;
        autoMatch = b.autoMatch;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    // Two clients match only if their masks share no bit.
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
            long exclusiveBitMask) {
        Bundle b = new Bundle();
        b.putInt(MIN, minAutoMatchPlayers);
        b.putInt(MAX, maxAutoMatchPlayers);
        b.putLong(MASK, exclusiveBitMask);
        return b;
    }

    long exclusiveBitMask() {
        return autoMatch == null ? 0 : autoMatch.getLong(MASK, 0);
    }

    public static final class Builder {
        private final RoomUpdateListener roomUpdate;
        private RoomStatusUpdateListener roomStatus;
        private RealTimeMessageReceivedListener messages;
        private Bundle autoMatch;

        private Builder(RoomUpdateListener listener) {
            roomUpdate = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener l) {
            messages = l;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener l) {
            roomStatus = l;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatch = criteria;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
