// Stand-in for the Bukkit API: something in the world that events name.
package org.bukkit.entity;

public class Entity {
}
