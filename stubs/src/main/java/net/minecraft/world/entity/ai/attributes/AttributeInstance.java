// Stand-in for Minecraft's AttributeInstance: an entity's value of one attribute: a base value, times its modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<String, Double> multipliers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /** setBaseValue. */
    public void m_22100_(double value) {
        baseValue = value;
    }

    /** getValue: the base value with each modifier's share added (a sprint adds 30% of the speed). */
    public double m_22135_() {
        double value = baseValue;
        for (double share : multipliers.values()) {
            value += baseValue * share;
        }
        return value;
    }

    /** Adds (or with 0 removes) a modifier of that name that adds that share of the base value. */
    public void setModifier(String name, double share) {
        if (share == 0) {
            multipliers.remove(name);
        } else {
            multipliers.put(name, share);
        }
    }

    @Override
    public String toString() {
        return attribute + "=" + m_22135_();
    }
}
