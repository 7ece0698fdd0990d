// Stand-in for Google Play Games' Player: the player of a signed-in account.
package com.google.android.gms.games;

public class Player {

    private final String playerId;
    private final String displayName;
    private final String name;

    Player(String playerId, String displayName, String name) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.name = name;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }
}
