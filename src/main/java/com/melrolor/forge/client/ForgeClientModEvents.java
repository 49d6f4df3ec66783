/*
 * Registers the Watcher entity's model layer and renderer on the mod bus, client side only. It
 * then queues MelroLorClient's setup so that it runs once client setup is under way.
 */
package com.melrolor.forge.client;

import com.melrolor.MelroLor;
import com.melrolor.client.MelroLorClient;
import com.melrolor.client.model.WatcherModel;
import com.melrolor.client.render.WatcherRenderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "the_world_remembers", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ForgeClientModEvents {
    private ForgeClientModEvents() {
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The layer is registered under WatcherModel.LAYER, and its geometry is built by
        // createBodyLayer when Forge asks for it.
        event.registerLayerDefinition(WatcherModel.LAYER, WatcherModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MelroLor.WATCHER.get(), WatcherRenderer::new);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers initialize to the main thread, instead of running it on the parallel
        // setup worker that delivers this event.
        event.enqueueWork(MelroLorClient::initialize);
    }
}
