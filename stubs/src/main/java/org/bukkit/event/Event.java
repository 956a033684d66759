// Stand-in for the Bukkit API: an event the server fires to plugin listeners; it keeps its cancelled flag.
package org.bukkit.event;

public class Event {

    private boolean cancelled;

    /**
     * Every event can be cancelled here; in Bukkit only Cancellable events can.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
