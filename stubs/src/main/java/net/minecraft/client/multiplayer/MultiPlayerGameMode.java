// Stand-in for Minecraft's MultiPlayerGameMode: the local player's block actions, which the integrated server (the host) carries out.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Consumer<BlockPos> startDestroy;
    private final Consumer<BlockPos> use;

    public MultiPlayerGameMode(Consumer<BlockPos> startDestroy, Consumer<BlockPos> use) {
        this.startDestroy = startDestroy;
        this.use = use;
    }

    /** startDestroyBlock: the player starts mining that block. */
    public boolean m_105269_(BlockPos pos, Direction face) {
        startDestroy.accept(pos);
        return true;
    }

    /** useItem: the player right-clicks with nothing in view. */
    public boolean m_233721_(LocalPlayer player, InteractionHand hand) {
        use.accept(null);
        return true;
    }

    /** useItemOn: the player right-clicks that block. */
    public boolean m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        use.accept(hit.m_82425_());
        return true;
    }
}
