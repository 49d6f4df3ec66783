// Stand-in for Minecraft's Minecraft: the local game client of the host, run on the host's thread: its player, its view
// of the level, its overlay and screens, its key bindings, and a frame drawn after each of its ticks.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkRegistry;

import standin.HostLog;

public class Minecraft {
    private static Minecraft instance;
    private final Thread thread = Thread.currentThread();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    /** gameDirectory: the run folder. */
    public final File f_91069_;
    /** options. */
    public final Options f_91066_ = new Options();
    /** font. */
    public final Font f_91062_ = new Font();
    /** gui. */
    public final Gui f_91065_;
    /** gameRenderer. */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** particleEngine. */
    public final ParticleEngine f_91061_;
    /** player: null while not in a world. */
    public LocalPlayer f_91074_;
    /** level. */
    public ClientLevel f_91073_;
    /** gameMode. */
    public MultiPlayerGameMode f_91072_;
    /** hitResult: what the crosshair is on, picked again each frame. */
    public HitResult f_91077_;
    /** crosshairPickEntity. */
    public Entity f_91076_;
    /** screen: the open screen, or null. */
    public Screen f_91080_;
    /** cameraEntity: whose eyes the frame is seen through. */
    public Entity f_91075_;
    private final SoundManager soundManager;
    private final Window window = new Window(854, 480, 2);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private ServerPlayer serverPlayer;
    private String playerName = "client";
    private int ticks;
    private String lastMap;
    private String lastView;
    private List<String> lastFrame = List.of();

    public Minecraft(File gameDirectory) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.f_91065_ = new Gui(this);
        this.f_91061_ = new ParticleEngine(this);
        this.soundManager = new SoundManager(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(f_91062_);
        this.lastView = "self " + f_91066_.m_92176_() + " " + f_91066_.m_231837_().m_231551_();
    }

    /** getInstance. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** isSameThread. */
    public boolean m_18695_() {
        return Thread.currentThread() == thread;
    }

