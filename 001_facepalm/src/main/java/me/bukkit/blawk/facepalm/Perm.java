/*
 * Builds the facepalm.use and facepalm.admin permissions afresh for each Perm created.
 */
package me.bukkit.blawk.facepalm;

import org.bukkit.permissions.Permission;

public class Perm {

	public Permission user = new Permission("facepalm.use");
	public Permission admin = new Permission("facepalm.admin");
}
