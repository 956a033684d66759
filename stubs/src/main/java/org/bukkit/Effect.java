// Stand-in for the Bukkit API: effects a player can be shown.
package org.bukkit;

public enum Effect {
    CLOUD
}
