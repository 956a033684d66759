/*
 * Holds the three permission nodes that Main registers on enable and removes on disable.
 */
package me.bukkit.blawk.superxpfly;

import org.bukkit.permissions.Permission;

public class Perm {
	public Permission user = new Permission("xpfly.use");
	public Permission admin = new Permission("xpfly.admin");
	public Permission speed = new Permission("xpfly.speed");


}
