// Stand-in for Minecraft's Attribute: a named number a living entity has (health, speed, damage).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String id;
    private final double defaultValue;

    public Attribute(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    /** getDefaultValue. */
    public double m_22082_() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return id;
    }
}
