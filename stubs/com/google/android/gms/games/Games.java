// Stand-in for Play services' Games (no games service here): leaderboards, achievements and
// player ids are kept in this process (static), and real-time rooms are served by the in-process
// RealTimeMultiplayer. Calls from a signed-out client record nothing.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class Games {
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

    private Games() {
    }

    public static final class Players {
        private static final Map<GoogleApiClient, String> ids = new WeakHashMap<>();
        private static int count;

        private Players() {
        }

        // One id per client instance ("player1", "player2", ...); null while signed out.
        public static synchronized String getCurrentPlayerId(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return null;
            }
            String id = ids.get(client);
            if (id == null) {
                ids.put(client, id = "player" + ++count);
            }
            return id;
        }
    }

    public static final class Leaderboards {
        // leaderboard id -> (player id -> best score)
        private static final Map<String, Map<String, Long>> best = new HashMap<>();

        private Leaderboards() {
        }

        // Keeps the player's highest score on that leaderboard.
        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId,
                long score) {
            String player = Players.getCurrentPlayerId(client);
            if (player != null) {
                // This always keeps the higher score. Play services keeps the better one by the
                // leaderboard's own order.
                best.computeIfAbsent(leaderboardId, k -> new HashMap<>()).merge(player, score, Math::max);
            }
        }

        // Extras: "leaderboardId" (String) and "scores" (Bundle: player id -> best, long).
        public static synchronized Intent getLeaderboardIntent(GoogleApiClient client,
                String leaderboardId) {
            Bundle scores = new Bundle();
            Map<String, Long> m = best.get(leaderboardId);
            if (m != null) {
                for (Map.Entry<String, Long> e : m.entrySet()) {
                    scores.putLong(e.getKey(), e.getValue());
                }
            }
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboardId", leaderboardId)
                    .putExtra("scores", scores);
        }
    }

    public static final class Achievements {
        // achievement id -> steps, summed over all players
        private static final Map<String, Integer> steps = new HashMap<>();

        private Achievements() {
        }

        public static synchronized void increment(GoogleApiClient client, String achievementId,
                int numSteps) {
            if (Players.getCurrentPlayerId(client) != null) {
                // Steps here are never capped at an achievement's total, unlike Play services.
                steps.merge(achievementId, numSteps, Integer::sum);
            }
        }

        // Extra: "achievements" (Bundle: achievement id -> steps, int).
        public static synchronized Intent getAchievementsIntent(GoogleApiClient client) {
            Bundle b = new Bundle();
            for (Map.Entry<String, Integer> e : steps.entrySet()) {
                b.putInt(e.getKey(), e.getValue());
            }
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                    .putExtra("achievements", b);
        }
    }
}
