// Stand-in for the Bukkit API: an item with its meta and enchantments.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps no amount, and getItemMeta gives a fresh meta even for AIR, where Bukkit returns null.
 */
public class ItemStack {

    private final Material type;
    private ItemMeta meta;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

    public ItemStack(Material type) {
        this.type = type;
    }

    public ItemStack(int id) {
        this(Material.getMaterial(id));
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public void addEnchantment(Enchantment enchantment, int level) {
        if (!enchantment.canEnchantItem(this) || level < 1 || level > enchantment.getMaxLevel()) {
            throw new IllegalArgumentException(enchantment + " level " + level + " does not fit " + type);
        }
        addUnsafeEnchantment(enchantment, level);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return new LinkedHashMap<Enchantment, Integer>(enchantments);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemStack)) {
            return false;
        }
        ItemStack other = (ItemStack) o;
        return type == other.type && Objects.equals(meta, other.meta) && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, meta, enchantments);
    }

    @Override
    public String toString() {
        return type + (meta == null ? "" : " " + meta) + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
