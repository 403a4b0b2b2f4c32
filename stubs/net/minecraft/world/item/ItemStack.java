// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: item, count, damage and data components; NBT save/parse.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    @Nullable private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item.components());
    }

    private ItemStack(Void nothing) {
        item = null;
        components = new LinkedHashMap<>();
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public void consume(int n, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player p && p.hasInfiniteMaterials())) shrink(n);
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : copyWithCount(count); }

    /**
     * A stack whose count has dropped to zero still copies here, so copyWithCount(5) on it gives
     * five items; Minecraft returns EMPTY for any empty stack.
     */
    public ItemStack copyWithCount(int n) {
        if (item == null || item == Items.AIR) return EMPTY;
        ItemStack s = new ItemStack(item, n);
        s.damage = damage;
        s.components.clear();
        s.components.putAll(components);
        return s;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack s = copy();
        setCount(0);
        return s;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }

    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    // ---- stacking and damage ----
    public int getMaxStackSize() { return item == null ? 1 : item.getDefaultMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }

    /**
     * Max damage, like max stack size above, comes from the item alone here; in Minecraft both are
     * stack components that a single stack can override.
     */
    public int getMaxDamage() { return item == null ? 0 : item.getMaxDamage(); }

    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    public boolean isDamaged() { return isDamageableItem() && damage > 0; }

    public int getDamageValue() { return Math.max(0, Math.min(damage, getMaxDamage())); }

    public void setDamageValue(int damage) { this.damage = Math.max(0, Math.min(damage, getMaxDamage())); }

    // ---- components ----
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        T v = updater.apply(getOrDefault(type, fallback));
        set(type, v);
        return v;
    }

    public boolean isEnchanted() {
        ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
        return e != null && !e.isEmpty();
    }

    /**
     * The enchantment_glint_override component is ignored here; in Minecraft it decides the glint
     * when present.
     */
    public boolean hasFoil() { return getItem().isFoil(this); }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    // ---- use ----
    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    // ---- comparison ----
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.getDamageValue() == b.getDamageValue() && Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- NBT: {id, count, components:{...}} holding the components that differ from the item's own ----
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return save(registries, new CompoundTag());
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = (CompoundTag) prefix;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", count);
        // Only custom_data, custom_name, damage and enchantments are written; Minecraft's codec
        // writes every component that differs from the item's defaults and stores the name as a
        // text component, not the plain string getString gives.
        CompoundTag c = new CompoundTag();
        Map<DataComponentType<?>, Object> base = getItem().components();
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null && !data.equals(base.get(DataComponents.CUSTOM_DATA))) c.put("minecraft:custom_data", data.copyTag());
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null && !name.equals(base.get(DataComponents.CUSTOM_NAME))) c.putString("minecraft:custom_name", name.getString());
        if (getDamageValue() > 0) c.putInt("minecraft:damage", getDamageValue());
        ItemEnchantments ench = get(DataComponents.ENCHANTMENTS);
        if (ench != null && !ench.isEmpty()) {
            CompoundTag levels = new CompoundTag();
            for (var e : ench.entrySet()) e.getKey().unwrapKey().ifPresent(k -> levels.putInt(k.location().toString(), e.getIntValue()));
            CompoundTag et = new CompoundTag();
            et.put("levels", levels);
            c.put("minecraft:enchantments", et);
        }
        if (!c.isEmpty()) tag.put("components", c);
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag t) || !t.contains("id")) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        Item item = id == null || !BuiltInRegistries.ITEM.containsKey(id) ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return Optional.empty();
        ItemStack s = new ItemStack(item, t.contains("count") ? t.getInt("count") : 1);
        if (s.getCount() <= 0 || s.getCount() > 99) return Optional.empty();
        CompoundTag c = t.getCompound("components");
        if (c.contains("minecraft:custom_data")) s.set(DataComponents.CUSTOM_DATA, CustomData.of(c.getCompound("minecraft:custom_data")));
        if (c.contains("minecraft:custom_name")) s.set(DataComponents.CUSTOM_NAME, Component.literal(c.getString("minecraft:custom_name")));
        if (c.contains("minecraft:damage")) s.setDamageValue(c.getInt("minecraft:damage"));
        CompoundTag levels = c.getCompound("minecraft:enchantments").getCompound("levels");
        // Enchantment levels are read only when registries is a RegistryAccess and are dropped
        // otherwise; Minecraft reads them through any lookup provider.
        if (!levels.isEmpty() && registries instanceof RegistryAccess ra) {
            ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            ra.<Enchantment>registry(Registries.ENCHANTMENT).ifPresent(r -> {
                for (String key : levels.getAllKeys()) {
                    ResourceLocation eid = ResourceLocation.tryParse(key);
                    if (eid != null) r.getHolder(eid).ifPresent(h -> m.set(h, levels.getInt(key)));
                }
            });
            s.set(DataComponents.ENCHANTMENTS, m.toImmutable());
        }
        return Optional.of(s);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
