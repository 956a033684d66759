/*
 * Tests for the FacePalm plugin. Each test loads the built classes into a Server rooted in a fresh
 * temporary directory, then drives it with commands, ticks and joined players. start must run
 * before player, because player joins through the server that start creates. The tests cover the
 * config file written on enable, the broadcasts from /facepalm and /fp, the cooldown counted in
 * ticks, reload, and each refusal message.
 */
package me.bukkit.blawk.facepalm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FacePalmTest {

    /**
     * Broadcast prefix as seen with Alex as the sender; each use appends the target's name.
     */
    private static final String BROADCAST = "§8> §bAlex §7facepalmed to §b";

    @TempDir
    File dir;
    private Server server;

    /**
     * Replaces the server field, so every helper acts on the server from the latest call.
     */
    private JavaPlugin start() throws Exception {
        server = new Server(dir);
        return server.load(new File("target/classes"));
    }

    private File config() {
        return new File(dir, "plugins/FacePalm/config.yml");
    }

    private void writeConfig(String text) throws Exception {
        config().getParentFile().mkdirs();
        Files.write(config().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private Player player(String name, String... nodes) {
        Player player = server.join(name);
        for (String node : nodes) {
            player.grant(node);
        }
        return player;
    }

    @Test
    void enableWritesDefaultRegistersCommandsAndPermissions() throws Exception {
        JavaPlugin plugin = start();
        // With no config on disk, enable writes one that holds only the default cooldown of 10.
        assertEquals("cooldown: 10", new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8).trim());
        assertNotNull(plugin.getCommand("facepalm").getExecutor());
        assertNotNull(plugin.getCommand("fp").getExecutor());
        assertNotNull(server.getPluginManager().getPermission("facepalm.use"));
        assertNotNull(server.getPluginManager().getPermission("facepalm.admin"));
        // Stopping the server removes both permissions the plugin registered.
        server.stop();
        assertNull(server.getPluginManager().getPermission("facepalm.use"));
        assertNull(server.getPluginManager().getPermission("facepalm.admin"));

        // A config written before the second start is kept as it is and not replaced by the
        // default.
        writeConfig("cooldown: 3\n");
        start();
        assertEquals("cooldown: 3", new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    void facepalmIsBroadcastAndAdminMayUseFp() throws Exception {
        start();
        Player alex = player("Alex", "facepalm.use");
        Player bob = player("Bob");
        server.dispatch(alex, "/facepalm Bob");
        // Bob holds no permission yet still receives the broadcast, and it is his only message.
        assertEquals(Arrays.asList(BROADCAST + "Bob"), bob.getMessages());

        // 200 ticks is the full default cooldown of 10 seconds, so any wait left from Alex's use
        // is over before Carl's /fp.
        server.tick(200);
        Player admin = player("Carl", "facepalm.admin");
        server.dispatch(admin, "/fp Bob");
        // Index 1, since Bob's first message is Alex's broadcast.
        assertEquals("§8> §bCarl §7facepalmed to §bBob", bob.getMessages().get(1));
    }

    @Test
    void cooldownCountsDownFromTheFirstUse() throws Exception {
        start();
        Player alex = player("Alex", "facepalm.use");
        server.dispatch(alex, "/facepalm Bob");
        server.dispatch(alex, "/facepalm Carl");
        // A second use right after the first is refused with the full 10 seconds left.
        assertEquals("§8> §cPlease wait §710 §cseconds before using this again!", alex.getMessages().get(1));

        // After 199 of the 200 ticks the wait shown is already 0, yet the use is still refused;
        // one more tick lets it through.
        server.tick(199);
        server.dispatch(alex, "/facepalm Carl");
        assertEquals("§8> §cPlease wait §70 §cseconds before using this again!", alex.getMessages().get(2));
        server.tick(1);
        server.dispatch(alex, "/facepalm Carl");
        assertEquals(BROADCAST + "Carl", alex.getMessages().get(3));

        // Alex's own cooldown ended 220 ticks ago, but right after Dana's /fp Alex is told to wait
        // the full 10 seconds; index 4 holds Dana's broadcast and index 5 holds the refusal.
        server.tick(220);
        server.dispatch(player("Dana", "facepalm.admin"), "/fp Bob");
        server.dispatch(alex, "/facepalm Carl");
        assertEquals("§8> §cPlease wait §710 §cseconds before using this again!", alex.getMessages().get(5));
        // 40 ticks later the wait shown drops from 10 to 8.
        server.tick(40);
        server.dispatch(alex, "/facepalm Carl");
        assertEquals("§8> §cPlease wait §78 §cseconds before using this again!", alex.getMessages().get(6));
    }

    @Test
    void reloadTakesTheNewCooldown() throws Exception {
        start();
        Player alex = player("Alex", "facepalm.use", "facepalm.admin");
        // The config is rewritten before the reload, so only the reload can pick up the 2-second
        // cooldown.
        writeConfig("cooldown: 2\n");
        server.dispatch(alex, "/facepalm reload");
        assertEquals("§8> §bFacePalm succesfully reloaded!", alex.getMessages().get(0));

        server.dispatch(alex, "/facepalm Bob");
        // 40 ticks match the new 2-second cooldown, so the second use goes through; index 1 holds
        // the broadcast to Bob.
        server.tick(40);
        server.dispatch(alex, "/facepalm Carl");
        assertEquals(BROADCAST + "Carl", alex.getMessages().get(2));
    }

    @Test
    void refusals() throws Exception {
        start();
        Player user = player("Alex", "facepalm.use");
        Player nobody = player("Bob");
        server.dispatch(nobody, "/facepalm Alex");
        // Holding only facepalm.use is not enough for /fp.
        server.dispatch(user, "/fp Bob");
        assertEquals("§8> §cYou don't have permission to do this", nobody.getMessages().get(0));
        assertEquals("§8> §cYou don't have permission to do this", user.getMessages().get(0));

        server.dispatch(user, "/facepalm");
        server.dispatch(user, "/facepalm Bob Carl");
        assertEquals("§8> §c/facepalm <name>", user.getMessages().get(2));
        assertEquals("§8> §c/facepalm <name>", user.getMessages().get(3));

        // Indices 0 to 3 were already checked and the user's total stays at four, so this call
        // sends the user nothing.
        server.dispatch(user, "/facepalm damn");
        assertEquals(4, user.getMessages().size());
        assertEquals(2, nobody.getMessages().size());

        final List<String> said = new ArrayList<String>();
        // This sender grants every permission but is not a Player, so it gets only the
        // players-only message.
        server.dispatch(new CommandSender() {
            public void sendMessage(String message) {
                said.add(message);
            }

            public boolean hasPermission(String name) {
                return true;
            }
        }, "/facepalm Bob");
        assertEquals(Arrays.asList("§8> §cOnly players can use this command"), said);
    }
}