    /** execute: at once on the client thread, else at the next client tick. */
    public void execute(Runnable task) {
        if (m_18695_()) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** getConnection: null while not in a world. */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** getSoundManager. */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getWindow. */
    public Window m_91268_() {
        return window;
    }

    /** getEntityRenderDispatcher. */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** renderBuffers. */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getMainRenderTarget. */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** getTextureManager. */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getCameraEntity. */
    public Entity m_91288_() {
        return f_91075_;
    }

    /** setCameraEntity. */
    public void m_91118_(Entity entity) {
        f_91075_ = entity;
    }

    /** The local player's name, as the host log shows it. */
    public String playerName() {
        return playerName;
    }

    /** The client ticks so far (the clock of Util.getMillis). */
    public int ticks() {
        return ticks;
    }

    /** setScreen: the old screen is removed; a new one is sized to the window and built, and every key is released. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        // A null screen stays null here; Minecraft opens the title screen when no level is loaded,
        // and the death screen for a dead player.
        f_91080_ = screen;
        if (screen != null) {
            f_91066_.f_92059_.forEach(KeyMapping::release);
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** pauseGame: the game menu opens (the integrated server of the stand-in keeps running, as with LAN open). */
    public void m_91358_(boolean pauseOnly) {
        if (f_91080_ == null) {
            m_91152_(new PauseScreen(!pauseOnly));
        }
    }

    /** openChatScreen. */
    private void m_91326_(String text) {
        m_91152_(new ChatScreen(text));
    }

    /**
     * Logs in over that connection as that server player: the client's level and player are made, and Forge's
     * LoggingIn is posted. Its chat lines and commands go to serverbound; its block actions to the game mode.
     */
    public void connect(Connection link, ServerPlayer player, Consumer<String> serverbound, MultiPlayerGameMode gameMode) {
        connection = new ClientPacketListener(link, serverbound);
        serverPlayer = player;
        playerName = player.m_36316_().getName();
        f_91072_ = gameMode;
        connection.syncPlayers(player.m_20194_().m_6846_().m_11314_());
        joinLevel();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** Leaves the world: Forge's LoggingOut, then the screen closes and the client forgets its level and player. */
    public void disconnect() {
        if (connection != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        m_91152_(null);
        connection = null;
        f_91072_ = null;
        f_91073_ = null;
        f_91074_ = null;
        f_91075_ = null;
        f_91077_ = null;
        f_91076_ = null;
    }

    /** The level the server's player is in, and a new local player in it (as after a respawn packet). */
    private void joinLevel() {
        f_91073_ = new ClientLevel(this, serverPlayer.m_284548_(), serverPlayer);
        f_91074_ = new LocalPlayer(this, f_91073_, connection, serverPlayer);
        f_91075_ = f_91074_;
        f_91073_.tick();
    }

    /**
     * KeyboardHandler.keyPress: a key the local player presses goes to the open screen; else escape pauses the game,
     * and a key binding is pressed once and the key bindings are handled at once.
     */
    public void keyPress(int keyCode, KeyMapping mapping) {
        if (f_91080_ != null) {
            f_91080_.m_7933_(keyCode, 0, 0);
        } else if (keyCode == 256) {
            m_91358_(false);
        } else if (mapping != null && f_91074_ != null) {
            // Handled at once here; Minecraft only counts the press and handles it in its next
            // tick.
            mapping.click();
            f_91074_.copyFromServer();
            pick(1.0F);
            m_91279_();
        }
    }

    /** KeyboardHandler.charTyped: a character typed into the open screen. */
    public void charTyped(char codePoint) {
        if (f_91080_ != null) {
            f_91080_.m_5534_(codePoint, 0);
        }
    }

    /** handleKeybinds: the presses not handled yet: a number selects that hotbar slot, F5 switches the camera, chat opens the chat box, attack starts on what is in view, use uses it, drop throws. */
    private void m_91279_() {
        for (int slot = 0; slot < 9; slot++) {
            while (f_91066_.f_92056_[slot].m_90859_()) {
                if (!f_91074_.m_5833_()) {
                    f_91074_.m_150109_().f_35977_ = slot;
                }
            }
        }
        while (f_91066_.f_92103_.m_90859_()) {
            f_91066_.m_92157_(f_91066_.m_92176_().m_90614_());
        }
        while (f_91066_.f_92098_.m_90859_()) {
            m_91326_("");
        }
        while (f_91066_.f_92094_.m_90859_()) {
            if (!f_91074_.m_5833_()) {
                f_91074_.m_108700_(false);
            }
        }
        while (f_91066_.f_92096_.m_90859_()) {
            m_202354_();
        }
        while (f_91066_.f_92095_.m_90859_()) {
            m_91277_();
        }
    }

    /** startAttack: hits the entity in view, or starts mining the block in view. */
    private boolean m_202354_() {
        if (f_91077_ == null || f_91074_.m_5833_()) {
            return false;
        }
        // Hits through the server player at once and swings no arm; Minecraft attacks through its
        // game mode and swings the main hand.
        if (f_91077_ instanceof EntityHitResult hit) {
            f_91074_.source().m_5706_(hit.m_82443_());
            return true;
        }
        if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
            return f_91072_.m_105269_(hit.m_82425_(), hit.m_82434_());
        }
        return false;
    }

    /** startUseItem: right-clicks the block in view, else uses the item in hand. */
    private void m_91277_() {
        if (f_91074_.m_5833_()) {
            return;
        }
        // Only the main hand and no entity in view; Minecraft tries each hand in turn, and
        // interacts with an entity in view before using the item.
        if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
            f_91072_.m_233732_(f_91074_, InteractionHand.MAIN_HAND, hit);
        } else {
            f_91072_.m_233721_(f_91074_, InteractionHand.MAIN_HAND);
        }
    }

    /** ItemInHandRenderer's map: a map in hand is drawn with its markers; the log shows them when they change. */
    private void renderHeldMap() {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = f_91074_.m_21120_(hand);
            MapItemSavedData data = stack.m_41720_() instanceof MapItem ? MapItem.m_151128_(MapItem.m_151131_(stack), f_91073_) : null;
            if (data != null) {
                List<String> markers = new ArrayList<>();
                data.m_164811_().forEach(marker -> markers.add(marker.toString()));
                String shown = "map_" + MapItem.m_151131_(stack) + ": " + (markers.isEmpty() ? "no markers" : String.join(", ", markers));
                if (!shown.equals(lastMap)) {
                    HostLog.line("map", shown);
                }
                lastMap = shown;
                return;
            }
        }
        lastMap = null;
    }

