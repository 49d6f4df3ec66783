// Stand-in for Forge's FMLJavaModLoadingContext: the mod event bus of the mod being constructed.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static final ThreadLocal<FMLJavaModLoadingContext> CURRENT = new ThreadLocal<>();
    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    /** The host sets the context while it constructs a mod. */
    public static void begin(IEventBus modEventBus) {
        CURRENT.set(modEventBus == null ? null : new FMLJavaModLoadingContext(modEventBus));
    }

    public static FMLJavaModLoadingContext get() {
        return CURRENT.get();
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
