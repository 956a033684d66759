// Stand-in for the server: loads plugins, keeps players, dispatches typed commands, fires events and runs ticks.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Holds plugins and players as a class, where Bukkit's Server is an interface; getPlayer needs the
 * exact name of an online player, where Bukkit also matches a case-insensitive name prefix, and
 * broadcastMessage returns nothing rather than Bukkit's recipient count.
 */
public class Server {

    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public File getFolder() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public JavaPlugin load(File source) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(this, source);
        plugins.add(plugin);
        plugin.onEnable();
        System.out.println("Enabled " + plugin.getDescription().getName() + " " + plugin.getDescription().getVersion());
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
    }

    public Player join(String name) {
        Player player = players.get(name);
        if (player == null) {
            player = new Player(name);
            players.put(name, player);
        }
        player.setOnline(true);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    public void broadcastMessage(String message) {
        System.out.println("[broadcast] " + message);
        for (Player player : players.values()) {
            if (player.isOnline()) {
                player.getMessages().add(message);
            }
        }
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().substring(1).split(" +");
        String label = words[0];
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null && command.getExecutor() != null) {
                try {
                    if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
                        sender.sendMessage(command.getUsage() == null ? "/" + label : command.getUsage());
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    sender.sendMessage("An internal error occurred while attempting to perform this command");
                }
                return;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    public <T extends Event> T callEvent(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    public void tick(int count) {
        scheduler.tick(count);
    }
}
