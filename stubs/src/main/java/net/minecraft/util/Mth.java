// Stand-in for Minecraft's Mth: small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** floor(double). */
    public static int m_14107_(double value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    /** floor(float). */
    public static int m_14143_(float value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    /** lerp(float). */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** clamp(int). */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float). */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** atan2. */
    public static double m_14136_(double y, double x) {
        // This stub returns the exact Math.atan2, while Minecraft's Mth.atan2 is a table-based
        // approximation, so angles may differ slightly.
        return Math.atan2(y, x);
    }

    /** lerp(double). */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** wrapDegrees(float): the same angle in -180..180. */
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        return wrapped < -180.0F ? wrapped + 360.0F : wrapped;
    }

    /** rotLerp: from start toward end the short way round. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    /** sin. */
    public static float m_14031_(float radians) {
        // This stub returns the exact Math.sin, and cos below does the same. Minecraft reads both
        // from a 65536-entry table, so its values differ slightly.
        return (float) Math.sin(radians);
    }

    /** cos. */
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }
}
