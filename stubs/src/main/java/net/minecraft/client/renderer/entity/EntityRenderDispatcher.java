// Stand-in for Minecraft's EntityRenderDispatcher: keeps a renderer per entity type (a PlayerRenderer per skin
// model for players) and draws an entity with its own. The host log shows what each entity drew in a frame (its
// texture, the vertices drawn with it, its name tag, the other textures), when that differs from its last frame;
// what it draws is counted in the frame's BufferSource. An entity still in the level but no longer drawn is logged once.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

import standin.HostLog;

public class EntityRenderDispatcher {
    /** crosshairPickEntity: the entity under the crosshair this frame. */
    Entity crosshairPickEntity;
    /** The name tag the entity being drawn showed, if any. */
    String nameTag;
    private final Font font;
    private Map<EntityType<?>, EntityRenderer<?>> renderers;
    private Map<String, EntityRenderer<? extends Player>> playerRenderers;
    private Vec3 cameraPosition = Vec3.f_82478_;
    private Quaternionf cameraOrientation = new Quaternionf();
    private Map<Integer, String> lastFrame = new HashMap<>();
    private Map<Integer, String> thisFrame = new HashMap<>();

    public EntityRenderDispatcher(Font font) {
        this.font = font;
    }

    /** onResourceManagerReload: bakes the models and makes the renderers (at the first frame, once mods registered theirs). */
    public void reload() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, new ItemInHandRenderer(),
                new EntityModelSet(), new ModelManager(), font);
        renderers = EntityRenderers.m_174049_(context);
        playerRenderers = EntityRenderers.m_174051_(context);
    }

    /** prepare: a new frame, seen from that camera. */
    public void m_114408_(Level level, Camera camera, Entity crosshairPickEntity) {
        cameraPosition = camera.m_90583_();
        cameraOrientation = camera.m_253121_();
        this.crosshairPickEntity = crosshairPickEntity;
        lastFrame.forEach((id, line) -> {
            if (!thisFrame.containsKey(id) && level.m_6815_(id) != null) {
                HostLog.line("drawn", "no longer: " + line.substring(0, line.indexOf(" texture=")));
            }
        });
        lastFrame = thisFrame;
        thisFrame = new HashMap<>();
    }

    /** cameraOrientation: the camera's turn, which name tags take to face it. */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    /** distanceToSqr: from the camera. */
    public double m_114471_(Entity entity) {
        return entity.m_20275_(cameraPosition.f_82479_, cameraPosition.f_82480_, cameraPosition.f_82481_);
    }

    /** getRenderer: that of its type, for a player that of its skin model; null for a type without one. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (renderers == null) {
            reload();
        }
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** getPackedLightCoords: the light at its eyes (the stand-in has sky light only: full under open sky, none below a roof). */
    public int m_114394_(Entity entity, float partialTick) {
        BlockPos eyes = BlockPos.m_274561_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        int sky = entity.m_9236_().m_45527_(eyes) ? 15 : 0;
        return sky << 20;
    }

    /** render: the entity with its renderer, at x, y, z from the camera. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) {
            return;
        }
        Map<RenderType, Integer> before = buffers instanceof MultiBufferSource.BufferSource source ? source.pending() : null;
        nameTag = null;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();
        if (before != null) {
            report(entity, renderer.m_5478_(entity), before, ((MultiBufferSource.BufferSource) buffers).pending());
        }
    }

    /** Logs what it drew (the vertices each batch gained), unless it drew nothing or just what it drew last frame. */
    private void report(Entity entity, ResourceLocation texture, Map<RenderType, Integer> before, Map<RenderType, Integer> after) {
        int vertices = 0;
        Set<ResourceLocation> others = new LinkedHashSet<>();
        for (Map.Entry<RenderType, Integer> drawn : after.entrySet()) {
            int added = drawn.getValue() - before.getOrDefault(drawn.getKey(), 0);
            if (added > 0 && drawn.getKey().texture().equals(texture)) {
                vertices += added;
            } else if (added > 0) {
                others.add(drawn.getKey().texture());
            }
        }
        if (vertices == 0 && others.isEmpty()) {
            return;
        }
        String line = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()) + " " + entity.m_7755_().getString()
                + " texture=" + texture + " vertices=" + vertices + (nameTag == null ? "" : " nametag=\"" + nameTag + "\"")
                + (others.isEmpty() ? "" : " also=" + String.join(",", others.stream().map(String::valueOf).toList()));
        String shown = thisFrame.containsKey(entity.m_19879_()) ? thisFrame.get(entity.m_19879_()) : lastFrame.get(entity.m_19879_());
        thisFrame.put(entity.m_19879_(), line);
        if (!line.equals(shown)) {
            HostLog.line("drawn", line);
        }
    }
}
