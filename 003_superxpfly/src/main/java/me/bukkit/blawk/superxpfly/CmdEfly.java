/*
 * Handles the xpfly command, which lets a player fly by spending experience, and also shows plugin
 * info, a settings summary, a help list, a flight-speed menu and a config reload. Every run first
 * re-reads the config into static fields, turning &-coded text into colored messages and working
 * out the fly speed and the drain periods in ticks. Taking off adds the player to isFly and
 * schedules four repeating tasks, whose ids go into timers under the player's name. Two of the
 * tasks drain levels or level progress, one handles particles, the height limit and touchdown, and
 * one watches touchdown and logout. Landing by command, running out of XP, passing the height
 * limit or touching down disables flight, removes the name from isFly and cancels that player's
 * tasks.
 */
package me.bukkit.blawk.superxpfly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Command executor whose settings and flight lists are static, so every instance and every player
 * shares them. The class-wide deprecation suppression covers the numeric item-id ItemStack
 * constructor and the two-argument sendTitle used below.
 */
@SuppressWarnings("deprecation")
public class CmdEfly implements CommandExecutor
{
    	
    /**
     * Plugin instance used to read and reload the config and to own the scheduled tasks.
     */
    public Main plugin;
    
    /**
     * Names of players whose XP flight is running. A name is added at take-off and removed by each
     * way a flight can end.
     */
    public static final List<String> isFly = new ArrayList<String>();
    public static final List<String> isBanned = new ArrayList<String>();
    
    public CmdEfly(final Main instance)
    {
        plugin = instance;
    }
    /**
     * The four timer fields hold the task ids from the most recent take-off by any player and are
     * overwritten on the next one. Per-player cancelling uses the ids stored in timers instead.
     */
    public static int timer;
    public static int timer2;
    public static int timer3;
    public static int timer4;
    // The task ids of each flier's own flight, by player name.
    public static final Map<String, int[]> timers = new HashMap<String, int[]>();
    
    /**
     * Level of whichever player's command or task ran most recently. The drain tasks reread it
     * from their own player before using it.
     */
    public static int XPLVL;
    /**
     * Set to 0 at the start of each command. Each flight copies it into its own array, and it is
     * also the period of the second touchdown task.
     */
    public static int groundCheck;
    /**
     * Period in ticks of the particle, height and touchdown task. It is set to 1 on every command.
     */
    public static int onGround;
    /**
     * 1 when the configured fly speed gives a value in (0, 1], and 0 otherwise. It gates take-off
     * and the reload and settings reports.
     */
    public static int enabled;
    
    public static int premium = 1;
    /**
     * Start value for each flight's height cut-off flag. It is reset to 0 on take-off and on
     * landing by command.
     */
    public static int stopTheSpam = 0;
    /**
     * Height limit compared against the player's Y each tick when premiumEnabled is on. It is also
     * substituted into the tooHigh message.
     */
    public static int maxFlyHeight;
    /**
     * Level at which the almost-out-of-XP message is sent while the player is airborne.
     */
    public static int warnLevel;
    
    /**
     * Title and inventory of the speed menu. Both are rebuilt on every command, so the menu opened
     * by /xpfly speed is always the latest one.
     */
    public static String speedInventoryTitle;
    public static Inventory speedInventory;
    
    /**
     * Messages ready to send, with & codes already turned into color codes from the matching raw
     * strings below.
     */
    public static String enableMessage;
    public static String disableMessage;
    public static String onGroundDisable;
    public static String outOfXp;
    public static String almostOutOfXp;
    public static String canFlyAlready;
    public static String notEnoughXp;
    public static String titleTitle;
    public static String titleEnabled;
    public static String titleDisabled;
    public static String tooHigh;
    
    
    /**
     * Raw config strings with & color codes, kept as read before translation.
     */
    public static String enableMessageColor;
    public static String disableMessageColor;
    public static String onGroundDisableColor;
    public static String outOfXpColor;
    public static String almostOutOfXpColor;
    public static String canFlyAlreadyColor;
    public static String notEnoughXpColor;
    public static String titleTitleColor;
    public static String titleEnabledColor;
    public static String titleDisabledColor;
    public static String tooHighColor;
    public static String speedInventoryTitleColor;
    
    /**
     * Switches read from the config on every command. The scheduled tasks read them live, so a
     * later command changes how running flights behave.
     */
    public static boolean touchDownDisable;
    public static boolean loseXpGround;
    public static boolean useMessages;
    public static boolean useTitles;
    public static boolean loseMoreWhileSprinting;
    public static boolean premiumEnabled;
    public static boolean usePoints;
    public static boolean useParticles;
    
