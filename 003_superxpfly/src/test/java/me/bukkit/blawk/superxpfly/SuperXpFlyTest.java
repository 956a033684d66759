/*
 * Tests for SuperXpFly, which lets players fly by spending experience levels. Each test writes an
 * optional config, loads the built classes into a Server in a temporary directory and joins
 * players. It then advances time with tick and checks levels, flight flags, titles and messages.
 * flier is the usual setup: it runs /xpfly for a player with xpfly.use and a given level, then
 * marks that player airborne, since the tests expect no drain on the ground. The tests cover
 * config defaults and validation, take-off refusals, the drain and its warnings, height and
 * touchdown limits, subcommands, the speed menu, quit, game mode change, death and fall damage.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SuperXpFlyTest {

    private static final String ENABLED = "§bYour flight is now enabled";
    private static final String DISABLED = "§bYour flight is now disabled";

    @TempDir
    File dir;
    private Server server;

    private File config() {
        return new File(dir, "plugins/SuperXpFly/config.yml");
    }

    private void writeConfig(String text) throws Exception {
        config().getParentFile().mkdirs();
        Files.write(config().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String readConfig() throws Exception {
        return new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Writing the config before load lets a test check how enable merges defaults into an existing
     * file; null leaves no file before enable.
     */
    private JavaPlugin start(String configText) throws Exception {
        if (configText != null) {
            writeConfig(configText);
        }
        server = new Server(dir);
        return server.load(new File("target/classes"));
    }

    /**
     * Every player made here holds xpfly.use, with any extra nodes added on top; the level is the
     * XP the flight spends.
     */
    private Player player(String name, int level, String... nodes) {
        Player player = server.join(name);
        player.setLevel(level);
        player.grant("xpfly.use");
        for (String node : nodes) {
            player.grant(node);
        }
        return player;
    }

    private Player flier(String name, int level) {
        Player player = player(name, level);
        server.dispatch(player, "/xpfly");
        // The flags are set after /xpfly so that the player counts as airborne for the drain,
        // height and touchdown checks.
        player.setFlying(true);
        player.setOnGround(false);
        return player;
    }

    /**
     * Returns null when there are no messages, so a check on an empty list fails on the value and
     * not with an index error.
     */
    private static String last(Player player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    void enableWritesDefaultsKeepsValuesAndRegisters() throws Exception {
        // Only lose-xp-rate is written beforehand; enable keeps 480 and adds each other default
        // key listed below.
        JavaPlugin plugin = start("settings:\n  lose-xp-rate: 480\n");
        String text = readConfig();
        for (String line : Arrays.asList("lose-xp-rate: 480", "fly-speed: 1", "level-to-warn: 10", "disable-on-touchdown: false",
                "lose-xp-ground: false", "use-messages: true", "use-titles: true", "lose-more-while-sprinting: true",
                "enable-message: '&bYour flight is now enabled'", "disable-message: '&bYour flight is now disabled'",
                "disable-on-ground: '&cYou are on the ground!'", "out-of-xp: '&cYou ran out of experience!'",
                "almost-out-of-xp: '&cYou will run out of XP soon!'", "not-enough-xp: '&bYou don''t have enough XP to fly!'",
                "can-fly-already: '&cYou already have the ability to fly!'", "title: '&7XP Fly'", "enabled: '&bEnabled'",
                "disabled: '&bDisabled'", "enabled: true", "max-fly-height: 256",
                "fly-too-high: '&aYou cannot use xpfly higher than %maxheight% blocks!'",
                "speed-inventory-title: '&b&lChange your speed'", "fly-particles: true")) {
            // The expected line doubles as the failure message, naming the missing key.
            assertTrue(text.contains(line), line);
        }
        assertNotNull(plugin.getCommand("xpfly").getExecutor());
        for (String node : Arrays.asList("xpfly.use", "xpfly.admin", "xpfly.speed")) {
            assertNotNull(server.getPluginManager().getPermission(node), node);
        }
    }

    @Test
    void xpflyTakesOffWithTheConfiguredSpeed() throws Exception {
        // fly-speed 5 is applied as a fly speed of 0.5.
        start("settings:\n  fly-speed: 5\n");
        Player alex = player("Alex", 1);
        server.dispatch(alex, "/xpfly");
        assertTrue(alex.getAllowFlight());
        assertEquals(0.5f, alex.getFlySpeed());
        // The title joins the configured title and the enabled text with a bar.
        assertEquals(Arrays.asList("§7XP Fly | §bEnabled"), alex.getTitles());
        assertEquals(Arrays.asList(ENABLED), alex.getMessages());
    }

    @Test
    void flySpeedIsSetWithMessagesOff() throws Exception {
        // With use-messages off, the speed is still applied and no message is sent.
        start("settings:\n  fly-speed: 5\n  use-messages: false\n");
        Player alex = player("Alex", 1);
        server.dispatch(alex, "/xpfly");
        assertTrue(alex.getAllowFlight());
        assertEquals(0.5f, alex.getFlySpeed());
        assertTrue(alex.getMessages().isEmpty());
    }

    @Test
    void takeOffRefusals() throws Exception {
        start(null);
        Player poor = player("Poor", 0);
        server.dispatch(poor, "/xpfly");
        assertEquals("§bYou don't have enough XP to fly!", last(poor));
        Player creative = player("Creative", 5);
        creative.setGameMode(GameMode.CREATIVE);
        server.dispatch(creative, "/xpfly");
        assertEquals("§cYou can not do this in creative.", last(creative));
        // essentials.fly with flight already allowed is refused, and the existing flight is left
        // on.
        Player essentials = player("Ess", 5, "essentials.fly");
        essentials.setAllowFlight(true);
        server.dispatch(essentials, "/xpfly");
        assertEquals("§cYou already have the ability to fly!", last(essentials));
        assertTrue(essentials.getAllowFlight());
        for (Player player : Arrays.asList(poor, creative)) {
            assertFalse(player.getAllowFlight());
        }

        Player admin = player("Admin", 5, "xpfly.admin");
        // Only fly-speed changes, to 11, which is outside the 1 to 10 range; the reload still
        // completes but lists the error.
        writeConfig(readConfig().replace("fly-speed: 1", "fly-speed: 11"));
        server.dispatch(admin, "/xpfly reload");
        assertTrue(admin.getMessages().contains("§c§lSuperXpFly reloaded with some errors!"));
        assertTrue(admin.getMessages().contains("Settings > §cfly-speed §fis not between 1 and 10, xpfly will not work!"));
        // After the bad reload, /xpfly is refused outright, even for a player with enough XP.
        server.dispatch(admin, "/xpfly");
        assertEquals("§cSuperXpFly disabled! Please set a fly speed between 1 and 10!", last(admin));
        assertFalse(admin.getAllowFlight());
    }

    @Test
    void flyingDrainsALevelPerPeriodWarnsAndEndsAtZero() throws Exception {
        // Trace with level-to-warn 2: the flier starts at 4, loses a level on the first tick and
        // another 19 ticks later, 20 ticks in all, reaching 2, which triggers the warning.
        start("settings:\n  level-to-warn: 2\n");
        Player alex = flier("Alex", 4);
        server.tick(1);
        assertEquals(3, alex.getLevel());
        server.tick(19);
        assertEquals(2, alex.getLevel());
        assertEquals("§cYou will run out of XP soon!", last(alex));

        // On the ground no level is taken over 40 ticks, since lose-xp-ground defaults to false.
        alex.setOnGround(true);
        server.tick(40);
        assertEquals(2, alex.getLevel());
        alex.setOnGround(false);
        // Sprinting in the air takes the next level after only 10 ticks, with
        // lose-more-while-sprinting on by default.
        alex.setSprinting(true);
        server.tick(10);
        assertEquals(1, alex.getLevel());
        assertTrue(alex.isFlying());
        // Reaching level 0 turns off both flying and allow-flight; the last two messages are the
        // out-of-XP notice, then the disabled message.
        server.tick(30);
        assertEquals(0, alex.getLevel());
        assertFalse(alex.isFlying());
        assertFalse(alex.getAllowFlight());
        List<String> messages = alex.getMessages();
        assertEquals(Arrays.asList("§cYou ran out of experience!", DISABLED), messages.subList(messages.size() - 2, messages.size()));
    }

    @Test
    void twoFliersDrainAndRunOutOnTheirOwn() throws Exception {
        // Trace: both fliers drain on the first tick, so Alex goes from 1 to 0 and loses flight,
        // while Bob goes from 30 to 29, then to 28 at tick 21.
        start(null);
        Player alex = flier("Alex", 1);
        Player bob = flier("Bob", 30);
        server.tick(21);
        assertFalse(alex.getAllowFlight());
        assertEquals(28, bob.getLevel());
        assertTrue(bob.isFlying());
    }

    @Test
    void pointsModeTakesATenthOfALevelPerDrain() throws Exception {
        // use-exp moves the drain onto the XP bar: after the first tick, level 2 reads as level 1
        // with a full bar of 1.0, and two ticks later the bar is at 0.9.
        start("settings:\n  lose-xp-rate: 960\nother-features:\n  settings:\n    use-exp: true\n");
        Player alex = flier("Alex", 2);
        server.tick(1);
        assertEquals(1, alex.getLevel());
        assertEquals(1f, alex.getExp());
        server.tick(2);
        assertEquals(0.9f, alex.getExp(), 0.001f);
    }

    @Test
    void flyingTooHighEndsFlightAndFlyingShowsClouds() throws Exception {
        start(null);
        Player alex = flier("Alex", 30);
        Player bob = flier("Bob", 30);
        // Six effects are expected on Alex after three ticks, with fly-particles on by default.
        server.tick(3);
        assertEquals(6, alex.getEffects());
        // 257 is one block above the default max-fly-height of 256, so both fliers lose flight on
        // the next tick; the sublist skips the enable message at index 0.
        alex.getLocation().setY(257);
        bob.getLocation().setY(257);
        server.tick(1);
        assertFalse(alex.getAllowFlight());
        assertFalse(bob.getAllowFlight());
        assertEquals(Arrays.asList("§aYou cannot use xpfly higher than 256 blocks!", DISABLED),
                alex.getMessages().subList(1, 3));
    }

    @Test
    void landingAfterFlightEndsItWithDisableOnTouchdown() throws Exception {
        start("settings:\n  disable-on-touchdown: true\n");
        flier("Bob", 30);
        Player alex = flier("Alex", 30);
        server.tick(1);
        // Carl runs /xpfly but is never set flying, and he keeps his flight through a tick.
        Player carl = player("Carl", 30);
        server.dispatch(carl, "/xpfly");
        server.tick(1);
        assertTrue(carl.getAllowFlight());
        // Alex landing ends his flight; the ground message, then the disabled message, follow the
        // enable message at index 0.
        alex.setFlying(false);
        alex.setOnGround(true);
        server.tick(1);
        assertFalse(alex.getAllowFlight());
        assertEquals(Arrays.asList("§cYou are on the ground!", DISABLED), alex.getMessages().subList(1, 3));
    }

    @Test
    void xpflyAgainLands() throws Exception {
        start(null);
        Player alex = flier("Alex", 30);
        // Running /xpfly again while flying turns flight off and stops the flying; the Disabled
        // title at index 1 follows the Enabled one.
        server.dispatch(alex, "/xpfly");
        assertFalse(alex.getAllowFlight());
        assertFalse(alex.isFlying());
        assertEquals("§7XP Fly | §bDisabled", alex.getTitles().get(1));
        assertEquals(DISABLED, last(alex));
        // Flying again without /xpfly costs nothing: over 100 ticks the level stays at 30 and no
        // effects appear.
        alex.setFlying(true);
        server.tick(100);
        assertEquals(30, alex.getLevel());
        assertEquals(0, alex.getEffects());
    }

    @Test
    void subcommands() throws Exception {
        start(null);
        Player user = player("User", 0);
        Player admin = player("Admin", 0, "xpfly.admin");
        Player stranger = server.join("Stranger");
        // info must leave an existing allow-flight in place.
        user.setAllowFlight(true);
        server.dispatch(user, "/xpfly info");
        assertEquals("§7Version: §93.1", user.getMessages().get(5));
        assertTrue(user.getAllowFlight());
        server.dispatch(user, "/xpfly help");
        assertEquals("§7/xpfly info §8> §7Plugin information", user.getMessages().get(14));
        // Indices count from the start of the user's messages, so the help lines come after the
        // info lines.
        assertEquals(17, user.getMessages().size());
        server.dispatch(admin, "/xpfly help");
        // The admin had no earlier messages, so index 8 counts from the first help line.
        assertEquals("§7/xpfly settings §8> §7Check config settings", admin.getMessages().get(8));
        server.dispatch(admin, "/xpfly settings");
        assertTrue(admin.getMessages().contains("§bDefault Fly Speed:§7 1.0"));
        assertTrue(admin.getMessages().contains("§bMax Fly Height:§7 256"));
        server.dispatch(admin, "/xpfly reload");
        assertEquals(Arrays.asList("§a§lSuperXpFly successfully reloaded!", "§7Type /xpfly settings to view your settings"),
                admin.getMessages().subList(admin.getMessages().size() - 2, admin.getMessages().size()));

        server.dispatch(user, "/xpfly settings");
        // settings and reload need xpfly.admin, and speed needs xpfly.speed.
        assertEquals("§8> §cYou need permission §7xpfly.admin §cin order to use this command", last(user));
        server.dispatch(user, "/xpfly reload");
        assertEquals("§8> §cYou need permission §7xpfly.admin §cin order to use this command", last(user));
        server.dispatch(user, "/xpfly speed");
        assertEquals("§8> §cYou need permission §7xpfly.speed §cin order to use this command", last(user));
        server.dispatch(user, "/xpfly fly");
        assertEquals("§cUnknown command, type /xpfly help for help", last(user));
        // The stranger joined directly, without the helper, so they hold no xpfly.use and get only
        // the permission message.
        server.dispatch(stranger, "/xpfly");
        assertEquals(Arrays.asList("§8> §cYou need permission §7xpfly.use §cin order to use this command"), stranger.getMessages());
        final List<String> said = new ArrayList<String>();
        // This sender grants every permission but is not a Player, so it is refused as a
        // non-player.
        server.dispatch(new CommandSender() {
            public void sendMessage(String message) {
                said.add(message);
            }

            public boolean hasPermission(String name) {
                return true;
            }
        }, "/xpfly");
        assertEquals(Arrays.asList("§8> §cOnly players can use this command"), said);
    }

    @Test
    void speedMenuSetsTheClickedSpeed() throws Exception {
        start(null);
        Player alex = player("Alex", 0, "xpfly.speed");
        server.dispatch(alex, "/xpfly speed");
        Inventory menu = alex.getOpenInventory();
        assertEquals("§b§lChange your speed", menu.getTitle());
        // Bob's command runs while Alex's menu is open; the clicks below still act on Alex's menu.
        server.dispatch(player("Bob", 0), "/xpfly info");

        // Slot 0 holds no speed item: the click is cancelled and the menu stays open.
        InventoryClickEvent empty = server.callEvent(new InventoryClickEvent(alex, menu, 0));
        assertTrue(empty.isCancelled());
        assertEquals(menu, alex.getOpenInventory());
        // -999 is a click outside the window, and it is cancelled too.
        assertTrue(server.callEvent(new InventoryClickEvent(alex, menu, -999)).isCancelled());
        // Slot 15 picks speed 5, which is applied as 1.0, unlike the 0.5 that fly-speed 5 gives in
        // the config; the menu then closes.
        assertTrue(server.callEvent(new InventoryClickEvent(alex, menu, 15)).isCancelled());
        assertEquals(1.0f, alex.getFlySpeed());
        assertEquals("§bYou changed your flight speed to 5", last(alex));
        assertNull(alex.getOpenInventory());
    }

    @Test
    void quitGameModeChangeAndDeathEndFlight() throws Exception {
        start(null);
        Player alex = flier("Alex", 30);
        // The rejoined player object is not kept, so the checks below use the original alex
        // object.
        server.quit(alex);
        server.join("Alex");
        // Flight is still allowed four ticks after the rejoin and is gone on the fifth.
        server.tick(4);
        assertTrue(alex.getAllowFlight());
        server.tick(1);
        assertFalse(alex.getAllowFlight());
        assertFalse(alex.isFlying());

        Player bob = flier("Bob", 30);
        Player dan = flier("Dan", 30);
        // The game mode change takes Bob out of the drain: his level stays at 30 while Dan, still
        // flying, falls to 24 over the same 100 ticks.
        server.callEvent(new PlayerGameModeChangeEvent(bob));
        server.tick(100);
        assertEquals(30, bob.getLevel());
        assertEquals(24, dan.getLevel());

        // DisableOnDeath is prepended at the top level of the existing config, and only the reload
        // picks it up.
        writeConfig("DisableOnDeath: true\n" + readConfig());
        Player admin = player("Admin", 0, "xpfly.admin");
        server.dispatch(admin, "/xpfly reload");
        Player carl = flier("Carl", 30);
        server.callEvent(new PlayerDeathEvent(carl));
        assertFalse(carl.getAllowFlight());
        assertEquals("§cYour flight was disabled because you died!", last(carl));
        // /xpfly after the death starts a new flight that drains again: one sprinting tick takes
        // Carl from 30 to 29.
        server.dispatch(carl, "/xpfly");
        carl.setFlying(true);
        carl.setSprinting(true);
        server.tick(1);
        assertEquals(29, carl.getLevel());
    }

    @Test
    void fallDamageIsCancelledForFliersAndTheFirstFallAfterFlight() throws Exception {
        start(null);
        Player alex = flier("Alex", 30);
        Player bob = player("Bob", 30);
        // Fall damage is cancelled for a flier but not for a player who never used /xpfly.
        assertTrue(server.callEvent(new EntityDamageEvent(alex, DamageCause.FALL)).isCancelled());
        assertFalse(server.callEvent(new EntityDamageEvent(bob, DamageCause.FALL)).isCancelled());
        // After flight is turned off with /xpfly, only the first fall is cancelled and the second
        // goes through.
        server.dispatch(alex, "/xpfly");
        assertTrue(server.callEvent(new EntityDamageEvent(alex, DamageCause.FALL)).isCancelled());
        assertFalse(server.callEvent(new EntityDamageEvent(alex, DamageCause.FALL)).isCancelled());
    }
}
