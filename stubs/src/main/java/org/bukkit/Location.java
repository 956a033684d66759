// Stand-in for the Bukkit API: a player's height and the block there.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {

    private double y;
    private final Block block = new Block();

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * The same block whatever y is; Bukkit looks the block up in the world.
     */
    public Block getBlock() {
        return block;
    }
}
