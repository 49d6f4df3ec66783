// Stand-in for Forge's Event: the base of every event, with cancellation.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /**
     * This stub has no setCanceled, unlike Forge's Event, and nothing in this class sets canceled,
     * so this always returns false.
     */
    public boolean isCanceled() {
        return canceled;
    }
}
