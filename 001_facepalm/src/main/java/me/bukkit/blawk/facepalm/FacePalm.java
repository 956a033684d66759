package me.bukkit.blawk.facepalm;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FacePalm implements CommandExecutor {

	public Main plugin;
	public int cooldown;
	public static boolean isThereCooldown;
	public static int timeLeft;
	public static int reInforce = 0;
	public static int checker = 0;

	public FacePalm(Main instance) {
		plugin = instance;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		// Only a player can facepalm, so any other sender, such as the console, is told so.
		if (!(sender instanceof Player)) {
			sender.sendMessage("§8> §cOnly players can use this command");
			return true;
		}
		Player p = (Player) sender;
		cooldown = 20;
		checker = 0;
		// && binds tighter than ||, so holders of facepalm.admin pass for any label, while
		// facepalm.use needs the label "facepalm".
		if (commandLabel.equalsIgnoreCase("facepalm") && p.hasPermission(new Perm().user) || 
				p.hasPermission(new Perm().admin)) {
			if (args.length == 1) {

				//Certain words are silently ignored
				if ("fuck".equals(args[0]) ||
						"damn".equals(args[0]) ||
						"faggot".equals(args[0]) ||
						"nigger".equals(args[0]) ||
						"ass".equals(args[0]) ||
						"shit".equals(args[0]) ||
						"whore".equals(args[0])) {

					return true;
				}

				// Runs on the first use. reInforce stays 1 afterwards, so the countdown task is
				// scheduled at most once per server run and keeps ticking from then on.
				if (reInforce == 0 && checker == 0) {
					reInforce = 1;
					// The period is read before the assignment, so it is 20 ticks, one second per
					// step. cooldown then holds the task id.
					cooldown = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
						@Override
						public void run() {

							if (timeLeft > 0) {
								timeLeft--;
							} else if (reInforce == 1 && timeLeft <= 0) {
								isThereCooldown = false;
							}
						}
					}, 0L, cooldown);

				}

				// isThereCooldown is static, so one player's use blocks everyone on both /facepalm
				// and /fp.
				if (isThereCooldown == false) {
					String receiver = args[0];
					
					if ("reload".equals(receiver) && p.hasPermission(new Perm().admin)) {
						plugin.reloadConfig();
						p.sendMessage("§8> §bFacePalm succesfully reloaded!");
						// A reload leaves the cooldown untouched.
						checker = 1;
					} else {
						Bukkit.broadcastMessage("§8> §b" + p.getName() + " §7facepalmed to §b" + receiver);
						isThereCooldown = true;
						// Seconds to wait, for example config 10 gives a wait of 10 seconds.
						timeLeft = plugin.getConfig().getInt("cooldown");
					}
				} else {
					p.sendMessage("§8> §cPlease wait §7" + timeLeft + " §cseconds before using this again!");
				}
			} else {
				p.sendMessage("§8> §c/facepalm <name>");
			}

			return true;
		} else {
			p.sendMessage("§8> §cYou don't have permission to do this");
			return false;
		}
	}
}
