// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, attributes, equipment, damage, item use.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final java.util.Set<String> BYPASSES_ARMOR = java.util.Set.of("fall", "outOfWorld", "magic", "starve", "drown", "inWall", "genericKill", "freeze");
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    protected boolean dead;
    public int deathTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable private InteractionHand usedHand;
    protected int autoSpinAttackTicks;
    private boolean fallFlying;
    private Optional<BlockPos> sleepingPos = Optional.empty();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    // ---- attributes and health ----
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Creates a missing instance on demand, unlike the game, which returns null for an
        // attribute the entity does not have.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        double v = getAttribute(attribute).getValue();
        // Worn ArmorItem defence and toughness are added at each read here; the game applies them
        // as attribute modifiers when equipment changes.
        if (attribute == Attributes.ARMOR || attribute == Attributes.ARMOR_TOUGHNESS) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.isArmor() && getItemBySlot(slot).getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == slot) {
                    v += attribute == Attributes.ARMOR ? armor.getDefense() : armor.getToughness();
                }
            }
        }
        return attribute.value().sanitizeValue(v);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) { return getAttribute(attribute).getBaseValue(); }

    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0f, Math.min(health, getMaxHealth())); }

    public void heal(float amount) {
        if (getHealth() > 0) setHealth(getHealth() + amount);
    }

    public float getAbsorptionAmount() { return absorption; }

    public void setAbsorptionAmount(float amount) { absorption = Math.max(0f, amount); }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    public boolean isDeadOrDying() { return getHealth() <= 0f; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0f; }

    public boolean isBaby() { return false; }

    // ---- damage ----
    /** Applies the damage as the game does: the incoming-damage event, armour, absorption, then health; death at zero. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        if (amount <= 0f) return false;
        // Armour bypass is decided by message id from the fixed set here; the game uses the
        // bypasses_armor damage type tag.
        if (!BYPASSES_ARMOR.contains(source.getMsgId())) {
            float armor = (float) getAttributeValue(Attributes.ARMOR);
            float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float effective = Math.max(armor - amount / (2f + toughness / 4f), armor * 0.2f);
            amount *= 1f - Math.min(effective, 20f) / 25f;
        }
        // Unlike the game, there is no invulnerability window after a hit, and shields, resistance
        // and protection enchantments do not lower the damage.
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount -= absorbed;
        if (amount > 0f) setHealth(getHealth() - amount);
        hurtMarked = true;
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        setPose(Pose.DYING);
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // ---- item use ----
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    public boolean isUsingItem() { return !useItem.isEmpty() && usedHand != null; }

    public ItemStack getUseItem() { return useItem; }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    @Nullable
    public InteractionHand getUsedItemHand() { return usedHand; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usedHand = null;
        useItemRemaining = 0;
    }

    protected void completeUsingItem() {
        if (usedHand == null) return;
        InteractionHand hand = usedHand;
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    public boolean isBlocking() {
        return isUsingItem() && useItem.getItem().getUseAnimation(useItem) == net.minecraft.world.item.UseAnim.BLOCK
                && useItem.getUseDuration(this) - useItemRemaining >= 5;
    }

    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        // Only consumes one item here; the game also applies the food's effects and sounds.
        stack.consume(1, this);
        return stack;
    }

    // ---- movement state ----
    public boolean onClimbable() {
        if (isSpectator()) return false;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level().getBlockState(blockPosition()).getBlock());
        String p = id == null ? "" : id.getPath();
        // Matches block ids by name; the game uses the climbable block tag and also counts an open
        // trapdoor above a ladder.
        return p.equals("ladder") || p.equals("vine") || p.equals("scaffolding") || p.endsWith("_vines") || p.endsWith("_vines_plant");
    }

    public boolean isFallFlying() { return fallFlying; }

    protected void setFallFlying(boolean b) { fallFlying = b; }

    public boolean isAutoSpinAttack() { return autoSpinAttackTicks > 0; }

    public void startAutoSpinAttack(int ticks, float damage, ItemStack stack) {
        // Damage and stack are ignored here; the game keeps both for hits dealt during the spin.
        autoSpinAttackTicks = ticks;
        setPose(Pose.SPIN_ATTACK);
    }

    public Optional<BlockPos> getSleepingPos() { return sleepingPos; }

    public boolean isSleeping() { return sleepingPos.isPresent(); }

    public void startSleeping(BlockPos pos) {
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setPose(Pose.SLEEPING);
        sleepingPos = Optional.of(pos);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        sleepingPos = Optional.empty();
        setPose(Pose.STANDING);
    }

    /**
     * Fixed here; the game reads the jump strength attribute and the block's jump factor.
     */
    protected float getJumpPower() { return 0.42f; }

    public void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x, Math.max(getJumpPower(), m.y), m.z);
        if (isSprinting()) {
            double r = getYRot() * Math.PI / 180.0;
            setDeltaMovement(getDeltaMovement().add(-Math.sin(r) * 0.2, 0, Math.cos(r) * 0.2));
        }
        setOnGround(false);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isUsingItem() && --useItemRemaining <= 0) completeUsingItem();
        if (autoSpinAttackTicks > 0 && --autoSpinAttackTicks == 0 && hasPose(Pose.SPIN_ATTACK)) setPose(Pose.STANDING);
        if (isDeadOrDying() && !isRemoved() && !(this instanceof net.minecraft.world.entity.player.Player) && ++deathTime >= 20) remove(RemovalReason.KILLED);
    }

    // ---- NBT ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putShort("DeathTime", (short) deathTime);
        tag.putBoolean("FallFlying", fallFlying);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        deathTime = tag.getShort("DeathTime");
        fallFlying = tag.getBoolean("FallFlying");
    }
}
