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

    /** u: the white flash, 0..15. */
    public static int m_118088_(float whiteness) {
        return (int) (whiteness * 15.0F);
    }

    /** v: red while hurt. */
    public static int m_118096_(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
