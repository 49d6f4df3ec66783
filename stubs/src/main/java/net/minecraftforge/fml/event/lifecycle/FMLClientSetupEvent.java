// Stand-in for Forge's FMLClientSetupEvent: posted on the mod bus after common setup, on the client only.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** enqueueWork: runs the work on the main thread (at once: the stand-in loads mods there). */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
