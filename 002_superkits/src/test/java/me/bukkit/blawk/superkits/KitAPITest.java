/*
 * Tests for the SuperKits plugin's /kitapi command and its Kit class. The first three tests load
 * the built classes into a Server in a temporary directory. They check the banner, the example kit
 * given to a permitted player, and the refusals. The last test uses Kit directly, without a
 * server, as another plugin would, tracing its list-like item methods, the per-item meta and
 * enchantment setters, giving, the contents message and equality.
 */
package me.bukkit.blawk.superkits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KitAPITest {

    @TempDir
    File dir;

    /**
     * Loads the plugin and returns the server; no field keeps it, so each test holds its own.
     */
    private Server start() throws Exception {
        Server server = new Server(dir);
        server.load(new File("target/classes"));
        return server;
    }

    @Test
    void kitapiShowsTheBannerWithTheVersionFromPluginYml() throws Exception {
        Server server = start();
        Player alex = server.join("Alex");
        server.dispatch(alex, "/kitapi");
        // The banner is ten lines; index 2 carries the name and index 5 the version.
        assertEquals(10, alex.getMessages().size());
        assertEquals("§b§lKitAPI", alex.getMessages().get(2));
        assertEquals("§7Version: §31.0", alex.getMessages().get(5));
    }

    @Test
    void exampleKitIsGivenAndListed() throws Exception {
        Server server = start();
        Player alex = server.join("Alex");
        alex.grant("kitapi.examplekit");
        server.dispatch(alex, "/kitapi example");

        // The example kit fills slots 0 and 1 in kit order: the sword first, then the pickaxe.
        ItemStack sword = alex.getInventory().getItem(0);
        assertEquals(Material.DIAMOND_SWORD, sword.getType());
        assertEquals("§3The King's Sword", sword.getItemMeta().getDisplayName());
        // LinkedHashMap only fixes iteration order; map equality ignores order, so this compares
        // only the enchantments and their levels.
        Map<Enchantment, Integer> swordEnchantments = new LinkedHashMap<Enchantment, Integer>();
        swordEnchantments.put(Enchantment.DAMAGE_ALL, 5);
        swordEnchantments.put(Enchantment.KNOCKBACK, 10);
        assertEquals(swordEnchantments, sword.getEnchantments());
        ItemStack pick = alex.getInventory().getItem(1);
        assertEquals(Material.DIAMOND_PICKAXE, pick.getType());
        assertEquals("§3KitAPI Pickaxe", pick.getItemMeta().getDisplayName());
        assertEquals(Collections.singletonMap(Enchantment.DIG_SPEED, 2), pick.getEnchantments());
        assertEquals(Arrays.asList("Thanks for using KitAPI", "Author: examplecoder", "Organization: Example Developers Team"),
                pick.getItemMeta().getLore());

        // Index 1 is left unchecked; the kit listing starts at index 4 and ends with the pickaxe's
        // enchantment.
        List<String> messages = alex.getMessages();
        assertEquals("§cExample Methods Executed:", messages.get(0));
        assertEquals("§acontains() : true", messages.get(2));
        assertEquals("§asize() : 2", messages.get(3));
        assertEquals("Example Kit contents: ", messages.get(4));
        assertTrue(messages.contains("    §7- [KNOCKBACK] (Level: 10)"));
        assertTrue(messages.contains("    §7- §rAuthor: examplecoder"));
        assertEquals("    §7- [DIG_SPEED] (Level: 2)", messages.get(messages.size() - 1));
    }

    @Test
    void exampleKitRefusesTheConsoleAndPlayersWithoutPermission() throws Exception {
        Server server = start();
        final List<String> console = new ArrayList<String>();
        // This sender grants every permission but is not a Player, so the refusal comes from the
        // players-only check.
        server.dispatch(new CommandSender() {
            @Override
            public void sendMessage(String message) {
                console.add(message);
            }

            @Override
            public boolean hasPermission(String name) {
                return true;
            }
        }, "/kitapi example");
        assertEquals(Arrays.asList("§cSorry, this Example Kit Command is for players only."), console);

        Player bob = server.join("Bob");
        server.dispatch(bob, "/kitapi example");
        assertEquals(Arrays.asList("§cYou do not have permission for that command!"), bob.getMessages());
        // When the permission check fails, nothing is given and slot 0 stays empty.
        assertNull(bob.getInventory().getItem(0));
    }

    @Test
    void kitCallsForOtherPlugins() {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemStack boots = new ItemStack(Material.IRON_BOOTS);
        Kit kit = new Kit("Test");
        assertTrue(kit.isEmpty());
        // Trace: add appends, giving [sword]; add(pick, 0) inserts at the front, giving [pick,
        // sword]; addAll appends, giving [pick, sword, boots, sword].
        kit.add(sword);
        kit.add(pick, 0);
        kit.addAll(Arrays.asList(boots, sword));
        assertEquals(Arrays.asList(pick, sword, boots, sword), kit.getItemList());
        // indexOf gives the first match at index 1, not the second sword at index 3.
        assertEquals(1, kit.indexOf(sword));
        // The end index is exclusive, so 1 to 3 yields the items at indices 1 and 2.
        assertEquals(Arrays.asList(sword, boots), kit.subList(1, 3));
        // set takes the item first and the index second, and returns the item it replaced, the
        // pickaxe.
        assertEquals(pick, kit.set(boots, 0));
        assertEquals(boots, kit.get(0));
        // remove(boots) drops the first match at index 0, leaving [sword, boots, sword]; remove(2)
        // then returns the trailing sword.
        assertTrue(kit.remove(boots));
        assertEquals(sword, kit.remove(2));
        assertEquals(Arrays.asList(sword, boots), kit.getItemList());
        assertFalse(kit.contains(pick));
        // get throws on a bad index, while addEnchantment below returns false on one.
        assertThrows(IndexOutOfBoundsException.class, () -> kit.get(5));

        // Both calls throw because the item at index 0 is a sword: DIG_SPEED does not apply to it,
        // and KNOCKBACK level 3 is above what the checked method allows.
        assertThrows(IllegalArgumentException.class, () -> kit.addEnchantment(0, Enchantment.DIG_SPEED, 1));
        assertThrows(IllegalArgumentException.class, () -> kit.addEnchantment(0, Enchantment.KNOCKBACK, 3));
        // The unsafe variant skips those checks, so DIG_SPEED 7 goes onto the sword.
        assertTrue(kit.addUnsafeEnchantment(0, Enchantment.DIG_SPEED, 7));
        // Index 2 is past the two items, so the call reports false instead of throwing.
        assertFalse(kit.addEnchantment(2, Enchantment.DAMAGE_ALL, 1));
        assertTrue(kit.setDisplayName(0, "Blade"));
        assertTrue(kit.setLore(0, new String[] {"one", "two"}));
        assertEquals("Blade", kit.get(0).getItemMeta().getDisplayName());
        assertEquals(Arrays.asList("one", "two"), kit.get(0).getItemMeta().getLore());
        assertEquals(Collections.singletonMap(Enchantment.DIG_SPEED, 7), kit.get(0).getEnchantments());

        Player alex = new Player("Alex");
        kit.give(alex);
        assertEquals(sword, alex.getInventory().getItem(0));
        assertEquals(boots, alex.getInventory().getItem(1));
        // Only items with meta get the indented sub-lines; the plain boots print just their
        // lowercase material name.
        kit.sendContentsMessage(alex);
        assertEquals(Arrays.asList("Test contents: ", "Item: diamond_sword", "  §7- §bDisplay Name: §7Blade",
                "  §7- §bLore Contents: ", "    §7- §rone", "    §7- §rtwo", "  §7- §bEnchantments: ",
                "    §7- [DIG_SPEED] (Level: 7)", "Item: iron_boots"), alex.getMessages());

        // Built from the same name and item list, so it compares equal through both the Kit and
        // the Object overloads.
        Kit same = new Kit("Test");
        same.addAll(kit.getItemList());
        assertTrue(kit.equals(same));
        assertTrue(kit.equals((Object) same));
        // A different name alone breaks equality, and so does emptying the items.
        assertFalse(kit.equals(new Kit("Other")));
        same.clear();
        assertFalse(kit.equals(same));
        assertEquals(0, same.size());
        // A String and a null Kit both compare false without throwing.
        assertFalse(kit.equals("Test"));
        assertFalse(kit.equals((Kit) null));
    }
}
