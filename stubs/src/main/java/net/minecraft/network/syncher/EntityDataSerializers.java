// Stand-in for Minecraft's EntityDataSerializers: the kinds of synced entity data the mod uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public final class EntityDataSerializers {
    /** BOOLEAN. */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {
    };
    /** OPTIONAL_UUID. */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
