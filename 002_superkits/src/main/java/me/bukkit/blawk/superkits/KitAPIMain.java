/*
 * Handles the kitapi command: with no arguments it prints an info banner, and with the single
 * argument example it builds a two-item sample Kit, gives it to the calling player and reports the
 * results of several Kit methods. onEnable stores this instance in a static field, which getPlugin
 * returns and the banner reads for the version.
 */
package me.bukkit.blawk.superkits;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class KitAPIMain extends JavaPlugin implements CommandExecutor {

    /**
     * Holds null until onEnable runs.
     */
    private static Plugin plugin;

    public static Plugin getPlugin() {
        return plugin;
    }

    @Override
    public void onEnable() {
        plugin = this;
        getCommand("kitapi").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(args.length == 0) {
            sender.sendMessage("§8§m-------------------------");
            sender.sendMessage(" ");
            sender.sendMessage("§b§lKitAPI");
            sender.sendMessage(" ");
            sender.sendMessage("§7Made By: examplecoder (Example Developer Team)");
            sender.sendMessage("§7Version: §3" + getPlugin().getDescription().getVersion());
            sender.sendMessage(" ");
            sender.sendMessage("§7Type §8/kitapi example §7for an example kit.");
            sender.sendMessage(" ");
            sender.sendMessage("§8§m-------------------------");
            return true;
        }
        // The argument is matched case-insensitively; any other argument count or word falls
        // through to the final return.
        if(args.length == 1 && args[0].equalsIgnoreCase("example")) {
            // This check must come before the cast below, since non-player senders such as the
            // console cannot receive items.
            if(!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Sorry, this Example Kit Command is for players only.");
                return true;
            }
            if(!sender.hasPermission("kitapi.examplekit")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission for that command!");
                return true;
            }
            Player p = (Player)sender;
            Kit e = new Kit("Example Kit");
            final ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
            final ItemMeta swordMeta = sword.getItemMeta();
            swordMeta.setDisplayName(ChatColor.DARK_AQUA + "The King's Sword");
            sword.setItemMeta(swordMeta);
            sword.addEnchantment(Enchantment.DAMAGE_ALL, 5);
            // The unsafe variant is needed because level 10 is above the level the safe method
            // accepts.
            sword.addUnsafeEnchantment(Enchantment.KNOCKBACK, 10);
            e.add(sword);
            final ItemStack pickaxe = new ItemStack(Material.DIAMOND_PICKAXE);
            e.add(pickaxe);
            // Index 1 is the pickaxe, because the sword was added first at index 0.
            e.addEnchantment(1, Enchantment.DIG_SPEED, 2);
            e.setDisplayName(1, ChatColor.DARK_AQUA + "KitAPI Pickaxe");
            e.setLore(1, new String[]{"Thanks for using KitAPI", "Author: examplecoder", "Organization: Example Developers Team"});
            // All meta and enchantments are applied before this call, so the player receives the
            // finished items.
            e.give(p);
            p.sendMessage(ChatColor.RED + "Example Methods Executed:");
            // Kit defines no toString, so this prints the default Object form.
            p.sendMessage(ChatColor.GREEN + "toString() : " + e.toString());
            // Prints true, because the same sword object was added to the kit.
            p.sendMessage(ChatColor.GREEN + "contains() : " + e.contains(sword));
            // Prints 2: the sword and the pickaxe.
            p.sendMessage(ChatColor.GREEN + "size() : " + e.size());
            e.sendContentsMessage(p);
            return true;
        }
    // Returning true keeps Bukkit from showing the command's usage text for unmatched arguments.
    return true;
    }
}
