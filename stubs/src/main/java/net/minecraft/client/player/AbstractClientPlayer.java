// Stand-in for Minecraft's AbstractClientPlayer: a player as a client sees it; the stand-in's copies the server's player each tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractClientPlayer extends Player {
    /** The server's player this one shows. */
    protected final ServerPlayer source;
    /** clientLevel. */
    public final ClientLevel f_108545_;

    protected AbstractClientPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.m_36316_());
        this.source = source;
        this.f_108545_ = level;
        copyFromServer();
        m_146867_();
    }

    /** The server's player this one shows. */
    public ServerPlayer source() {
        return source;
    }

    /** Takes over where the server's player is, how it turns and moves, and its pose. */
    public void copyFromServer() {
        m_146867_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        m_6034_(source.m_20185_(), source.m_20186_(), source.m_20189_());
        m_20256_(source.m_20184_());
        m_146922_(source.m_146908_());
        m_146926_(source.m_146909_());
        f_20883_ = source.f_20883_;
        f_20885_ = source.f_20885_;
        f_19862_ = source.f_19862_;
        f_19797_ = source.f_19797_;
        f_20911_ = source.f_20911_;
        m_20124_(source.m_20089_());
        m_20260_(source.m_6144_());
        m_6858_(source.m_20142_());
        m_6842_(source.m_20145_());
        m_21153_(source.m_21223_());
    }

    /** getId: the number the server gave the player. */
    @Override
    public int m_19879_() {
        return source.m_19879_();
    }

    /** getInventory: the server's, as its inventory packets keep it. */
    @Override
    public Inventory m_150109_() {
        return source.m_150109_();
    }

    /** getItemBySlot: the server's. */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return source.m_6844_(slot);
    }

    /** isSpectator. */
    @Override
    public boolean m_5833_() {
        return source.m_5833_();
    }

    /** getPlayerInfo: its tab list entry. */
    protected PlayerInfo m_108558_() {
        return Minecraft.m_91087_().m_91403_() == null ? null : Minecraft.m_91087_().m_91403_().m_104949_(m_20148_());
    }

    /** getSkinTextureLocation. */
    public ResourceLocation m_108560_() {
        PlayerInfo info = m_108558_();
        return info == null ? PlayerInfo.defaultSkin(m_20148_()) : info.m_105337_();
    }

    /** getModelName: "default" (wide arms) or "slim". */
    public String m_108564_() {
        PlayerInfo info = m_108558_();
        return info == null ? PlayerInfo.defaultModel(m_20148_()) : info.m_105336_();
    }
}
