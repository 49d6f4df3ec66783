// Stand-in for Minecraft's SignBlockEntity: the front and back text of a sign, and whether it is waxed.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import standin.Host;
import standin.HostLog;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** getFrontText. */
    public SignText m_277142_() {
        return frontText;
    }

    /** getBackText. */
    public SignText m_277159_() {
        return backText;
    }

    /** setText: sets one side; the host log shows what players can now read (a client's own copy: what it alone reads). */
    public boolean m_276956_(SignText text, boolean front) {
        SignText old = front ? frontText : backText;
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        if (m_58904_() != null && !text.equals(old)) {
            HostLog.line(m_58904_().f_46443_ ? "sign -> " + Host.LOCAL_PLAYER : "sign", m_58904_().m_46472_().m_135782_().m_135815_() + " " + m_58899_() + (front ? " front: " : " back: ") + text);
        }
        return true;
    }

    /** setWaxed: true when it changed. */
    public boolean m_277031_(boolean waxed) {
        if (this.waxed == waxed) {
            return false;
        }
        this.waxed = waxed;
        return true;
    }
}
