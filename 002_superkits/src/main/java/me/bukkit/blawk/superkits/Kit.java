package me.bukkit.blawk.superkits;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds a kit name and an ordered list of ItemStacks. Most methods pass straight through to that
 * list, so its index rules and exceptions apply unchanged.
 */
public class Kit {

    private String kitName;
    /**
     * Insertion order is kept, and give() and sendContentsMessage() walk the items in this order.
     * Duplicates and nulls are not rejected here.
     */
    private List<ItemStack> items = new ArrayList<ItemStack>();

    /**
     * Creates a kit with the specified name.
     * @param name The name of the kit.
     */
    public Kit(String name) {
        this.kitName = name;
    }

    /**
     * Adds ItemStack i to the end of the Kit.
     * @param i The ItemStack specified to kit.
     */
    public void add(ItemStack i) {
        items.add(i);
    }

    /**
     * Adds ItemStack i to the int index position of the Kit.
     * @param i The ItemStack specified to kit.
     * @param index The int position of the ItemStack in the kit.
     */
    public void add(ItemStack i, int index) {
        // The index may equal size() to append. Anything outside 0..size() makes the list throw
        // IndexOutOfBoundsException.
        items.add(index, i);
    }

    /**
     * Adds the Collection c to the end of this kit.
     * @param c The collection of ItemStacks to be added to the kit.
     * @return true if added to kit, false if not.
     */
    public boolean addAll(Collection<? extends  ItemStack> c) {
        return items.addAll(c);
    }

    /**
     * Adds the Collection c to the int index position of this kit.
     * @param c The collection of ItemStacks to be added to the kit.
     * @param index The int index position in the kit.
     * @return true if added to kit, false if not.
     */
    public boolean addAll(Collection<? extends  ItemStack> c, int index) {
        // The collection is inserted as a block starting at index, and later items shift right by
        // c.size().
        return items.addAll(index, c);
    }

    /**
     * Clears the contents of this kit.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Checks if this kit contains ItemStack i.
     * @param i The ItemStack to check for in this kit.
     * @return true if it contains the ItemStack, false if not.
     */
    public boolean contains(ItemStack i) {
        // Matching uses ItemStack.equals, so a stack that differs only in meta or enchantments
        // does not count as contained.
        return items.contains(i);
    }

    /**
     * Checks if this kit contains all of the items in the Collection c.
     * @param c The collection of ItemStacks to check for in this kit.
     * @return true if it contains all items of the collection, false if not.
     */
    public boolean containsAll(Collection<? extends  ItemStack> c) {
        return items.containsAll(c);
    }

    /**
     * Returns if this kit is equal to Object o.
     * @param o The kit or object to be compared.
     * @return true if is equal, false if not.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Kit && equals((Kit) o);
    }

    /**
     * Returns if this kit is equal to Kit k.
     * @param k The kit to be compared.
     * @return true if is equal, false if not.
     */
    public boolean equals(Kit k) {
        return k != null && kitName.equals(k.kitName) && items.equals(k.items);
    }

    /**
     * Returns the ItemStack at the int index position.
     * @param index The index position of the item being requested.
     * @return The requested ItemStack.
     */
    public ItemStack get(int index) {
        // An out-of-range index throws here rather than returning null, and the index-based
        // editors below rely on this method.
        return items.get(index);
    }

    /**
     * Returns the ItemStack i specified from the kit.
     * @param i The ItemStack specified from the kit.
     * @return The requested ItemStack.
     */
    public ItemStack get(ItemStack i) {
        // This returns the stored instance that equals i, not i itself, so changes to the result
        // affect the kit.
        for(ItemStack stack : items) {
            if(stack.equals(i)) {
                return stack;
            }
        }
        return null;
    }

    /**
     * Gets the entire item list of this kit.
     * @return The list of this kit.
     */
    public List<ItemStack> getItemList() {
        // This is the backing list itself, so adding or removing through it changes the kit
        // directly.
        return items;
    }

