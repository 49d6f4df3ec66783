// Stand-in for Minecraft's ItemStack: some items of one kind, with their damage, name and tag.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** EMPTY. */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of: reads a stack saved by save(). */
    public static ItemStack m_41712_(CompoundTag saved) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(saved.m_128461_("id")));
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.m_128445_("Count"));
        if (saved.m_128441_("tag")) {
            stack.tag = saved.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    /** matches: both empty, or the same item, count and tag. */
    public static boolean m_41728_(ItemStack first, ItemStack second) {
        return first.m_41619_() && second.m_41619_() || first.m_41613_() == second.m_41613_() && m_150942_(first, second);
    }

    /** isSameItemSameTags. */
    public static boolean m_150942_(ItemStack first, ItemStack second) {
        return first.item == second.item && Objects.equals(first.tag, second.tag);
    }

    /** save. */
    public CompoundTag m_41739_(CompoundTag target) {
        target.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_())));
        target.m_128344_("Count", (byte) count);
        if (tag != null) {
            target.m_128365_("tag", tag.m_6426_());
        }
        return target;
    }

    /** getItem: air for an empty stack. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** is. */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** isEmpty. */
    public boolean m_41619_() {
        return item == null || count <= 0 || item == Items.f_41852_;
    }

    /** getCount. */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount. */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** grow. */
    public void m_41769_(int amount) {
        count += amount;
    }

    /** shrink. */
    public void m_41774_(int amount) {
        count -= amount;
    }

    /** split: takes up to that many off this stack. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack split = m_41777_();
        split.count = taken;
        count -= taken;
        return split;
    }

    /** copy. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    /** isEdible. */
    public boolean m_41614_() {
        return m_41720_().isEdible();
    }

    /** getUseDuration: ticks one use takes: 32 to eat, 72000 (until let go) to raise a shield; 0 when it is not used so. */
    public int m_41779_() {
        return m_41614_() ? 32 : m_41720_() instanceof ShieldItem ? 72000 : 0;
    }

    /** getUseAnimation: how a holder shows using it (eating, raising a shield). */
    public UseAnim m_41780_() {
        return m_41614_() ? UseAnim.EAT : m_41720_() instanceof ShieldItem ? UseAnim.BLOCK : UseAnim.NONE;
    }

    /** getMaxStackSize. */
    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    /** getTag. */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag. */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** setTag. */
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /** setDamageValue. */
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    /** setHoverName. */
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    /** getHoverName: the custom name, else the item's id. */
    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        return Component.m_237113_(display != null && display.m_128441_("Name") ? display.m_128461_("Name") : String.valueOf(m_41720_()));
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
