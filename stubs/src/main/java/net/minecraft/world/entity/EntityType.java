// Stand-in for Minecraft's EntityType: makes entities of one kind, with their size, category and English name (a mod's
// from its assets/<mod>/lang/en_us.json). The game's kinds the mod uses are registered under their ids.
package net.minecraft.world.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** PLAYER: made by the server when a player joins, never by create. */
    public static final EntityType<Player> f_20532_ = register("player", "Player", (type, level) -> null, MobCategory.MISC, 0.6F, 1.8F);
    /** ITEM. */
    public static final EntityType<ItemEntity> f_20461_ = register("item", "Item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    /** EXPERIENCE_ORB. */
    public static final EntityType<ExperienceOrb> f_20570_ = register("experience_orb", "Experience Orb", ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F);
    /** LIGHTNING_BOLT. */
    public static final EntityType<LightningBolt> f_20465_ = register("lightning_bolt", "Lightning Bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    /** BOAT. */
    public static final EntityType<Boat> f_20552_ = register("boat", "Boat", Boat::new, MobCategory.MISC, 1.375F, 0.5625F);
    /** ZOMBIE. */
    public static final EntityType<Zombie> f_20501_ = register("zombie", "Zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    /** CREEPER. */
    public static final EntityType<Monster> f_20558_ = register("creeper", "Creeper", EntityType::monster, MobCategory.MONSTER, 0.6F, 1.7F);
    /** SPIDER. */
    public static final EntityType<Monster> f_20479_ = register("spider", "Spider", EntityType::monster, MobCategory.MONSTER, 1.4F, 0.9F);
    /** CAVE_SPIDER. */
    public static final EntityType<Monster> f_20554_ = register("cave_spider", "Cave Spider", EntityType::monster, MobCategory.MONSTER, 0.7F, 0.5F);
    /** ENDERMAN. */
    public static final EntityType<Monster> f_20566_ = register("enderman", "Enderman", EntityType::monster, MobCategory.MONSTER, 0.6F, 2.9F);
    /** BAT. */
    public static final EntityType<Bat> f_20549_ = register("bat", "Bat", Bat::new, MobCategory.AMBIENT, 0.5F, 0.9F);
    /** WOLF. */
    public static final EntityType<Wolf> f_20499_ = register("wolf", "Wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
    /** CAT. */
    public static final EntityType<Cat> f_20553_ = register("cat", "Cat", Cat::new, MobCategory.CREATURE, 0.6F, 0.7F);
    /** VILLAGER. */
    public static final EntityType<Villager> f_20492_ = register("villager", "Villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    /** ARMOR_STAND. */
    public static final EntityType<ArmorStand> f_20529_ = register("armor_stand", "Armor Stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String id;
    private String englishName;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    /** create: a new entity of this kind in that level, not yet added to it. */
    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    /** getDimensions. */
    public EntityDimensions m_20680_() {
        return EntityDimensions.m_20395_(width, height);
    }

    /** getDescriptionId: entity.<namespace>.<path> of its registry id. */
    public String m_20675_() {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(this);
        return key == null ? "entity." + id.replace(':', '.') : "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    /** getDescription: its name in English. */
    public Component m_20676_() {
        if (englishName == null) {
            englishName = lookUpEnglishName(m_20675_());
        }
        // The game's getDescription returns a translatable component keyed by the description id,
        // shown in each reader's language; this stub returns a literal component with English
        // text, looked up once and then kept in englishName.
        return Component.m_237113_(englishName);
    }

    @Override
    public String toString() {
        return id;
    }

    private static <T extends Entity> EntityType<T> register(String path, String englishName, EntityFactory<T> factory, MobCategory category,
            float width, float height) {
        EntityType<T> type = new EntityType<>(factory, category, width, height, "minecraft:" + path);
        // Vanilla kinds get a fixed English name here, so no lang file is read for them.
        type.englishName = englishName;
        return BuiltInRegistries.f_256780_.register("minecraft:" + path, type);
    }

    private static Monster monster(EntityType<Monster> type, Level level) {
        return new Monster(type, level) {
        };
    }

    /** The key's line in its mod's en_us.json on the class path, else the key itself. */
    private static String lookUpEnglishName(String key) {
        String[] parts = key.split("\\.", 3);
        String file = parts.length == 3 ? "assets/" + parts[1] + "/lang/en_us.json" : null;
        try (InputStream in = file == null ? null : Thread.currentThread().getContextClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                // The lang file is scanned with a pattern for the key's own line, not parsed as
                // JSON; only escaped quotes are unescaped in the match.
                Matcher line = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                        .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (line.find()) {
                    return line.group(1).replace("\\\"", "\"");
                }
            }
        } catch (IOException unreadable) {
            return key;
        }
        // A missing or unreadable lang file, a key without two dots, or a key absent from the file
        // gives the key itself as the name.
        return key;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create. */
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of. */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized. */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** build. */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, width, height, id);
        }
    }
}
