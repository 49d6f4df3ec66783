/*
 * Lets other code take part in Forge command registration without subscribing to Forge itself.
 * Callers add Handler instances to EVENT, and whenever Forge fires RegisterCommandsEvent, every
 * stored handler gets the dispatcher, build context and command selection.
 */
package com.melrolor.forge.event;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Passes Forge's command registration event on to every handler registered with {@link #EVENT}.
 */
@Mod.EventBusSubscriber(modid = "the_world_remembers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommandRegistrationCallback {
    public static final Event EVENT = new Event();

    private CommandRegistrationCallback() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Handlers run in the order they were added. One added after the event has fired only
        // takes effect the next time Forge fires it.
        for (Handler handler : EVENT.handlers) {
            handler.register(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
        }
    }

    @FunctionalInterface
    public interface Handler {
        void register(
            CommandDispatcher<CommandSourceStack> dispatcher,
            CommandBuildContext buildContext,
            Commands.CommandSelection selection
        );
    }

    public static final class Event {
        /**
         * CopyOnWriteArrayList lets register run while the loop above is iterating, and the loop
         * keeps its snapshot. Duplicates are kept, so a handler registered twice runs twice.
         */
        private final List<Handler> handlers = new CopyOnWriteArrayList<>();

        public void register(Handler handler) {
            handlers.add(handler);
        }
    }
}
