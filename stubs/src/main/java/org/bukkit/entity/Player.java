// Stand-in for the Bukkit API: an online player, whose messages, titles and effects are kept and printed.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

/**
 * A class here, not Bukkit's interface; hasPermission is true only for nodes passed to grant,
 * ignoring a Permission's default and operator status, which Bukkit honours, and playEffect only
 * counts calls, showing nothing.
 */
public class Player extends Entity implements CommandSender {

    private final String name;
    private final Set<String> granted = new HashSet<String>();
    private final List<String> messages = new ArrayList<String>();
    private final List<String> titles = new ArrayList<String>();
    private final Location location = new Location();
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory openInventory;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online;
    private boolean allowFlight;
    private boolean flying;
    private boolean onGround = true;
    private boolean sprinting;
    private int level;
    private float exp;
    private float flySpeed = 0.1f;
    private int effects;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void grant(String node) {
        granted.add(node);
    }

    @Override
    public boolean hasPermission(String node) {
        return granted.contains(node);
    }

    public boolean hasPermission(Permission permission) {
        return hasPermission(permission.getName());
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void sendTitle(String title, String subtitle) {
        titles.add(title + " | " + subtitle);
        System.out.println("[" + name + "] title: " + title + " | " + subtitle);
    }

    public List<String> getTitles() {
        return titles;
    }

    public void playEffect(Location location, Effect effect, int data) {
        effects++;
    }

    public int getEffects() {
        return effects;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getExpToLevel() {
        return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public float getFlySpeed() {
        return flySpeed;
    }

    public void setFlySpeed(float flySpeed) {
        this.flySpeed = flySpeed;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public Location getLocation() {
        return location;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        System.out.println("[" + name + "] opens \"" + inventory.getTitle() + "\"");
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        openInventory = null;
    }
}
