// Stand-in for the Bukkit API: the enchantments the plugins use, with their maximum levels and items.
package org.bukkit.enchantments;

import org.bukkit.inventory.ItemStack;

/**
 * Three enchantments only; canEnchantItem matches material-name suffixes rather than Bukkit's item
 * targets.
 */
public class Enchantment {

    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", 5, "_SWORD", "_AXE");
    public static final Enchantment KNOCKBACK = new Enchantment("KNOCKBACK", 2, "_SWORD");
    public static final Enchantment DIG_SPEED = new Enchantment("DIG_SPEED", 5, "_PICKAXE", "_SPADE", "_AXE");

    private final String name;
    private final int maxLevel;
    private final String[] itemSuffixes;

    private Enchantment(String name, int maxLevel, String... itemSuffixes) {
        this.name = name;
        this.maxLevel = maxLevel;
        this.itemSuffixes = itemSuffixes;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean canEnchantItem(ItemStack item) {
        for (String suffix : itemSuffixes) {
            if (item.getType().name().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Enchantment[" + name + "]";
    }
}