    /** GameRenderer.pick: the block the camera entity looks at within reach, or an entity nearer (within 3 blocks, reach in creative). */
    private void pick(float partialTick) {
        Entity viewer = m_91288_();
        f_91076_ = null;
        if (viewer == null || f_91073_ == null) {
            f_91077_ = null;
            return;
        }
        double reach = serverPlayer.m_7500_() ? 5.0 : 4.5;
        Vec3 eye = viewer.m_146892_();
        Vec3 end = eye.m_82549_(viewer.m_20154_().m_82490_(reach));
        f_91077_ = f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer));
        double nearest = f_91077_.m_6662_() == HitResult.Type.MISS ? reach : Math.sqrt(eye.m_82557_(f_91077_.m_82450_()));
        // Creative entity reach here is the block reach, 5.0; Minecraft lets creative pick
        // entities up to 6 blocks away.
        double entityReach = serverPlayer.m_7500_() ? reach : 3.0;
        for (Entity entity : f_91073_.m_104735_()) {
            if (entity == viewer || !entity.m_6087_() || entity.m_5833_()) {
                continue;
            }
            Optional<Vec3> hit = entity.m_20191_().m_82371_(eye, end);
            // Outside creative an entity past 3 blocks is skipped and the block behind stays
            // picked; Minecraft picks nothing then (a miss).
            if (hit.isPresent() && Math.sqrt(eye.m_82557_(hit.get())) < Math.min(nearest, entityReach)) {
                nearest = Math.sqrt(eye.m_82557_(hit.get()));
                f_91077_ = new EntityHitResult(entity, hit.get());
                f_91076_ = entity;
            }
        }
    }

    /**
     * One client tick: queued tasks and the packets that arrived (their handlers run here, on the client thread); Forge's
     * ClientTickEvent START; the player takes over its server player's state, the key bindings are handled, the movement
     * input is read and sent; the particles; ClientTickEvent END; then the motion the client changed is sent.
     */
    public void tick() {
        ticks++;
        synchronized (tasks) {
            while (!tasks.isEmpty()) {
                tasks.poll().run();
            }
        }
        if (connection != null) {
            Connection link = connection.m_104910_();
            for (Packet packet : link.receivePackets()) {
                if (packet instanceof ClientboundPlayerInfoUpdatePacket update) {
                    connection.m_214198_(update);
                }
            }
            for (Connection.Payload payload : link.receive()) {
                if (payload != Connection.Payload.LEVEL_CHANGED) {
                    NetworkRegistry.receive(payload, link.receiver(), true);
                } else if (f_91074_ != null && serverPlayer.m_284548_() != f_91073_.serverLevel()) {
                    joinLevel();
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) {
            connection.syncPlayers(serverPlayer.m_20194_().m_6846_().m_11314_());
            if (serverPlayer.m_284548_() != f_91073_.serverLevel()) {
                joinLevel();
            }
            f_91074_.copyFromServer();
            f_91073_.tick();
            if (f_91080_ == null) {
                // These act on the target the last frame or key press picked; Minecraft picks
                // again in the tick before handling key bindings.
                m_91279_();
            } else {
                f_91080_.m_86600_();
            }
            f_91074_.readInput();
            f_91074_.sendInput();
        }
        f_91061_.m_107388_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (f_91074_ != null) {
            f_91074_.sendMotion();
        }
    }

    /**
     * One frame (GameRenderer.render): the crosshair's target, the camera, the entities in view drawn, the level stages,
     * then the overlay with Forge's RenderGuiEvent.Post and the open screen. The host logs what the overlay and the screen
     * drew that the last frame did not (or what went, when nothing new came).
     */
    public void render(float partialTick) {
        if (f_91073_ == null || f_91074_ == null) {
            return;
        }
        pick(partialTick);
        Camera camera = f_91063_.m_109153_();
        Entity viewer = m_91288_() != null ? m_91288_() : f_91074_;
        camera.m_90575_(f_91073_, viewer, !f_91066_.m_92176_().m_90612_(), f_91066_.m_92176_().m_90613_(), partialTick);
        String view = (viewer == f_91074_ ? "self" : viewer.m_19879_()) + " " + f_91066_.m_92176_() + " " + f_91066_.m_231837_().m_231551_();
        if (!view.equals(lastView)) {
            HostLog.line("camera", String.format(java.util.Locale.ROOT, "%s sees through %s facing %.1f %.1f, %s, fov %d", playerName, viewer,
                    viewer.m_146908_(), viewer.m_146909_(), f_91066_.m_92176_().name().toLowerCase(java.util.Locale.ROOT), f_91066_.m_231837_().m_231551_()));
        }
        lastView = view;
        PoseStack poseStack = new PoseStack();
        renderEntities(camera, poseStack, partialTick);
        renderHeldMap();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, ticks, partialTick, camera));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, ticks, partialTick, camera));
        GuiGraphics graphics = new GuiGraphics(window.m_85445_());
        if (!f_91066_.f_92062_ || f_91080_ != null) {
            f_91065_.m_280421_(graphics, partialTick);
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        }
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, 0, 0, partialTick);
        }
        List<String> drawn = graphics.drawn();
        List<String> added = drawn.stream().filter(line -> !lastFrame.contains(line)).toList();
        if (drawn.isEmpty() && !lastFrame.isEmpty()) {
            HostLog.line("screen", "nothing drawn");
        } else if (added.isEmpty()) {
            lastFrame.stream().filter(line -> !drawn.contains(line)).forEach(line -> HostLog.line("screen", "gone: " + line));
        }
        added.forEach(line -> HostLog.line("screen", line));
        lastFrame = drawn;
    }

    /** LevelRenderer.renderLevel's entities: those in view, each with its renderer (the camera entity only when seen from outside). */
    private void renderEntities(Camera camera, PoseStack poseStack, float partialTick) {
        entityRenderDispatcher.m_114408_(f_91073_, camera, f_91076_);
        Vec3 eye = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        for (Entity entity : f_91073_.m_104735_()) {
            boolean cameraEntity = entity == camera.m_90592_();
            if (cameraEntity && !camera.m_90594_()
                    || entity instanceof LocalPlayer && !cameraEntity && (entity != f_91074_ || f_91074_.m_5833_())
                    || !inView(camera, entity)) {
                continue;
            }
            double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
            double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
            double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
            float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
            entityRenderDispatcher.m_114384_(entity, x - eye.f_82479_, y - eye.f_82480_, z - eye.f_82481_, yaw, partialTick, poseStack, buffers,
                    entityRenderDispatcher.m_114394_(entity, partialTick));
        }
        buffers.m_109911_();
    }

    /** The frustum test: within 128 blocks and inside the cone of the field of view (the window's width). */
    private boolean inView(Camera camera, Entity entity) {
        Vec3 centre = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2.0, entity.m_20189_());
        Vec3 to = centre.m_82546_(camera.m_90583_());
        double distance = Math.sqrt(to.m_82556_());
        double radius = Math.max(entity.m_20205_(), entity.m_20206_());
        if (distance > 128.0 || distance <= radius) {
            return distance <= radius;
        }
        double pitch = Math.toRadians(camera.m_90589_());
        double yaw = Math.toRadians(-camera.m_90590_());
        Vec3 look = new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        double halfWidth = Math.atan(Math.tan(Math.toRadians(f_91066_.m_231837_().m_231551_() / 2.0)) * window.m_85441_() / window.m_85442_());
        return Math.acos(Math.max(-1.0, Math.min(1.0, look.m_82526_(to) / distance))) <= halfWidth + Math.atan(radius / distance);
    }
}
