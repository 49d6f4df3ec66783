// Stand-in for Minecraft's ServerPlayer: a connected player on the server (or one without a connection, which the
// mod makes for the tab list).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import standin.HostLog;

public class ServerPlayer extends Player {
    /** gameMode. */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    /** connection. */
    public ServerGamePacketListenerImpl f_8906_;
    /** latency: the ping the tab list shows, in milliseconds. */
    public int f_8943_;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        f_36095_.setSynchronizer(change -> {
            if (f_8906_ != null && f_8906_.f_9742_.m_129536_()) {
                HostLog.line("inventory -> " + profile.getName(), change);
            }
        });
    }

    /** drop(fullStack): the drop key: one item of the selected stack (all of it with Ctrl) is thrown. */
    public boolean m_182294_(boolean fullStack) {
        ItemStack selected = m_150109_().m_36056_();
        if (selected.m_41619_()) {
            return false;
        }
        boolean dropped = m_7197_(selected.m_41620_(fullStack ? selected.m_41613_() : 1), false, true) != null;
        f_36095_.m_38946_();
        return dropped;
    }

    /** serverLevel. */
    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    /** getServer. */
    public MinecraftServer m_20194_() {
        return server;
    }

    /** sendSystemMessage. */
    public void m_213846_(Component message) {
        m_240418_(message, false);
    }

    /** sendSystemMessage(message, overlay): a chat line, or the action bar above the hotbar. */
    public void m_240418_(Component message, boolean overlay) {
        // Only logged in this stub; Minecraft's sends the message to the player's client.
        HostLog.line((overlay ? "action bar -> " : "system -> ") + m_36316_().getName(), String.valueOf(message));
    }

    /** setGameMode. */
    public boolean m_143403_(GameType type) {
        if (!f_8941_.m_143473_(type)) {
            return false;
        }
        // Only logged here; Minecraft's also updates the player's abilities and tells the clients.
        HostLog.line("gamemode", m_36316_().getName() + " is now " + type.name().toLowerCase(Locale.ROOT));
        return true;
    }

    public GameType gameType() {
        return f_8941_.m_9290_();
    }

    @Override
    public boolean m_5833_() {
        return gameType() == GameType.SPECTATOR;
    }

    /** isCreative. */
    public boolean m_7500_() {
        return gameType() == GameType.CREATIVE;
    }

    /** tick: then the open screen is kept in step with the client. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_36096_.m_38946_();
    }

    /** teleportTo(level, x, y, z, yaw, pitch): into that level (Forge's change-of-dimension event follows), or within this one. */
    public void m_8999_(ServerLevel destination, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_284548_();
        if (destination != from) {
            from.m_6907_().remove(this);
            level = destination;
            destination.m_6907_().add(this);
            if (f_8906_ != null) {
                f_8906_.f_9742_.levelChanged();
            }
        }
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
        HostLog.line("tp", m_36316_().getName() + " to " + destination.m_46472_().m_135782_().m_135815_() + " " + m_20182_() + " facing " + yaw + " " + pitch);
        if (destination != from) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), destination.m_46472_()));
        }
    }
}
