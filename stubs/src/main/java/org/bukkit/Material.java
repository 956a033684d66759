// Stand-in for the Bukkit API: the materials the plugins name, with their legacy ids.
package org.bukkit;

public enum Material {
    AIR(0), GLASS(20), DIAMOND_SWORD(276), DIAMOND_PICKAXE(278), LEATHER_BOOTS(301), CHAINMAIL_BOOTS(305),
    IRON_BOOTS(309), DIAMOND_BOOTS(313), GOLD_BOOTS(317);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }
}
