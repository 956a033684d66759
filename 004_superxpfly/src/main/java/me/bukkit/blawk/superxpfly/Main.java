package me.bukkit.blawk.superxpfly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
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
	 * Names stay here across sessions until a later join removes them. The add calls never check
	 * for an existing name, so a name can appear twice, and the join drops every copy.
	 */
	public static final List<String> hasQuit = new ArrayList<String>(); //list of people who quit while flying

	@Override
	public void onEnable() {
		//add permissions and register plugin

		this.loadConfiguration();

		PluginManager pm = this.getServer().getPluginManager();

		//setup executors
		this.getCommand("xpfly").setExecutor(new CmdEfly(this));

		// A new Perm instance is built for each call. All three are removed again when the plugin
		// is disabled.
		pm.addPermission(new Perm().admin);
		pm.addPermission(new Perm().user);
		pm.addPermission(new Perm().speed);

		pm.registerEvents(this, this);

	}

	@Override
	public void onDisable() {
		PluginManager pm = this.getServer().getPluginManager();
		//wipe permissions

		pm.removePermission(new Perm().admin);
		pm.removePermission(new Perm().user);
		pm.removePermission(new Perm().speed);
	}

	@EventHandler
	public void onQuit (PlayerQuitEvent e) {
		Player p = e.getPlayer();
		if (CmdEfly.isFly.contains(p.getName())) { //if the player quitting is in the isfly list
			// The name moves from isFly to hasQuit so that the next join turns flight off.
			hasQuit.add(p.getName()); //add them to the hasquit list
			CmdEfly.isFly.remove(p.getName()); //then remove them from the isfly list
		}
	}

	@EventHandler
	public void onJoin (PlayerJoinEvent e) {
		final Player p = e.getPlayer();
		if (hasQuit.contains(p.getName())) { //if the player was in the has quit list

			//delay the action by 0.25 seconds
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run() {
					p.setFlying(false); //set them to not fly
					p.setAllowFlight(false); //set them to not allow flight
				}
			}, 5L); //after 5 ticks

			// A player who logs in while standing in air keeps their entry, so flight is removed
			// again on each later join until they log in on a solid block.
			if (p.getLocation().getBlock().getType() != Material.AIR) { //if the location the player logged in at is not air 
				hasQuit.removeAll(Collections.singleton(p.getName())); //remove them from the has quit list
			}
		}
	}

	//SPEED MENU THINGS!!!!!

	@EventHandler
	public void onInventoryClick (InventoryClickEvent event) { 
		Inventory inventory = event.getInventory();

		// The titles are compared as text, since every /xpfly builds speedInventoryTitle anew.
		if (inventory.getTitle().equals(CmdEfly.speedInventoryTitle)) { //if the player is inside the menu

			float flyspeed = 1; //set up speed for changing
			// This starts at 1 / 10 = 0.1f, the same value the GLASS option sets as the reset
			// speed.
			flyspeed /= 10;
			final Player p = (Player) event.getWhoClicked();
			final ItemStack clicked = event.getCurrentItem();

			// Every click in the menu is cancelled, so its items stay in it. getCurrentItem gives
			// null when the click lands outside any slot, so that click ends before any getType call.
			event.setCancelled(true);
			if (clicked == null) { //clicked outside of any slot
				event.setCancelled(true);
				return;
			}

			if (clicked.getType() == Material.LEATHER_BOOTS) { //if the player clicks leather boots

				p.closeInventory(); //close inventory

				flyspeed = 1; //set speed of flight to 1
				flyspeed /= 10; //divide by 10
				p.setFlySpeed(flyspeed); //set the flight speed
				p.sendMessage("§bYou changed your flight speed to 1"); //send message to player
			}

			else if (clicked.getType() == Material.IRON_BOOTS) {

				//repeat the same for every material

				p.closeInventory();

				// 3 / 10 = 0.3f is the speed stored, even though the message tells the player 2.
				flyspeed = 3;
				flyspeed /= 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou changed your flight speed to 2");
			}

			else if (clicked.getType() == Material.CHAINMAIL_BOOTS) {

				p.closeInventory();

				flyspeed = 5;
				flyspeed /= 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou changed your flight speed to 3");
			}

			else if (clicked.getType() == Material.GOLD_BOOTS) {

				p.closeInventory();

				flyspeed = 7;
				flyspeed /= 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou changed your flight speed to 4");
			}

			else if (clicked.getType() == Material.GLASS) {

				p.closeInventory();

				//this resets the player's flight speed to 0.1f
				flyspeed = 1;
				flyspeed /= 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou reset your flight speed");
			}

			else if (clicked.getType() == Material.DIAMOND_BOOTS) {

				p.closeInventory();

				// 10 / 10 = 1.0f, the top of the range that setFlySpeed accepts, from -1 to 1.
				flyspeed = 10; 
				flyspeed /= 10;
				p.setFlySpeed(flyspeed);
				p.sendMessage("§bYou changed your flight speed to 5");
			}

			else {

				event.setCancelled(true); //cancel any item removals on any item that is not a flight boot

			}
		}
	}

	@EventHandler
	public void onGameModeChange (PlayerGameModeChangeEvent e) {
		Player p = e.getPlayer();
		// The check reads the player's mode at the time the event fires, so it only runs when the
		// player is leaving a non-creative mode while flight is active.
		if (!p.getGameMode().equals(GameMode.CREATIVE) && CmdEfly.isFly.contains(p.getName())) { //if they are changing GM in fly list
			// CmdEfly keeps the task ids per player, so only this player's tasks are cancelled.
			for (int task : CmdEfly.timers.get(p.getName())) { //cancel everything
				Bukkit.getScheduler().cancelTask(task);
			}
			// Adding the name to hasQuit means flight is also cleared on the player's next join.
			hasQuit.add(p.getName()); //add them to the has quit list
			CmdEfly.isFly.remove(p.getName()); //remove them from fly
		}
	}

	@EventHandler
	public void onDeath (PlayerDeathEvent e) {
		Player p = e.getEntity();

		if (p instanceof Player ) {
			if (this.getConfig().getBoolean("DisableOnDeath")) {

				if (CmdEfly.isFly.contains(p.getName())) {
					p.setFlying(false); //remove the ability to fly
					p.setAllowFlight(false); //not allow flight
					for (int task : CmdEfly.timers.get(p.getName())) { //cancel every timer
						Bukkit.getScheduler().cancelTask(task);
					}
					p.sendMessage(ChatColor.RED + "Your flight was disabled because you died!"); //send message to player
					CmdEfly.isFly.remove(p.getName()); //remove player from set
				}
			}

			else if(!this.getConfig().getBoolean("DisableOnDeath")) { //if disabling on death is off in config
				return;
			}
		}

		else if (!(p instanceof Player)) { //if the entity is not of type player
			return;
		}
		
		

	}
	
	//PvP disable
	@EventHandler
	public void onDamage (EntityDamageByEntityEvent e) {
		if (this.getConfig().getBoolean("settings.disable-on-damage")) {
			Entity ent = e.getEntity();
			// Flight is only affected when both sides are players, so hits from mobs or arrows
			// leave flight on.
			if (!(ent instanceof Player)) 
				return;
			Player p = (Player) ent;

			Entity ent2 = e.getDamager();
			if (!(ent2 instanceof Player)) 
				return;
			Player p2 = (Player) ent2;

			// The victim and the damager are checked on their own, so both can lose flight from
			// the same hit.
			if (CmdEfly.isFly.contains(p.getName())) {
				p.setFlying(false); 
				p.setAllowFlight(false);
				if (CmdEfly.useTitles) {
					p.sendTitle(CmdEfly.titleTitle, CmdEfly.titleDisabled);
				}
				CmdEfly.isFly.remove(p.getName()); //remove player from set
				for (int task : CmdEfly.timers.get(p.getName())) {
					Bukkit.getScheduler().cancelTask(task);
				}
				if (CmdEfly.useMessages) {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.disable-combat-message")));
				}
			}
			if (CmdEfly.isFly.contains(p2.getName())) {
				p2.setFlying(false); 
				p2.setAllowFlight(false);
				if (CmdEfly.useTitles) {
					p2.sendTitle(CmdEfly.titleTitle, CmdEfly.titleDisabled);
				}
				CmdEfly.isFly.remove(p2.getName()); //remove player from set
				for (int task : CmdEfly.timers.get(p2.getName())) {
					Bukkit.getScheduler().cancelTask(task);
				}
				if (CmdEfly.useMessages) {
					p2.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.disable-combat-message")));
				}
			}
		}
	}

	
	
	public void loadConfiguration() {

		//get config location
		String loseXpRatePath = "settings.lose-xp-rate";
		// Each addDefault only gives a fallback value. The value in the file wins once
		// copyDefaults has written the key.
		this.getConfig().addDefault(loseXpRatePath, 1000);

		String flySpeedPath = "settings.fly-speed";
		this.getConfig().addDefault(flySpeedPath, 1);
		
		String levelToWarnPath = "settings.level-to-warn";
		this.getConfig().addDefault(levelToWarnPath, 10);
		
		String disableOnTouchdownPath = "settings.disable-on-touchdown";
		this.getConfig().addDefault(disableOnTouchdownPath, false);
		
		String loseXpGroundPath = "settings.lose-xp-ground";
		this.getConfig().addDefault(loseXpGroundPath, false);
		
		String useMessagesPath = "settings.use-messages";
		this.getConfig().addDefault(useMessagesPath, true);
		
		String useTitlesPath = "settings.use-titles";
		this.getConfig().addDefault(useTitlesPath, true);

		String loseMoreWhileSprintingPath = "settings.lose-more-while-sprinting";
		this.getConfig().addDefault(loseMoreWhileSprintingPath, true);

		String disableOnDamagePath = "settings.disable-on-damage";
		this.getConfig().addDefault(disableOnDamagePath, true);

		//enable message location and default
		String enableMessagePath = "messages.enable-message";
		this.getConfig().addDefault(enableMessagePath, "&bYour flight is now enabled");

		//disable message
		String disableMessagePath = "messages.disable-message";
		this.getConfig().addDefault(disableMessagePath, "&bYour flight is now disabled");

		//not on the ground message (if you're on the ground)
		String disableOnGroundPath = "messages.disable-on-ground";
		this.getConfig().addDefault(disableOnGroundPath, "&cYou are on the ground!");

		//out of xp message
		String outOfXpPath = "messages.out-of-xp";
		this.getConfig().addDefault(outOfXpPath, "&cYou ran out of experience!");
		
		//combat message
		String disableCombatMessagePath = "messages.disable-combat-message";
		this.getConfig().addDefault(disableCombatMessagePath, "&cYou are in combat, flight disabled!");

		String almostOutOfXpPath = "messages.almost-out-of-xp";
		this.getConfig().addDefault(almostOutOfXpPath, "&cYou will run out of XP soon!");

		String notEnoughXpPath = "messages.not-enough-xp";
		this.getConfig().addDefault(notEnoughXpPath, "&bYou don't have enough XP to fly!");

		String canFlyAlreadyPath = "messages.can-fly-already";
		this.getConfig().addDefault(canFlyAlreadyPath, "&cYou already have the ability to fly!");
		
		String titlePath = "titles.title";
		this.getConfig().addDefault(titlePath, "&7XP Fly");
		
		String enabledTitlePath = "titles.enabled";
		this.getConfig().addDefault(enabledTitlePath, "&bEnabled");
		
		String disabledTitlePath = "titles.disabled";
		this.getConfig().addDefault(disabledTitlePath, "&bDisabled");
		
		String premium = "other-features.enabled";
		String premium1 = "other-features.settings.max-fly-height";
		String premium2 = "other-features.settings.fly-too-high";
		String premium3 = "other-features.settings.speed-inventory-title";
		String premium4 = "other-features.settings.fly-particles";
		
		this.getConfig().addDefault(premium, true);
		this.getConfig().addDefault(premium1, 256);
		this.getConfig().addDefault(premium2, "&aYou cannot use xpfly higher than %maxheight% blocks!");
		this.getConfig().addDefault(premium3, "&b&lChange your speed");
		this.getConfig().addDefault(premium4, true);

		List<String> list = new ArrayList<String>();
		list.add("exampleworld");
		list.add("anotherexampleworld");
		// Like the other defaults, these two entries are written only when the file has no list.
		this.getConfig().addDefault("other-features.settings.blocked-worlds", list);

		// After copyDefaults(true), the second save writes every default that is missing from the
		// file.
		saveConfig();

		getConfig().options().copyDefaults(true);
		saveConfig();

	}

}
