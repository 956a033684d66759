// Stand-in for the Bukkit API: a player's game mode is about to change.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerGameModeChangeEvent extends PlayerEvent {

    /**
     * Carries no new game mode, unlike Bukkit's getNewGameMode.
     */
    public PlayerGameModeChangeEvent(Player player) {
        super(player);
    }
}
