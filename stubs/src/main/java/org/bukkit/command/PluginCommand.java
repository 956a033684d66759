// Stand-in for the Bukkit API: a command declared in a plugin's plugin.yml.
package org.bukkit.command;

public class PluginCommand extends Command {

    private final String usage;
    /**
     * Starts null; Bukkit's starts as the owning plugin.
     */
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public String getUsage() {
        return usage;
    }
}
