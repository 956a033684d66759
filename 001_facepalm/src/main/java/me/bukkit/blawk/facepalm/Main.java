/*
 * Starts the plugin: it seeds the config with a cooldown of 10, gives the facepalm and fp commands
 * each their own FacePalm executor, registers both Perm nodes and itself as listener, and removes
 * those nodes on disable.
 */
package me.bukkit.blawk.facepalm;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	public static final List<String> hasQuit = new ArrayList<String>();

	public void onEnable() {
		loadConfiguration();
		PluginManager pm = getServer().getPluginManager();
		getCommand("facepalm").setExecutor(new FacePalm(this));
		getCommand("fp").setExecutor(new FacePalm(this));
		pm.addPermission(new Perm().admin);
		pm.addPermission(new Perm().user);
		pm.registerEvents(this, this);
	}

	public void onDisable() {
		PluginManager pm = getServer().getPluginManager();
		pm.removePermission(new Perm().admin);
		pm.removePermission(new Perm().user);
	}
	
	public void loadConfiguration() {
		String path = "cooldown";
		getConfig().addDefault(path, 10);
		// Copying defaults lets saveConfig write the cooldown key into the file when it is
		// missing.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
}
