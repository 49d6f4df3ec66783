// Stand-in for Simple Voice Chat's VoicechatApi: the API SVC hands its plugins.
package de.maxhenkel.voicechat.api;

public class VoicechatApi {
    /** The API's handle on a Minecraft entity. */
    public Entity fromEntity(Object entity) {
        return new Entity((net.minecraft.world.entity.Entity) entity);
    }
}
