// Stand-in for the Bukkit API: a plugin's main class, loaded from its jar or classes folder with its own class loader.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

    public static JavaPlugin load(Server server, File source) throws Exception {
        // Child-first: classes in the source win over the parent, unlike Bukkit's parent-first
        // plugin loader.
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, JavaPlugin.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        URL yaml = loader.findResource("plugin.yml");
        if (yaml == null) {
            throw new IllegalArgumentException(source + " has no plugin.yml");
        }
        PluginDescriptionFile description;
        try (InputStream in = yaml.openStream()) {
            description = new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(in));
        }
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).newInstance();
        plugin.server = server;
        plugin.description = description;
        plugin.dataFolder = new File(server.getFolder(), "plugins/" + description.getName());
        for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
            Object usage = command.getValue() == null ? null : command.getValue().get("usage");
            plugin.commands.put(command.getKey().toLowerCase(), new PluginCommand(usage == null ? null : usage.toString()));
        }
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * Only the data folder's config.yml is read; the jar's default config.yml, which Bukkit merges
     * in as defaults, is not.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try {
            // An IOException becomes an IllegalStateException here, whereas Bukkit's config
            // loading logs the error and continues.
            config = FileConfiguration.load(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
