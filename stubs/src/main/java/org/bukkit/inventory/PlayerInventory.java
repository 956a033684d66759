// Stand-in for the Bukkit API: a player's 36 slots.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, "Inventory");
    }

    /**
     * Unlike Bukkit, this never merges stacks; each fills one empty slot.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        int slot = 0;
        for (int i = 0; i < stacks.length; i++) {
            while (slot < getSize() && getItem(slot) != null) {
                slot++;
            }
            if (slot < getSize()) {
                setItem(slot, stacks[i]);
            } else {
                left.put(i, stacks[i]);
            }
        }
        return left;
    }
}