    /**
     * Returns the index position of i specified in the kit.
     * @param i The specified ItemStack i to find.
     * @return The int index of i, -1 if not found.
     */
    public int indexOf(ItemStack i) {
        return items.indexOf(i);
    }

    /**
     * Returns if this kit is empty or not.
     * @return true if is empty, false if not.
     */
    public boolean isEmpty() {
        if(items.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the index position of i in the kit, searching backwards at the end of the kit.
     * @param i The specified ItemStack to find.
     * @return The index position of i, -1 if not found.
     */
    public int lastIndexOf(ItemStack i) {
        return items.lastIndexOf(i);
    }

    /**
     * Removes the specified ItemStack i from the kit.
     * @param i The ItemStack to be removed.
     * @return true if removed, false if not.
     */
    public boolean remove(ItemStack i) {
        // Only the first matching stack is removed. Use removeAll to drop every copy.
        return items.remove(i);
    }

    /**
     * Removes the ItemStack at the int index position from the kit.
     * @param index The index position of the ItemStack to be removed.
     * @return i The removed ItemStack.
     */
    public ItemStack remove(int index) {
        return items.remove(index);
    }

    /**
     * Removes all instances of Collection c from the kit.
     * @param c The collection that should be purged of items that match.
     * @return true if changed, false if not.
     */
    public boolean removeAll(Collection<? extends  ItemStack> c) {
        return items.removeAll(c);
    }

    /**
     * Retains only the elements in the c Collection, purging everything else in the kit.
     * @param c The Collection to be retained that is included in the kit.
     * @return true if changed, false if not.
     */
    public boolean retainAll(Collection<? extends  ItemStack> c) {
        return items.retainAll(c);
    }

    /**
     * Sets the ItemStack at element of position index.
     * @param element The specified ItemStack to be set at the int index position.
     * @param index The specified position of the int index.
     * @return The previous original ItemStack which was replaced.
     */
    public ItemStack set(ItemStack element, int index) {
        // The argument order is the reverse of List.set, with the element first and the index
        // second.
        return items.set(index, element);
    }

    /**
     * Gets the current size of the kit.
     * @return The size of the kit.
     */
    public int size() {
        return items.size();
    }

    /**
     * Returns a view of the specified range of the kit's items.
     * @param fromIndex The int index position from where the list will start.
     * @param toIndex The non-inclusive ending index. Number range (fromIndex) --> (toIndex - 1)
     * @return The sub list.
     */
    public List<ItemStack> subList(int fromIndex, int toIndex) {
        // The view is backed by the kit, so structural changes to the kit afterwards make the view
        // unusable.
        return items.subList(fromIndex, toIndex);
    }

    /**
     * Adds an enchantment to the ItemStack at the index position.
     * @param index The index position in the kit that the ItemStack will be affected.
     * @param enchantment The enchantment added to the item.
     * @param level The level of the enchantment added to the item.
     * @return true if enchanted, false if not.
     */
    public boolean addEnchantment(int index, Enchantment enchantment, int level) {
        // Only an index below size() reaches the item and returns true. A negative index still
        // goes to List.get and throws.
        if (size() > index) {
            // This uses the checked Bukkit call, so an enchantment or level that is not valid for
            // the item throws instead of returning false.
            items.get(index).addEnchantment(enchantment, level);
            return true;
        }
        return false;
    }

    /**
     * Adds an enchantment to the ItemStack at the index position, bypassing any safety checks on the item.
     * <b>For special applications only.  Proceed with caution.</b>
     * @param index The index position in the kit that the ItemStack will be affected.
     * @param enchantment The enchantment added to the item.
     * @param level The level of the enchantment added to the item.
     * @return true if enchanted, false if not.
     */
    public boolean addUnsafeEnchantment(int index, Enchantment enchantment, int level) {
        if (size() > index) {
            // This has the same bounds rule as addEnchantment but skips item and level limits, so
            // levels above the normal maximum are allowed.
            items.get(index).addUnsafeEnchantment(enchantment, level);
            return true;
        }
        return false;
    }

    /**
     * Sets the display name of the ItemStack at the int index position.
     * @param index The int index position specified.
     * @param displayName The name to be given to the ItemStack item.
     * @return true if set, false if not.
     */
    public boolean setDisplayName(int index, String displayName) {
        ItemStack i = get(index);
        if(i == null) {
            return false;
        }
        // The meta is a copy. The edit only takes effect once setItemMeta writes it back on the
        // next lines.
        ItemMeta im = i.getItemMeta();
        im.setDisplayName(displayName);
        i.setItemMeta(im);
        return true;
    }

    /**
     * Sets the lore contents of the lore of the ItemStack at the int index position.
     * @param index The int index position specified.
     * @param lore The lore to be set to the ItemStack item.
     * @return true if set, false if not.
     */
    public boolean setLore(int index, List<String> lore) {
        ItemStack i  = get(index);
        if(i == null) {
            return false;
        }
        ItemMeta im = i.getItemMeta();
        im.setLore(lore);
        i.setItemMeta(im);
        return true;
    }

    /**
     * Sets the lore contents of the lore of the ItemStack at the int index position.
     * @param index The int index position specified.
     * @param lore The String[] containing the lore of the item. Will be converted to a list.
     * @return true if set, false if not.
     */
    public boolean setLore(int index, String[] lore) {
        ItemStack i = get(index);
        if(i == null) {
            return false;
        }
        ItemMeta im = i.getItemMeta();
        // The array is copied into a new list, so changing the array later does not change the
        // lore.
        List<String> addLore = new ArrayList<String>();
        for(String s : lore) {
            addLore.add(s);
        }
        im.setLore(addLore);
        i.setItemMeta(im);
        return true;
    }

    /**
     * Gives the contents of the kit to the specified Player.
     * @param p The player that will receive the items.
     */
    public void give(Player p) {
        // Each stack goes to the first free or matching slots. Whatever does not fit is returned
        // by addItem and is not used here, so it is not given.
        for(ItemStack i : items) {
            p.getInventory().addItem(i);
        }
    }

    /**
     * Sends a chat message to the specified player, listing the name, enchantments, display name, and lore contents of the kit.
     * @param p The player that will be sent the message.
     */
    public void sendContentsMessage(Player p) {
        p.sendMessage(kitName + " contents: ");
        for(ItemStack i : items) {
            // The material name is printed in lower case, for example DIAMOND_SWORD becomes
            // diamond_sword.
            p.sendMessage("Item: " + i.getType().toString().toLowerCase());
            // hasItemMeta is checked first so that plain stacks skip the meta lookups.
            if(i.hasItemMeta() && i.getItemMeta().hasDisplayName()) {
                p.sendMessage("  §7- §bDisplay Name: §7" + i.getItemMeta().getDisplayName());
            }
            if(i.hasItemMeta() && i.getItemMeta().hasLore()) {
                p.sendMessage("  §7- §bLore Contents: ");
                for(String s : i.getItemMeta().getLore()) {
                    // The reset code keeps lore colours from being tinted by the grey prefix.
                    p.sendMessage("    §7- " + ChatColor.RESET + s);
                }
            }
            if(!i.getEnchantments().isEmpty()) {
                p.sendMessage("  §7- §bEnchantments: ");
                Map<Enchantment, Integer> list = i.getEnchantments();
                for(Enchantment key : list.keySet()) {
                    String message = "    §7- " + key + " (Level: " + list.get(key) + ")";
                    // Every occurrence of the word "Enchantment" is removed from the line,
                    // including any inside the printed key text.
                    p.sendMessage(message.replace("Enchantment", ""));
                }
            }
        }
    }
}