    /**
     * Progress within the current level counted in tenths. It is shared by all drain tasks and
     * recomputed from the player's exp before each use.
     */
    public static float pointslvl;
    
    /**
     * Drain periods in ticks, worked out from lose-xp-rate on each command. Unlike the other
     * settings these are instance fields, but the tasks read them only when they are scheduled.
     */
    public int FlyTime;
    public int FlyTimeSprinting;
    
    
    /**
     * Runs for every command routed to this executor. It always returns true except at the final
     * line, so the usage text is not shown for handled cases. Reload is checked before the config
     * is read, so a reload takes effect within the same call.
     */
    @SuppressWarnings("null")
    public boolean onCommand(final CommandSender sender, Command cmd, String commandLabel, String[] args){
        
        // Only a player can fly, so any other sender, such as the console, is told so.
        if(!(sender instanceof Player)){
        	sender.sendMessage("§8> §cOnly players can use this command");
        	return true;
        }
        // commandLabel is the alias the player typed. A user-level player gets through the
        // permission checks below only when that alias is xpfly, while admins pass with any alias.
        Player p = (Player) sender;  
        // A non-admin who asks for reload is refused here and returns before any config is read.
        // An admin's reload runs first, so the values read next come from the freshly loaded file.
        if((commandLabel.equalsIgnoreCase("xpfly") && p.hasPermission(new Perm().user)) || p.hasPermission(new Perm().admin)){
        	if(args.length == 1){
        		if(args[0].equalsIgnoreCase("reload")){
        			if(p.hasPermission(new Perm().admin)){
        				plugin.reloadConfig();
        			}
        			else{
        				p.sendMessage("§8> §cYou need permission §7xpfly.admin §cin order to use this command");
        				return true;
        			}
        		}
        	}
        }
        // Both values feed the tasks scheduled below. groundCheck becomes timer2's period and each
        // flight's starting touchdown state, and onGround becomes timer3's period of one tick.
        groundCheck = 0;
        onGround = 1;  
        tooHighColor = plugin.getConfig().getString("other-features.settings.fly-too-high");
        enableMessageColor = plugin.getConfig().getString("messages.enable-message");
        disableMessageColor = plugin.getConfig().getString("messages.disable-message");
        onGroundDisableColor = plugin.getConfig().getString("messages.disable-on-ground");
        outOfXpColor = plugin.getConfig().getString("messages.out-of-xp");
        notEnoughXpColor = plugin.getConfig().getString("messages.not-enough-xp");
        canFlyAlreadyColor = plugin.getConfig().getString("messages.can-fly-already");
        almostOutOfXpColor = plugin.getConfig().getString("messages.almost-out-of-xp");
        titleTitleColor = plugin.getConfig().getString("titles.title");
        titleEnabledColor = plugin.getConfig().getString("titles.enabled");
        titleDisabledColor = plugin.getConfig().getString("titles.disabled");
        speedInventoryTitleColor = plugin.getConfig().getString("other-features.settings.speed-inventory-title");
        // translateAlternateColorCodes turns each & color code into the section-sign code the
        // client shows as color.
        speedInventoryTitle = ChatColor.translateAlternateColorCodes('&', speedInventoryTitleColor);
        // The inventory has no holder and 27 slots, which is three rows of nine. A new one
        // replaces the shared static inventory on every command.
        speedInventory = Bukkit.createInventory(null, 27, speedInventoryTitle );
        tooHigh = ChatColor.translateAlternateColorCodes('&', tooHighColor);
        enableMessage = ChatColor.translateAlternateColorCodes('&', enableMessageColor);
        disableMessage = ChatColor.translateAlternateColorCodes('&', disableMessageColor);
        onGroundDisable = ChatColor.translateAlternateColorCodes('&', onGroundDisableColor);
        outOfXp = ChatColor.translateAlternateColorCodes('&', outOfXpColor);
        canFlyAlready = ChatColor.translateAlternateColorCodes('&', canFlyAlreadyColor);
        notEnoughXp = ChatColor.translateAlternateColorCodes('&', notEnoughXpColor);
        almostOutOfXp = ChatColor.translateAlternateColorCodes('&', almostOutOfXpColor);
        titleTitle = ChatColor.translateAlternateColorCodes('&', titleTitleColor);
        titleEnabled = ChatColor.translateAlternateColorCodes('&', titleEnabledColor);
        titleDisabled = ChatColor.translateAlternateColorCodes('&', titleDisabledColor);
        touchDownDisable = plugin.getConfig().getBoolean("settings.disable-on-touchdown");
        loseXpGround = plugin.getConfig().getBoolean("settings.lose-xp-ground");
        useMessages = plugin.getConfig().getBoolean("settings.use-messages");
        useTitles = plugin.getConfig().getBoolean("settings.use-titles");
        useParticles = plugin.getConfig().getBoolean("other-features.settings.fly-particles");
        premiumEnabled = plugin.getConfig().getBoolean("other-features.enabled");
        maxFlyHeight = plugin.getConfig().getInt("other-features.settings.max-fly-height");
        loseMoreWhileSprinting = plugin.getConfig().getBoolean("settings.lose-more-while-sprinting");
        usePoints = plugin.getConfig().getBoolean("other-features.settings.use-exp");
        warnLevel = plugin.getConfig().getInt("settings.level-to-warn");
        // Each %maxheight% in the message becomes the configured number, so a limit of 256 shows
        // as 256.
        tooHigh = tooHigh.replace("%maxheight%", String.valueOf(maxFlyHeight));
        // Dividing the float by 10 maps the config's 1 to 10 scale onto (0, 1]. For example, 7
        // becomes 0.7f.
        float flySpeed = (plugin.getConfig().getInt("settings.fly-speed"));
        flySpeed = flySpeed / 10;
        // Every step below is integer division, so the remainder is lost at each one. With
        // lose-xp-rate 960, levels mode gives 960 / 48 = 20 ticks between drains. Points mode
        // takes a tenth of a level per drain, so it drains every 20 / 10 = 2 ticks.
        FlyTime = plugin.getConfig().getInt("settings.lose-xp-rate");
        // In points mode both drain periods are ten times shorter, because each drain takes a
        // tenth of a level instead of a whole one. A rate below 48 gives a FlyTime of 0, and a
        // rate below 480 gives 0 in points mode.
        enabled = 1;
        if(!usePoints){
        	FlyTime = FlyTime / 48;
        }
        else{
        	FlyTime = FlyTime / 48;
        	FlyTime = FlyTime / 10;
        }
        // The sprint drain uses half the normal period. With a rate of 960 that is 960 / 96 = 10
        // ticks, or 1 in points mode after the further division by 10.
        FlyTimeSprinting = plugin.getConfig().getInt("settings.lose-xp-rate");
        if(!usePoints){
        	FlyTimeSprinting = FlyTimeSprinting / 96;
        }
        else{
        	FlyTimeSprinting = FlyTimeSprinting / 96;
        	FlyTimeSprinting = FlyTimeSprinting / 10;
        }
        // XPLVL and pointslvl are static, so they hold the values of the player who ran the
        // command most recently. Each run of the drain tasks first reads its own player's level.
        XPLVL = p.getLevel();
        pointslvl = p.getExp();
        
        // A player who is not in isFly and not in creative loses flight here when they ask for XP
        // flight with no arguments, unless essentials.fly lets them fly already.
        if(args.length == 0 && !p.hasPermission("essentials.fly") && !isFly.contains(p.getName()) && !p.getGameMode().equals(GameMode.CREATIVE)){
        	p.setFlying(false);
        	p.setAllowFlight(false);
        }
        
        // The three checks set enabled from the speed. A speed of 0 gives 0.0 and is disabled, 11
        // gives 1.1 and is disabled, and 10 gives 1.0 and is enabled. This keeps the value passed
        // to setFlySpeed at take-off within (0, 1].
        if (flySpeed <= 0.0){
        	enabled = 0;
        }
        if (flySpeed > 1.0){
        	enabled = 0;
        }
        if (flySpeed <= 1.0 && flySpeed > 0.0){
        	enabled = 1;
        }
        
        if (((commandLabel.equalsIgnoreCase("xpfly") && p.hasPermission(new Perm().user))) || p.hasPermission(new Perm().admin)) {
            if (args.length == 0 && enabled == 1) {
            	// Players already allowed to fly through essentials.fly get only a notice, and
            	// nothing is changed.
            	if(p.hasPermission("essentials.fly")){
            		p.sendMessage(canFlyAlready);
            		return true;
            	}  
            	if (isFly.contains(p.getName())){	
            		if(isFly.contains(p.getName())){
            			if (!p.getGameMode().equals(GameMode.CREATIVE)) {
            				if(!isFly.contains(p.getName())){
            					p.sendMessage("§cYou are not flying");
            				}
            				else if(isFly.contains(p.getName())){
            					// Landing by command: flight is turned off before the tasks are
            					// cancelled and the name is removed, so no task can act on this
            					// flight again. Like the out-of-XP and touchdown endings, it adds
            					// the name to Main.hasQuit.
            					p.setAllowFlight(false);
            					p.setFlying(false);
            					stopTheSpam = 0;	
            					if(useTitles){
            						p.sendTitle(titleTitle,titleDisabled);
            					}
            					if(useMessages){
            						p.sendMessage(disableMessage);
            					}
            					// Only this player's own tasks are cancelled, as kept in timers.
            					for(int task : timers.get(p.getName())){
            						Bukkit.getScheduler().cancelTask(task);
            					}
            					isFly.remove(p.getName());
            					// groundCheck 4 matches none of the values the tasks test for (1,
            					// 2 and 3). The tasks are cancelled above and test their own
            					// flight's copy, taken at take-off.
            					groundCheck = 4;
            					Main.hasQuit.add(p.getName());
            				}
            			}
            			else if(p.getGameMode().equals(GameMode.CREATIVE)){
            				p.sendMessage("§cYou can't do this in creative.");
            			}
            		}
            		else{
            			p.sendMessage("§cYou are already flying.");
            		}
            	}
            	else if(!isFly.contains(p.getName())){
            		if (!p.getGameMode().equals(GameMode.CREATIVE)) {	
            			// Only whole levels are checked, so a player at level 0 with some progress
            			// cannot take off.
            			if (p.getLevel() >= 1) {
            				// The name is added before any task is scheduled, so a second /xpfly
            				// from this player goes to the landing branch.
            				isFly.add(p.getName());
            				stopTheSpam = 0;
            				p.setAllowFlight(true);
            				if(useTitles){
            					p.sendTitle(titleTitle,titleEnabled);
            				}
            				p.setFlySpeed(flySpeed);
            				if(useMessages){
            					p.sendMessage(enableMessage);
            				}
            				
            				if(p.isOnline()){
            					// The touchdown and height checks keep their state for this flight
            					// alone, starting from the values set above.
            					final int[] flightGroundCheck = {groundCheck};
            					final int[] flightStopTheSpam = {stopTheSpam};
            					// extra drain while sprinting
            					timer4 = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){
            						public void run() {
            							// The level is reread on each run because XPLVL is static
            							// and may hold another player's level from their command
            							// or task.
            							XPLVL = p.getLevel();
            							if (XPLVL >= 1 && !p.isOnGround() && p.isFlying() && p.isSprinting() && loseMoreWhileSprinting && !usePoints) {		
            								XPLVL = p.getLevel();
            								// The pre-decrement lowers XPLVL first and passes the
            								// new value, so level 5 becomes 4.
            								p.setLevel(--XPLVL);
            							}
            							if (XPLVL >= 1 && !p.isOnGround() && p.isFlying() && p.isSprinting() && loseMoreWhileSprinting && usePoints) {
            								// In points mode the progress, counted in tenths, loses
            								// one tenth. Once it is used up, a level is lost.
            								pointslvl = p.getExp() * 10;
            								// Worked example: exp 0.5 gives 5.0 tenths, then 4.0,
            								// so exp becomes 0.4. Exp 0.05 gives 0.5, then -0.5,
            								// which Math.max lifts to 0. Exp becomes 0, so a level
            								// is taken and exp is refilled to 1.
            								p.setExp(Math.max(0, pointslvl = pointslvl - 1) / 10);
            								if (p.getExp() <= 0){
            									p.setLevel(--XPLVL);
            									// After a level is lost, the progress of the level
            									// below is full.
            									p.setExp(1);
            								}
            							}
            						}
            					}, 0, FlyTimeSprinting);
            					
            					// regular drain and out-of-xp handling
            					timer = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){
            						// Regular drain: it runs every FlyTime ticks and takes one
            						// level, or one tenth of a level in points mode, only while
            						// the player is airborne and flying. After the drain it checks
            						// the level for the warning or the end of flight.
            						public void run() {
            							XPLVL = p.getLevel();
            							// State 2 is only ever set by timer2 after it ends a
            							// flight. Moving it to 1 puts the flight into the state
            							// timer2 acts on.
            							if (flightGroundCheck[0] == 2) {
            								flightGroundCheck[0] = 1;
            							}
            							if (p.isSprinting() && !loseMoreWhileSprinting && !usePoints) {
            								if (XPLVL >= 1 && !p.isOnGround() && p.isFlying()) {       		
            									XPLVL = p.getLevel();
            									p.setLevel(--XPLVL);
            								}
            							}
            							if (p.isSprinting() && !loseMoreWhileSprinting && usePoints) {
            								if (XPLVL >= 1 && !p.isOnGround() && p.isFlying()) { 
            									pointslvl = p.getExp() * 10;
            									p.setExp(Math.max(0, pointslvl = pointslvl - 1) / 10);
            									if (p.getExp() <= 0){
            										p.setLevel(--XPLVL);
            										p.setExp(1);
            									}
            								}
            							}
            							if (XPLVL >= 1 && !p.isOnGround() && p.isFlying() && !p.isSprinting() && !usePoints) {	       		
            								XPLVL = p.getLevel();
            								p.setLevel(--XPLVL);
            							}
            							if (XPLVL >= 1 && !p.isOnGround() && p.isFlying() && !p.isSprinting() && usePoints) {
            								pointslvl = p.getExp() * 10;
            								p.setExp(Math.max(0, pointslvl = pointslvl - 1) / 10);
            								if (p.getExp() <= 0){
            									p.setLevel(--XPLVL);
            									p.setExp(1);
            								}
            							}
            							
            							// XPLVL here is the level after this run's drain. In
            							// levels mode it usually changes each run, so the warning
            							// comes once. In points mode the level stays the same for
            							// several runs, so the warning repeats on each run until
            							// the level drops.
            							if (XPLVL == warnLevel && !p.isOnGround() && p.isFlying()) { 
            								if(useMessages){
            									p.sendMessage(almostOutOfXp);
            								}
            							}  else if (XPLVL < 1 && !p.isOnGround() && p.isFlying()) { 
            								p.setFlying(false);
            								p.setAllowFlight(false);
            								flightStopTheSpam[0] = 0;
            								if(useTitles){
            									p.sendTitle(titleTitle,titleDisabled);
            								}
            								isFly.remove(p.getName());
            								if(useMessages){
            									p.sendMessage(outOfXp);
            									p.sendMessage(disableMessage);
            								}
            								Main.hasQuit.add(p.getName());
            								// The loop also cancels this task. The cancel stops
            								// its later runs, and the rest of this run still
            								// finishes.
            								for(int task : timers.get(p.getName())){
            									Bukkit.getScheduler().cancelTask(task);
            								}
            							}
            						}
            					}, 0, FlyTime);
            					
            					// particles, height limit and touchdown check
            					timer3 = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){
            						// Runs every onGround ticks, which is every tick, for
            						// particles, the height limit and touchdown.
            						public void run() {
            							if (!p.isOnGround() && p.isFlying()) {
            								if(useParticles){
            									// Player.playEffect shows the cloud only to this
            									// player, not to others nearby.
            									p.playEffect(p.getLocation(), Effect.CLOUD, 0);
            									p.playEffect(p.getLocation(), Effect.CLOUD, 0); 
            								}
            							}
            							
            							// This flight's stopTheSpam makes the height cut-off fire
            							// only once for each time the player goes above the limit.
            							// It is set back to 0 once they are at or below
            							// maxFlyHeight again.
            							if (p.getLocation().getY() > maxFlyHeight && premiumEnabled && flightStopTheSpam[0] == 0){
            								// All four of this player's tasks, including this one,
            								// are cancelled before flight is turned off. The rest
            								// of this run still executes with the flag set to 1.
            								for(int task : timers.get(p.getName())){
            									Bukkit.getScheduler().cancelTask(task);
            								}
            								p.setFlying(false);
            								p.setAllowFlight(false);
            								flightStopTheSpam[0] = 1;
            								if(useTitles){
            									p.sendTitle(titleTitle,titleDisabled);
            								}
            								isFly.remove(p.getName());
            								if(useMessages){
            									p.sendMessage(tooHigh);
            									p.sendMessage(disableMessage);
            								}
            							}
            							if(p.getLocation().getY() <= maxFlyHeight && premiumEnabled && flightStopTheSpam[0] == 1){
            								flightStopTheSpam[0] = 0;
            							}
            							
            							// This flight's groundCheck becomes 3 whenever the player
            							// is seen flying. A landing then ends flight only if they flew at
            							// least once after take-off and touchDownDisable is on.
            							if (!p.isFlying()) {
            								// Requires state 3, so the player must have been seen
            								// flying at least once since take-off. A player who
            								// turns on flight but stays on the ground is not cut
            								// off.
            								if (p.isOnGround() && flightGroundCheck[0] == 3 && p.isOnline() && touchDownDisable) {
            									p.setFlying(false);
            									p.setAllowFlight(false);
            									flightStopTheSpam[0] = 0;
            									if(useTitles){
            										p.sendTitle(titleTitle,titleDisabled);
            									}
            									isFly.remove(p.getName());
            									if(useMessages){
            										p.sendMessage(onGroundDisable);
            										p.sendMessage(disableMessage);
            									}
            									
            									Main.hasQuit.add(p.getName());
            									for(int task : timers.get(p.getName())){
            										Bukkit.getScheduler().cancelTask(task);
            									}
            									// State 4 matches none of the checked values, so
            									// nothing else in this flight acts on it afterwards.
            									flightGroundCheck[0] = 4;
            								}
            								else if (!p.isOnline()) {	
            									for(int task : timers.get(p.getName())){
            										Bukkit.getScheduler().cancelTask(task);
            									}
            								}	
            							}
            							if (p.isFlying()) {
            								flightGroundCheck[0] = 3;
            							}
            						}
            					}, 0, onGround);
            					
            					// This second touchdown check acts only when this flight's
            					// groundCheck is 1, which is reached through 2 set by this task and
            					// then moved to 1 by timer. Its period is the groundCheck value in
            					// effect at scheduling time.
            					timer2 = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){
            						// Besides the state-1 touchdown case, this task also stops the
            						// flight's tasks once the player is offline.
            						public void run() {
            							if (p.isOnGround() && !p.isFlying() && flightGroundCheck[0] == 1 && p.isOnline() && touchDownDisable) {  
            								p.setFlying(false);
            								p.setAllowFlight(false);
            								flightStopTheSpam[0] = 0;
            								if(useTitles){
            									p.sendTitle(titleTitle,titleDisabled);
            								}
            								isFly.remove(p.getName());
            								if(useMessages){
            									p.sendMessage(onGroundDisable);
            									p.sendMessage(disableMessage);
            								}
            								
            								Main.hasQuit.add(p.getName());
            								for(int task : timers.get(p.getName())){
            									Bukkit.getScheduler().cancelTask(task);
            								}
            								flightGroundCheck[0] = 2;
            							}
            							else if (!p.isOnline()) {	
            								for(int task : timers.get(p.getName())){
            									Bukkit.getScheduler().cancelTask(task);
            								}
            							}
            						}
            					}, 0, groundCheck);
            					// The tasks are synchronous, so none runs until this handler
            					// returns on the main thread. By then the map holds their ids. A
            					// later take-off by the same name replaces this entry.
            					timers.put(p.getName(), new int[]{timer, timer2, timer3, timer4});
            					
            					return true;
            				}
            				else if(!p.isOnline()){
            					// Cancels the ids in the static fields, which hold the tasks
            					// scheduled by the most recent take-off.
            					Bukkit.getScheduler().cancelTask(timer3);
            					Bukkit.getScheduler().cancelTask(timer);
            					Bukkit.getScheduler().cancelTask(timer2);	
            					Bukkit.getScheduler().cancelTask(timer4); 
            					p.setFlying(false);
            					p.setAllowFlight(false);
            					groundCheck = 4;
            				}
            			}
            			// Reached when the player lacks a whole level, or after the offline branch
            			// above.
            			if(p.getLevel() < 1) {
            				p.sendMessage(notEnoughXp);
            				return true;
            			}
            		}
            		else if (p.getGameMode().equals(GameMode.CREATIVE)){
            			p.sendMessage(ChatColor.RED + "You can not do this in creative.");
            			return true;
            		}		
            	}
            }
            // Reported whenever /xpfly is used with no arguments and the fly speed is outside 1 to
            // 10.
            if(args.length == 0 && enabled == 0){
            	p.sendMessage("§cSuperXpFly disabled! Please set a fly speed between 1 and 10!");
            }
            // One-word subcommands. Any other argument count reaches the final return with no
            // reply.
            if(args.length == 1 && p.hasPermission(new Perm().user)){
            	if(args[0].equalsIgnoreCase("info")){
            		p.sendMessage("§8§m-------------------------");
            		p.sendMessage(" ");
            		p.sendMessage("§b§l§oSuper XP Fly");
            		p.sendMessage(" ");
            		p.sendMessage("§7Made By: xpflydev");
            		p.sendMessage("§7Version: §93.1");
            		p.sendMessage(" ");
            		p.sendMessage("§8§m-------------------------");
            		return true;
            	}
            	
            	// enabled was already worked out in this call from the config loaded by the reload
            	// at the top, so the report shows the state of the new file.
            	if(args[0].equalsIgnoreCase("reload") && p.hasPermission(new Perm().admin)){
            		// RELOAD THE CONFIG FILE
            		plugin.reloadConfig();
            		
            		if(enabled == 1){
            			p.sendMessage("§a§lSuperXpFly successfully reloaded!");
            		}
            		if(enabled == 0){
            			p.sendMessage("§c§lSuperXpFly reloaded with some errors!");	
            			p.sendMessage(" ");
            			p.sendMessage("An error occured while attempting to reload SuperXpFly...");
            		}
            		if(enabled == 0){
            			p.sendMessage("Settings > §cfly-speed §fis not between 1 and 10, xpfly will not work!");
            			p.sendMessage("Please check your settings!");
            			p.sendMessage(" ");
            		}
            		
            		p.sendMessage("§7Type /xpfly settings to view your settings"); 
            		return true;
            	}
            	
            	// Builds the speed menu in the freshly created static inventory. Speed items go in
            	// slots 11 to 15, the middle five of the second row, and the reset item goes in
            	// slot 26, the last slot.
            	if(args[0].equalsIgnoreCase("speed")){
            		if(p.hasPermission(new Perm().speed)){
            			// add items
            			ItemStack Speed1 = new ItemStack(301);
            			ItemMeta meta = Speed1.getItemMeta();
            			// set name
            			meta.setDisplayName("§b§lSpeed 1");
            			// set lore
            			ArrayList<String> Lore = new ArrayList<String>();
            			Lore.add("§7Change your speed");
            			meta.setLore(Lore);
            			
            			Speed1.setItemMeta(meta);
            			
            			speedInventory.setItem(11, Speed1);
            			
            			ItemStack Speed2 = new ItemStack(309);
            			ItemMeta meta1 = Speed2.getItemMeta();
            			// set name
            			meta1.setDisplayName("§b§lSpeed 2");
            			ArrayList<String> Lore1 = new ArrayList<String>();
            			Lore1.add("§7Change your speed");
            			// set lore
            			meta1.setLore(Lore1);
            			
            			Speed2.setItemMeta(meta1);
            			
            			speedInventory.setItem(12, Speed2);
            			
            			ItemStack Speed3 = new ItemStack(305);
            			ItemMeta meta2 = Speed3.getItemMeta();
            			// set name
            			meta2.setDisplayName("§b§lSpeed 3");
            			ArrayList<String> Lore2 = new ArrayList<String>();
            			Lore2.add("§7Change your speed");
            			//set lore
            			meta2.setLore(Lore2);
            			
            			Speed3.setItemMeta(meta2);
            			
            			speedInventory.setItem(13, Speed3);
            			
            			ItemStack Speed4 = new ItemStack(317);
            			ItemMeta meta3 = Speed4.getItemMeta();
            			// set name
            			meta3.setDisplayName("§b§lSpeed 4");
            			ArrayList<String> Lore3 = new ArrayList<String>();
            			Lore3.add("§7Change your speed");
            			//set lore
            			meta3.setLore(Lore3);
            			
            			Speed4.setItemMeta(meta3);
            			
            			speedInventory.setItem(14, Speed4);
            			
            			ItemStack Speed5 = new ItemStack(313);
            			ItemMeta meta4 = Speed5.getItemMeta();
            			// set name
            			meta4.setDisplayName("§b§lSpeed 5");
            			ArrayList<String> Lore4 = new ArrayList<String>();
            			Lore4.add("§7Change your speed");
            			//set lore
            			meta4.setLore(Lore4);
            			
            			Speed5.setItemMeta(meta4);
            			
            			speedInventory.setItem(15, Speed5);
            			
            			ItemStack Speed6 = new ItemStack(20);
            			ItemMeta meta5 = Speed6.getItemMeta();
            			// set name
            			meta5.setDisplayName("§4§lReset your flight speed");
            			ArrayList<String> Lore5 = new ArrayList<String>();
            			Lore5.add("§7Change your speed back to normal");
            			//set lore
            			meta5.setLore(Lore5);
            			
            			Speed6.setItemMeta(meta5);
            			
            			speedInventory.setItem(26, Speed6);
            			
            			// Open inventory
            			p.openInventory(speedInventory);
            			return true;	 	
            		}
            		else{
            			p.sendMessage("§8> §cYou need permission §7xpfly.speed §cin order to use this command");
            			return true;
            		}
            	}
            	if(args[0].equalsIgnoreCase("settings")){
            		if(p.hasPermission(new Perm().admin)){
            			p.sendMessage("§8§m-------------------------");
            			p.sendMessage(" ");
            			p.sendMessage("§b§l§oYour SuperXpFly settings");
            			p.sendMessage(" ");
            			if(enabled == 1){
            				// Multiplying by 10 shows the config value again. A speed of 0.5
            				// prints as 5.0.
            				p.sendMessage("§bDefault Fly Speed:§7" + " " + flySpeed * 10);
            			}
            			else{
            				p.sendMessage("§bDefault Fly Speed:§c null");
            			}
            			// Shows the raw lose-xp-rate, not the derived tick periods.
            			p.sendMessage("§bXP Loss Rate:§7" + " " + plugin.getConfig().getInt("settings.lose-xp-rate"));
            			
            			if(premiumEnabled){
            				p.sendMessage("§bMax Fly Height:§7" + " " + maxFlyHeight);
            			}
            			else{
            				p.sendMessage("§bMax Fly Height:§c Disabled");
            			}
            			if(useTitles){
            				p.sendMessage("§bTitles:§a Enabled");
            			}
            			else{
            				p.sendMessage("§bTitles:§c Disabled");
            			}
            			if(useMessages){
            				p.sendMessage("§bMessages:§a Enabled");
            			}
            			else{
            				p.sendMessage("§bMessages:§c Disabled");
            			}
            			p.sendMessage(" ");
            			p.sendMessage("§8§m-------------------------");
            			return true;
            		}
            		else{
            			p.sendMessage("§8> §cYou need permission §7xpfly.admin §cin order to use this command");
            			return true;
            		}
            	}
            	else if(args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("h")){
            		// Users who are not admins get the short list. Players with neither permission
            		// are refused, and admins get the full list with reload and settings.
            		if(p.hasPermission(new Perm().user) && !p.hasPermission(new Perm().admin)){
            			p.sendMessage("§8§m-------------------------");
            			p.sendMessage(" ");
            			p.sendMessage("§b§l§oSuper XP Fly");
            			p.sendMessage(" ");
            			p.sendMessage("§7/xpfly §8> §7Take off and soar!");
            			p.sendMessage("§7/xpfly help §8> §7Show this message");
            			p.sendMessage("§7/xpfly info §8> §7Plugin information");
            			p.sendMessage(" ");
            			p.sendMessage("§8§m-------------------------");
            		}
            		else if(!p.hasPermission(new Perm().admin)){
            			p.sendMessage("§8> §cYou need permission §7xpfly.use §cin order to use this command");
            			return true;
            		}
            		if(p.hasPermission(new Perm().admin)){
            			p.sendMessage("§8§m-------------------------");
            			p.sendMessage(" ");
            			p.sendMessage("§b§l§oSuper XP Fly");
            			p.sendMessage(" ");
            			p.sendMessage("§7/xpfly §8> §7Take off and soar!");
            			p.sendMessage("§7/xpfly help §8> §7Show this message");
            			p.sendMessage("§7/xpfly info §8> §7Plugin information");
            			p.sendMessage("§7/xpfly reload §8> §7Reload the config file");
            			p.sendMessage("§7/xpfly settings §8> §7Check config settings");
            			p.sendMessage(" ");
            			p.sendMessage("§8§m-------------------------");
            		}
            		return true;
            	}
            	else{
            		p.sendMessage("§cUnknown command, type /xpfly help for help");
            		return true;
            	}
            }
            return true;
        }
        
        // Reached by a player who lacks admin and either used another alias or lacks the user
        // permission.
        if(!p.hasPermission(new Perm().admin)){
        	p.sendMessage("§8> §cYou need permission §7xpfly.use §cin order to use this command");
        	return true;
        }
        return false;
    }
    
    /**
     * Builds a stack of the given material with a display name and a single lore line, then places
     * it in the given slot of the inventory, replacing whatever was there.
     */
    @EventHandler 
    public void createItem(Material material, Inventory inv, int Slot, String name, String lore){
    	ItemStack item = new ItemStack(material);
    	ItemMeta meta = item.getItemMeta();
    	meta.setDisplayName(name);
    	ArrayList<String> Lore = new ArrayList<String>();
    	Lore.add(lore);
    	meta.setLore(Lore);
    	item.setItemMeta(meta); 
    	inv.setItem(Slot, item);	   
    }

}
