// Stand-in for Minecraft's CameraType: first person, or behind or in front of the player.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    /** isFirstPerson. */
    public boolean m_90612_() {
        return this == FIRST_PERSON;
    }

    /** isMirrored: the camera looks back at the player. */
    public boolean m_90613_() {
        return this == THIRD_PERSON_FRONT;
    }

    /** cycle: the next one, as F5 switches. */
    public CameraType m_90614_() {
        return values()[(ordinal() + 1) % values().length];
    }
}
