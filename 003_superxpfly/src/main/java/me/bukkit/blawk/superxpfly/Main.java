/*
 * Keeps flight state consistent for the /xpfly command, which CmdEfly handles, by reacting to
 * quits, joins, speed-menu clicks, fall damage, game mode changes and deaths. It shares three
 * structures with CmdEfly: isFly holds the names of flying players, timers holds each player's
 * scheduled task ids, and hasQuit holds the names whose flight was cut off. Quitting, or changing
 * game mode from anything but creative, moves a name from isFly to hasQuit. On the next fall
 * damage for that name, the damage is cancelled once. Config defaults are written in onEnable
 * before the command and listeners are registered.
 */
package me.bukkit.blawk.superxpfly;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Names of players whose flight ended by quitting or by a game mode change. A name leaves this
	 * list on join only when the player's feet block is not air, or else on the first fall damage
	 * it cancels.
	 */
	public static final List<String> hasQuit = new ArrayList<String>();


	@Override
	public void onEnable() {
		// Runs first, so the config file holds every default before any command or listener can
		// read it.
		loadConfiguration();

		final PluginManager pm = this.getServer().getPluginManager();
		this.getCommand("xpfly").setExecutor(new CmdEfly(this));
		// Bukkit's addPermission throws if a node is already defined, so onDisable removes the
		// same three nodes by name to allow a later re-enable.
		pm.addPermission(new Perm().admin);
		pm.addPermission(new Perm().user);
		pm.addPermission(new Perm().speed);
		pm.registerEvents(this, this);
	}

	@Override
	public void onDisable() {
		final PluginManager pm = this.getServer().getPluginManager();
		pm.removePermission(new Perm().admin);
		pm.removePermission(new Perm().user);
		pm.removePermission(new Perm().speed);

	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		final Player p = e.getPlayer();
		if (CmdEfly.isFly.contains(p.getName())) {
			// Kept by name rather than by Player object, so the marker still matches after the
			// player rejoins.
			hasQuit.add(p.getName());
			CmdEfly.isFly.remove(p.getName());
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		final Player p = e.getPlayer();
		if (hasQuit.contains(p.getName())) {
			// Runs as a sync task 5 ticks after the join. It turns off flying before it withdraws
			// allow-flight.
			Bukkit.getServer().getScheduler()
					.scheduleSyncDelayedTask(this, new Runnable() {
						@Override
						public void run() {
							p.setFlying(false);

							p.setAllowFlight(false);
						}
					} , 5L);
			// If the feet block is air, for example when the player logged out in mid-air, the
			// name stays in the list, so onPlayerDamage cancels the fall damage of the landing.
			if (p.getLocation().getBlock().getType() != Material.AIR) {
				hasQuit.remove(p.getName());
			}

		}
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		final Inventory inventory = event.getInventory();
		// The titles are compared as text, since every /xpfly builds speedInventoryTitle anew.
		if (inventory.getTitle().equals(CmdEfly.speedInventoryTitle)) {

			// Each speed is n/10 as a float, inside Bukkit's fly-speed range of -1 to 1. For
			// example, 3 / 10 gives 0.3.
			float flyspeed = 1;

			flyspeed = flyspeed / 10;  // Set default
			final Player p = (Player) event.getWhoClicked(); // convert WHOEVER clicked into player
			final ItemStack clicked = event.getCurrentItem();
			// Every click in the menu is cancelled, so its items stay in it, and a click outside
			// any slot, with no item, ends here.
			event.setCancelled(true);
			if (clicked == null) {
				return;
			}

			// Boots map to speeds as follows: leather 0.1, iron 0.3, chainmail 0.5, gold 0.7 and
			// diamond 1.0, shown to the player as 1 to 5. Glass resets to 0.1, the same as
			// leather.
			if (clicked.getType() == Material.LEATHER_BOOTS) {
				p.closeInventory();
				flyspeed = 1;
				flyspeed = flyspeed / 10;
				p.setFlySpeed(flyspeed);			// Set flight speed
				p.sendMessage("§bYou changed your flight speed to 1");
			} else if (clicked.getType() == Material.IRON_BOOTS) {
				p.closeInventory();
				flyspeed = 3;
				flyspeed = flyspeed / 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou changed your flight speed to 2");
			} else if (clicked.getType() == Material.CHAINMAIL_BOOTS) {
				p.closeInventory();
				flyspeed = 5;
				flyspeed = flyspeed / 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou changed your flight speed to 3");
			} else if (clicked.getType() == Material.GOLD_BOOTS) {
				p.closeInventory();
				flyspeed = 7;
				flyspeed = flyspeed / 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou changed your flight speed to 4");
			} else if (clicked.getType() == Material.GLASS) {
				p.closeInventory();
				flyspeed = 1;
				flyspeed = flyspeed / 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou reset your flight speed");
			} else if (clicked.getType() == Material.DIAMOND_BOOTS) {
				p.closeInventory();
				flyspeed = 10;
				flyspeed = flyspeed / 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou changed your flight speed to 5");
			} else
				event.setCancelled(true);
		}
	}

	@EventHandler
	public void onPlayerDamage(EntityDamageEvent e) {
		final Entity en = e.getEntity();
		if (en instanceof Player) {
			final Player p = (Player) en;
			if (e.getCause().equals(EntityDamageEvent.DamageCause.FALL)) {
				if (CmdEfly.isFly.contains(p.getName())
						|| hasQuit.contains(p.getName())) {
					// Removing the name makes the hasQuit protection last for one fall. A name
					// still in isFly keeps its protection for every fall.
					e.setCancelled(true);
					hasQuit.remove(p.getName());
				}
			}
		}
	}

	@EventHandler
	public void onGameModeChange(PlayerGameModeChangeEvent e) {
		final Player p = e.getPlayer();
		// The event fires before the change, so getGameMode is the old mode. Only changes away
		// from survival, adventure or spectator stop the tasks.
		if (!p.getGameMode().equals(GameMode.CREATIVE)) {
			if (CmdEfly.isFly.contains(p.getName())) {
				// Stops every flight task of this player, as CmdEfly keeps them per player.
				for (int task : CmdEfly.timers.get(p.getName())) {
					Bukkit.getScheduler().cancelTask(task);
				}
				// Allow-flight is not withdrawn here. Moving the name to hasQuit still shields the
				// player from the next fall.
				hasQuit.add(p.getName());
				CmdEfly.isFly.remove(p.getName());
			}
		}
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		final Player p = e.getEntity();
		if (p instanceof Player) {
			// loadConfiguration does not add a default for this key. If the file lacks it,
			// getBoolean gives false and death leaves flight running.
			if (getConfig().getBoolean("DisableOnDeath")) {
				if (CmdEfly.isFly.contains(p.getName())) {
					p.setFlying(false);
					p.setAllowFlight(false);
					for (int task : CmdEfly.timers.get(p.getName())) {
						Bukkit.getScheduler().cancelTask(task);
					}
					p.sendMessage(ChatColor.RED + "Your flight was disabled because you died!");
					CmdEfly.isFly.remove(p.getName());
				}
			} else if (!getConfig().getBoolean("DisableOnDeath"))
				return;
		} else if (!(p instanceof Player))
			return;
	}

	public void loadConfiguration() {

		final String loseXpRateKey = "settings.lose-xp-rate";
		getConfig().addDefault(loseXpRateKey, 1000);

		final String flySpeedKey = "settings.fly-speed";
		getConfig().addDefault(flySpeedKey, 1);

		final String levelToWarnKey = "settings.level-to-warn";
		getConfig().addDefault(levelToWarnKey, 10);

		final String disableOnTouchdownKey = "settings.disable-on-touchdown";
		getConfig().addDefault(disableOnTouchdownKey, false);

		final String loseXpGroundKey = "settings.lose-xp-ground";
		getConfig().addDefault(loseXpGroundKey, false);

		final String useMessagesKey = "settings.use-messages";
		getConfig().addDefault(useMessagesKey, true);

		final String useTitlesKey = "settings.use-titles";
		getConfig().addDefault(useTitlesKey, true);

		final String loseMoreWhileSprintingKey = "settings.lose-more-while-sprinting";
		getConfig().addDefault(loseMoreWhileSprintingKey, true);

		final String enableMessageKey = "messages.enable-message";
		getConfig().addDefault(enableMessageKey, "&bYour flight is now enabled");

		final String disableMessageKey = "messages.disable-message";
		getConfig().addDefault(disableMessageKey, "&bYour flight is now disabled");

		final String disableOnGroundKey = "messages.disable-on-ground";
		getConfig().addDefault(disableOnGroundKey, "&cYou are on the ground!");

		final String outOfXpKey = "messages.out-of-xp";
		getConfig().addDefault(outOfXpKey, "&cYou ran out of experience!");

		final String almostOutOfXpKey = "messages.almost-out-of-xp";
		getConfig().addDefault(almostOutOfXpKey, "&cYou will run out of XP soon!");

		final String notEnoughXpKey = "messages.not-enough-xp";
		getConfig().addDefault(notEnoughXpKey, "&bYou don't have enough XP to fly!");

		final String canFlyAlreadyKey = "messages.can-fly-already";
		getConfig().addDefault(canFlyAlreadyKey, "&cYou already have the ability to fly!");

		final String titleKey = "titles.title";
		getConfig().addDefault(titleKey, "&7XP Fly");

		final String enabledTitleKey = "titles.enabled";
		getConfig().addDefault(enabledTitleKey, "&bEnabled");

		final String disabledTitleKey = "titles.disabled";
		getConfig().addDefault(disabledTitleKey, "&bDisabled");

		final String premium = "other-features.enabled";
		final String premium1 = "other-features.settings.max-fly-height";
		final String premium2 = "other-features.settings.fly-too-high";
		final String premium3 = "other-features.settings.speed-inventory-title";
		final String premium4 = "other-features.settings.fly-particles";

		getConfig().addDefault(premium, true);
		getConfig().addDefault(premium1, 256);
		getConfig().addDefault(premium2, "&aYou cannot use xpfly higher than %maxheight% blocks!");
		getConfig().addDefault(premium3, "&b&lChange your speed");
		getConfig().addDefault(premium4, true);



		// copyDefaults is set only after the first save, so the second save is the one that writes
		// missing default keys into the file. Values already in the file are kept.
		saveConfig();

		getConfig().options().copyDefaults(true);

		saveConfig();
	}
}
