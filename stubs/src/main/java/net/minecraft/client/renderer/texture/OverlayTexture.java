// Stand-in for Minecraft's OverlayTexture: the packed coordinates into the overlay that tints a hurt entity red
// and a creeper about to explode white.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** NO_OVERLAY. */
    public static final int f_118083_ = m_118093_(0, 10);

    private OverlayTexture() {
    }

    /** pack. */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }

    /** v: red while hurt. */
    public static int m_118096_(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
