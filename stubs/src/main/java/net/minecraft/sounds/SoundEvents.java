// Stand-in for Minecraft's SoundEvents: the sounds the mod and the host's blocks play.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** CHEST_OPEN. */ public static final SoundEvent f_11749_ = register("block.chest.open");
    /** BARREL_OPEN. */ public static final SoundEvent f_11725_ = register("block.barrel.open");
    /** ENDER_CHEST_OPEN. */ public static final SoundEvent f_11889_ = register("block.ender_chest.open");
    /** SHULKER_BOX_OPEN. */ public static final SoundEvent f_12409_ = register("block.shulker_box.open");
    /** IRON_DOOR_CLOSE. */ public static final SoundEvent f_12055_ = register("block.iron_door.close");
    /** IRON_DOOR_OPEN. */ public static final SoundEvent f_12056_ = register("block.iron_door.open");
    /** WOODEN_DOOR_CLOSE. */ public static final SoundEvent f_12626_ = register("block.wooden_door.close");
    /** WOODEN_DOOR_OPEN. */ public static final SoundEvent f_12627_ = register("block.wooden_door.open");
    /** IRON_TRAPDOOR_CLOSE. */ public static final SoundEvent f_12011_ = register("block.iron_trapdoor.close");
    /** IRON_TRAPDOOR_OPEN. */ public static final SoundEvent f_12012_ = register("block.iron_trapdoor.open");
    /** WOODEN_TRAPDOOR_CLOSE. */ public static final SoundEvent f_12628_ = register("block.wooden_trapdoor.close");
    /** WOODEN_TRAPDOOR_OPEN. */ public static final SoundEvent f_12629_ = register("block.wooden_trapdoor.open");
    /** FENCE_GATE_CLOSE. */ public static final SoundEvent f_11872_ = register("block.fence_gate.close");
    /** FENCE_GATE_OPEN. */ public static final SoundEvent f_11873_ = register("block.fence_gate.open");
    /** ANVIL_USE. */ public static final SoundEvent f_11671_ = register("block.anvil.use");
    /** AMBIENT_CAVE: a holder, as in 1.20.1. */ public static final Holder<SoundEvent> f_11689_ = Holder.m_205709_(register("ambient.cave"));
    /** BELL_BLOCK. */ public static final SoundEvent f_11699_ = register("block.bell.use");
    /** BOOK_PAGE_TURN. */ public static final SoundEvent f_11713_ = register("item.book.page_turn");
    /** BARREL_CLOSE. */ public static final SoundEvent f_11724_ = register("block.barrel.close");
    /** CHEST_CLOSE. */ public static final SoundEvent f_11747_ = register("block.chest.close");
    /** CAMPFIRE_CRACKLE. */ public static final SoundEvent f_11784_ = register("block.campfire.crackle");
    /** CAT_HISS. */ public static final SoundEvent f_11789_ = register("entity.cat.hiss");
    /** CREEPER_PRIMED. */ public static final SoundEvent f_11837_ = register("entity.creeper.primed");
    /** ENDERMAN_STARE. */ public static final SoundEvent f_11851_ = register("entity.enderman.stare");
    /** EXPERIENCE_ORB_PICKUP. */ public static final SoundEvent f_11871_ = register("entity.experience_orb.pickup");
    /** ENDERMAN_AMBIENT. */ public static final SoundEvent f_11899_ = register("entity.enderman.ambient");
    /** FURNACE_FIRE_CRACKLE. */ public static final SoundEvent f_11907_ = register("block.furnace.fire_crackle");
    /** GENERIC_EAT. */ public static final SoundEvent f_11912_ = register("entity.generic.eat");
    /** GENERIC_SPLASH. */ public static final SoundEvent f_11917_ = register("entity.generic.splash");
    /** FIRE_EXTINGUISH. */ public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    /** FISHING_BOBBER_THROW. */ public static final SoundEvent f_11941_ = register("entity.fishing_bobber.throw");
    /** HOE_TILL. */ public static final SoundEvent f_11955_ = register("item.hoe.till");
    /** GRASS_STEP. */ public static final SoundEvent f_11992_ = register("block.grass.step");
    /** ITEM_PICKUP. */ public static final SoundEvent f_12019_ = register("entity.item.pickup");
    /** LAVA_POP. */ public static final SoundEvent f_12032_ = register("block.lava.pop");
    /** MINECART_RIDING. */ public static final SoundEvent f_12070_ = register("entity.minecart.riding");
    /** LEVER_CLICK. */ public static final SoundEvent f_12088_ = register("block.lever.click");
    /** LIGHTNING_BOLT_THUNDER. */ public static final SoundEvent f_12090_ = register("entity.lightning_bolt.thunder");
    /** PHANTOM_SWOOP. */ public static final SoundEvent f_12232_ = register("entity.phantom.swoop");
    /** PISTON_EXTEND. */ public static final SoundEvent f_12312_ = register("block.piston.extend");
    /** PLAYER_ATTACK_CRIT. */ public static final SoundEvent f_12313_ = register("entity.player.attack.crit");
    /** SPIDER_STEP. */ public static final SoundEvent f_12435_ = register("entity.spider.step");
    /** STONE_BREAK. */ public static final SoundEvent f_12442_ = register("block.stone.break");
    /** STONE_BUTTON_CLICK_OFF. */ public static final SoundEvent f_12443_ = register("block.stone_button.click_off");
    /** STONE_PLACE. */ public static final SoundEvent f_12447_ = register("block.stone.place");
    /** TNT_PRIMED. */ public static final SoundEvent f_12512_ = register("entity.tnt.primed");
    /** ZOMBIE_ATTACK_WOODEN_DOOR. */ public static final SoundEvent f_12599_ = register("entity.zombie.attack_wooden_door");
    /** ZOMBIE_BREAK_WOODEN_DOOR. */ public static final SoundEvent f_12601_ = register("entity.zombie.break_wooden_door");
    /** WOLF_WHINE. */ public static final SoundEvent f_12625_ = register("entity.wolf.whine");
    /** AMETHYST_BLOCK_CHIME. */ public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    /** SCULK_SHRIEKER_SHRIEK. */ public static final SoundEvent f_215750_ = register("block.sculk_shrieker.shriek");
    /** SCULK_BLOCK_SPREAD. */ public static final SoundEvent f_215753_ = register("block.sculk.spread");
    /** WARDEN_HEARTBEAT. */ public static final SoundEvent f_215762_ = register("entity.warden.heartbeat");

    private SoundEvents() {
    }

    /** Registers a sound of the "minecraft" namespace (the host's block sound sets use it too). */
    public static SoundEvent register(String path) {
        // Unlike Minecraft's SoundEvents, where this method is private, this stub lets any code
        // register a sound. The path gets the default "minecraft" namespace, as a ResourceLocation
        // built from a bare path does.
        ResourceLocation id = new ResourceLocation(path);
        SoundEvent existing = BuiltInRegistries.f_256894_.m_7745_(id);
        // Asking again for a path that is already registered gives back the event already there
        // rather than registering a second one. Minecraft registers each sound once, as a
        // variable-range event built by SoundEvent.createVariableRangeEvent, not through a plain
        // constructor.
        return existing != null ? existing : BuiltInRegistries.f_256894_.register(path, new SoundEvent(id));
    }
}
