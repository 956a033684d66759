/*
 * Further tests for SuperXpFly: config merging with disable-on-damage and blocked-worlds, the
 * speed menu's layout and clicks, quit, game mode change and death, and ending flight on a hit.
 * Each test loads the built classes into a Server in a temporary directory. flier joins a player
 * at level 30 with xpfly.use, runs /xpfly and marks the player airborne.
 */
package me.bukkit.blawk.superxpfly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SuperXpFlyMainTest {

    @TempDir
    File dir;
    private Server server;

    private File config() {
        return new File(dir, "plugins/SuperXpFly/config.yml");
    }

    private String readConfig() throws Exception {
        return new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
    }

    private void writeConfig(String text) throws Exception {
        config().getParentFile().mkdirs();
        Files.write(config().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private JavaPlugin start() throws Exception {
        server = new Server(dir);
        return server.load(new File("target/classes"));
    }

    private Player flier(String name) {
        Player player = server.join(name);
        player.setLevel(30);
        player.grant("xpfly.use");
        server.dispatch(player, "/xpfly");
        player.setFlying(true);
        player.setOnGround(false);
        return player;
    }

    /**
     * Assumes at least one message and throws on an empty list.
     */
    private static String last(Player player) {
        List<String> messages = player.getMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    void enableWritesItsOwnDefaultsToo() throws Exception {
        // Both user keys are written before enable so the test can check that they survive the
        // merge.
        writeConfig("settings:\n  disable-on-damage: false\nother-features:\n  settings:\n    blocked-worlds:\n    - myworld\n");
        JavaPlugin plugin = start();
        String text = readConfig();
        for (String line : Arrays.asList("disable-on-damage: false", "lose-xp-rate: 1000", "fly-speed: 1",
                "disable-combat-message: '&cYou are in combat, flight disabled!'", "title: '&7XP Fly'", "max-fly-height: 256",
                "blocked-worlds:\n    - myworld\n")) {
            assertTrue(text.contains(line), line);
        }
        // The default world list is not merged into a list the user has already set.
        assertFalse(text.contains("exampleworld"));
        assertNotNull(plugin.getCommand("xpfly").getExecutor());
        assertNotNull(server.getPluginManager().getPermission("xpfly.speed"));
    }

    @Test
    void speedMenuHoldsTheBootsAndCancelsOtherClicks() throws Exception {
        start();
        Player alex = server.join("Alex");
        alex.grant("xpfly.use");
        alex.grant("xpfly.speed");
        server.dispatch(alex, "/xpfly speed");
        Inventory menu = alex.getOpenInventory();
        assertEquals("§b§lChange your speed", menu.getTitle());
        // Slots 11 to 15 hold the boots in this order, named Speed 1 to 5, so the slot minus 10
        // gives the speed.
        List<Material> boots = Arrays.asList(Material.LEATHER_BOOTS, Material.IRON_BOOTS, Material.CHAINMAIL_BOOTS,
                Material.GOLD_BOOTS, Material.DIAMOND_BOOTS);
        for (int slot = 11; slot <= 15; slot++) {
            assertEquals(boots.get(slot - 11), menu.getItem(slot).getType());
            assertEquals("§b§lSpeed " + (slot - 10), menu.getItem(slot).getItemMeta().getDisplayName());
        }
        assertEquals(Material.GLASS, menu.getItem(26).getType());
        // Bob's command runs while Alex's menu is open; the clicks below still act on Alex's menu.
        server.dispatch(server.join("Bob"), "/xpfly info");

        assertTrue(server.callEvent(new InventoryClickEvent(alex, menu, -999)).isCancelled());
        assertTrue(server.callEvent(new InventoryClickEvent(alex, menu, 0)).isCancelled());
        // Slot 13 is speed 3, applied as a fly speed of 0.5; the click is cancelled and the menu
        // closes.
        assertTrue(server.callEvent(new InventoryClickEvent(alex, menu, 13)).isCancelled());
        assertEquals(0.5f, alex.getFlySpeed());
        assertEquals("§bYou changed your flight speed to 3", last(alex));
        assertNull(alex.getOpenInventory());
    }

    @Test
    void quitGameModeChangeAndDeathEndFlight() throws Exception {
        start();
        Player alex = flier("Alex");
        server.quit(alex);
        server.join("Alex");
        // Five ticks after the rejoin, the original alex object may no longer fly.
        server.tick(5);
        assertFalse(alex.getAllowFlight());

        Player bob = flier("Bob");
        Player dan = flier("Dan");
        // Bob's game mode change keeps his level at 30, while Dan, still flying, drops to 24 over
        // the same 100 ticks.
        server.callEvent(new PlayerGameModeChangeEvent(bob));
        server.tick(100);
        assertEquals(30, bob.getLevel());
        assertEquals(24, dan.getLevel());

        // DisableOnDeath is prepended at the top level and takes effect only through the reload.
        writeConfig("DisableOnDeath: true\n" + readConfig());
        Player admin = server.join("Admin");
        admin.grant("xpfly.admin");
        server.dispatch(admin, "/xpfly reload");
        Player carl = flier("Carl");
        server.callEvent(new PlayerDeathEvent(carl));
        assertFalse(carl.getAllowFlight());
        assertEquals("§cYour flight was disabled because you died!", last(carl));
        // Re-enabling after death starts a new flight: one sprinting tick takes Carl from 30 to
        // 29.
        server.dispatch(carl, "/xpfly");
        carl.setFlying(true);
        carl.setSprinting(true);
        server.tick(1);
        assertEquals(29, carl.getLevel());
    }

    @Test
    void aHitEndsTheFlightOfWhicheverIsFlying() throws Exception {
        start();
        Player alex = flier("Alex");
        Player bob = flier("Bob");
        Player carl = server.join("Carl");
        // Alex is the flier in this hit, so his flight ends with the Disabled title after the
        // Enabled one and the combat message; Bob, also flying but not involved, keeps flight.
        server.callEvent(new EntityDamageByEntityEvent(carl, alex));
        assertFalse(alex.getAllowFlight());
        assertFalse(alex.isFlying());
        assertEquals("§7XP Fly | §bDisabled", alex.getTitles().get(1));
        assertEquals("§cYou are in combat, flight disabled!", last(alex));
        assertTrue(bob.getAllowFlight());
        // Alex can fly again right away, and the new flight drains from 30 to 29 in one tick.
        server.dispatch(alex, "/xpfly");
        alex.setFlying(true);
        server.tick(1);
        assertEquals(29, alex.getLevel());
        // Now the flier Bob is the first argument and the non-flier Carl the second; Bob loses
        // flight and Carl gets no message.
        server.callEvent(new EntityDamageByEntityEvent(bob, carl));
        assertFalse(bob.getAllowFlight());
        assertEquals("§cYou are in combat, flight disabled!", last(bob));
        assertTrue(carl.getMessages().isEmpty());
    }

    @Test
    void hitsLeaveFlightAloneWithDisableOnDamageOff() throws Exception {
        // With disable-on-damage false, a hit between two fliers leaves Alex's flight on.
        writeConfig("settings:\n  disable-on-damage: false\n");
        start();
        Player alex = flier("Alex");
        server.callEvent(new EntityDamageByEntityEvent(flier("Bob"), alex));
        assertTrue(alex.getAllowFlight());
    }
}
