// Stand-in for the server's console: starts the server on the plugin jars given and reads typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.Inventory;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        Server server = new Server(new File("."));
        for (String jar : args) {
            try {
                server.load(new File(jar));
            } catch (Exception e) {
                System.out.println("Could not load " + jar + ": " + e);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(server, line.trim().split(" +"));
            } catch (RuntimeException e) {
                System.out.println("Can't read \"" + line + "\": " + e);
            }
        }
        server.stop();
    }

    private static void run(Server server, String[] w) {
        if (w[0].isEmpty() || w[0].startsWith("#")) {
            return;
        }
        if (w.length > 1 && w[1].startsWith("/")) {
            String command = String.join(" ", Arrays.copyOfRange(w, 1, w.length));
            server.dispatch(w[0].equals("console") ? server.console : player(server, w[0]), command);
            return;
        }
        switch (w[0]) {
            case "join":
                server.join(w[1]);
                break;
            case "quit":
                server.quit(player(server, w[1]));
                break;
            case "perm":
                for (String node : Arrays.copyOfRange(w, 2, w.length)) {
                    player(server, w[1]).grant(node);
                }
                break;
            case "set":
                set(player(server, w[1]), w[2], w[3]);
                break;
            case "gamemode":
                GameMode mode = GameMode.valueOf(w[2].toUpperCase());
                if (!report(server.callEvent(new PlayerGameModeChangeEvent(player(server, w[1]))))) {
                    player(server, w[1]).setGameMode(mode);
                }
                break;
            case "fall":
                report(server.callEvent(new EntityDamageEvent(player(server, w[1]), EntityDamageEvent.DamageCause.FALL)));
                break;
            case "hit":
                report(server.callEvent(new EntityDamageByEntityEvent(player(server, w[1]), player(server, w[2]))));
                break;
            case "die":
                report(server.callEvent(new PlayerDeathEvent(player(server, w[1]))));
                break;
            case "click":
                Player clicker = player(server, w[1]);
                if (clicker.getOpenInventory() == null) {
                    throw new IllegalStateException(w[1] + " has no inventory open");
                }
                report(server.callEvent(new InventoryClickEvent(clicker, clicker.getOpenInventory(), Integer.parseInt(w[2]))));
                break;
            case "tick":
                server.tick(Integer.parseInt(w[1]));
                break;
            case "show":
                show(player(server, w[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown line");
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static boolean report(Event event) {
        System.out.println(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled"));
        return event.isCancelled();
    }

    private static void set(Player player, String key, String value) {
        switch (key) {
            case "level":
                player.setLevel(Integer.parseInt(value));
                break;
            case "exp":
                player.setExp(Float.parseFloat(value));
                break;
            case "flying":
                player.setFlying(Boolean.parseBoolean(value));
                break;
            case "ground":
                player.setOnGround(Boolean.parseBoolean(value));
                break;
            case "sprinting":
                player.setSprinting(Boolean.parseBoolean(value));
                break;
            case "y":
                player.getLocation().setY(Double.parseDouble(value));
                break;
            case "block":
                player.getLocation().getBlock().setType(Material.valueOf(value));
                break;
            default:
                throw new IllegalArgumentException("unknown key " + key);
        }
    }

    private static void show(Player player) {
        System.out.println(player.getName() + ": level " + player.getLevel() + ", exp " + player.getExp() + ", "
                + player.getGameMode() + ", allow-flight " + player.getAllowFlight() + ", flying " + player.isFlying()
                + ", fly speed " + player.getFlySpeed() + ", on-ground " + player.isOnGround() + ", y "
                + player.getLocation().getY() + ", effects " + player.getEffects());
        list("  inventory", player.getInventory());
        if (player.getOpenInventory() != null) {
            list("  open \"" + player.getOpenInventory().getTitle() + "\"", player.getOpenInventory());
        }
    }

    private static void list(String heading, Inventory inventory) {
        System.out.println(heading + ":");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                System.out.println("    " + slot + ": " + inventory.getItem(slot));
            }
        }
    }
}
