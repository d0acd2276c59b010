// Stand-in for Play services' RealTimeMultiplayer: a game's server run inside the app's process.
// create() parks a client in a static waiting pool until a second client whose exclusive bit mask
// shares no bit with its own comes, then puts both in one room. Every callback is posted to the
// main looper, and none reaches a client that has disconnected since.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RealTimeMultiplayer {

    // The game passes none; the stand-in reports nothing back.
    public interface ReliableMessageSentCallback {
    }

    // One client's place in a room.
    private static final class Seat {
        final GoogleApiClient client;
        final RoomConfig config;
        final String playerId, participantId;
        String roomId;
        Room room;
        Seat peer;
        volatile boolean gone;

        Seat(GoogleApiClient client, RoomConfig config, String playerId, String participantId) {
            this.client = client;
            this.config = config;
            this.playerId = playerId;
            this.participantId = participantId;
        }
    }

    private static final Object LOCK = new Object();
    private static final List<Seat> waiting = new ArrayList<>();
    private static final List<Seat> seats = new ArrayList<>(); // seats of connected clients
    private static int lastId;

    public void create(GoogleApiClient client, RoomConfig config) {
        String playerId = Games.Players.getCurrentPlayerId(client);
        if (playerId == null || config == null) {
            return; // signed out
        }
        synchronized (LOCK) {
            // A client waits for one match at a time: a new create replaces its earlier wait.
            for (Iterator<Seat> it = waiting.iterator(); it.hasNext(); ) {
                Seat s = it.next();
                if (s.client == client) {
                    it.remove();
                    seats.remove(s);
                    s.gone = true;
                }
            }
            Seat me = new Seat(client, config, playerId, "participant" + ++lastId);
            seats.add(me);
            Seat other = null;
            for (Seat w : waiting) {
                if (w.client != client && w.client.isConnected()
                        && (w.config.exclusiveBitMask() & config.exclusiveBitMask()) == 0) {
                    other = w;
                    break;
                }
            }
            if (other == null) {
                me.roomId = "room" + ++lastId;
                me.room = room(me.roomId, me);
                waiting.add(me);
                roomCreated(me);
                return;
            }
            waiting.remove(other);
            me.roomId = other.roomId;
            me.peer = other;
            other.peer = me;
            me.room = other.room = room(me.roomId, other, me);
            roomCreated(me);
            roomConnected(other);
            roomConnected(me);
        }
    }

    // Copies the bytes and posts them to the recipient; returns a token, or -1 if undeliverable.
    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback,
            byte[] messageData, String roomId, String recipientParticipantId) {
        // The callback is never called here. Play services reports each reliable message's
        // delivery to it.
        Seat from = null;
        int token;
        synchronized (LOCK) {
            token = ++lastId;
            for (Seat s : seats) {
                if (s.client == client && s.peer != null && s.roomId.equals(roomId)
                        && s.peer.participantId.equals(recipientParticipantId)) {
                    from = s;
                    break;
                }
            }
        }
        final Seat to = from == null ? null : from.peer;
        final boolean ok = to != null && !to.gone && messageData != null;
        if (ok && to.config.messages != null) {
            RealTimeMessage m = new RealTimeMessage(messageData.clone());
            post(to, () -> to.config.messages.onRealTimeMessageReceived(m));
        }
        return ok ? token : -1;
    }

    // Called by GoogleApiClient.disconnect(), not by the game: the client leaves the pool and
    // its rooms, and the one left in each room hears of it.
    public void clientDisconnected(GoogleApiClient client) {
        synchronized (LOCK) {
            for (Iterator<Seat> it = seats.iterator(); it.hasNext(); ) {
                Seat s = it.next();
                if (s.client != client) {
                    continue;
                }
                it.remove();
                waiting.remove(s);
                s.gone = true;
                Seat p = s.peer;
                RoomStatusUpdateListener l = p == null ? null : p.config.roomStatus;
                if (l != null && !p.gone) {
                    List<String> left = Collections.singletonList(s.participantId);
                    post(p, () -> l.onPeerLeft(s.room, left));
                    post(p, () -> l.onP2PDisconnected(s.participantId));
                }
            }
        }
    }

    private static Room room(String roomId, Seat... in) {
        Map<String, String> ids = new LinkedHashMap<>();
        for (Seat s : in) {
            ids.put(s.playerId, s.participantId);
        }
        return new Room(roomId, ids);
    }

    private static void roomCreated(Seat s) {
        RoomUpdateListener u = s.config.roomUpdate;
        Room room = s.room;
        if (u != null) {
            // The status is always 0 here. Play services passes a failure code when it cannot make
            // the room.
            post(s, () -> u.onRoomCreated(0, room));
        }
    }

    // onConnectedToRoom, onP2PConnected(peer), onRoomConnected, in that order.
    private static void roomConnected(Seat s) {
        RoomStatusUpdateListener l = s.config.roomStatus;
        RoomUpdateListener u = s.config.roomUpdate;
        Room room = s.room;
        String peer = s.peer.participantId;
        if (l != null) {
            post(s, () -> l.onConnectedToRoom(room));
            post(s, () -> l.onP2PConnected(peer));
        }
        if (u != null) {
            post(s, () -> u.onRoomConnected(0, room));
        }
    }

    private static void post(Seat to, Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!to.gone) {
                r.run();
            }
        });
    }
}
