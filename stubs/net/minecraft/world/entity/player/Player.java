// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: inventory, menus, abilities, food, xp, messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private final GameProfile gameProfile;
    /** Host helper: the chat lines and action-bar lines shown to this player, oldest first. */
    public final List<Component> chatMessages = new ArrayList<>();
    public final List<Component> overlayMessages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        setUUID(profile.getId());
        gameProfile = profile;
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0f);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public String getScoreboardName() { return gameProfile.getName(); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public FoodData getFoodData() { return foodData; }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    /**
     * This stub stores the message in one of the two lists, while Minecraft's Player leaves this
     * empty for its server and client subclasses to deliver.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? overlayMessages : chatMessages).add(message);
    }

    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    // ---- equipment through the inventory ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // The stack is stored without the equip sound and event that Minecraft's Player triggers
        // through onEquipItem.
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return switch (pose) {
            case CROUCHING -> EntityDimensions.scalable(0.6f, 1.5f).withEyeHeight(1.27f);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.scalable(0.6f, 0.6f).withEyeHeight(0.4f);
            // Minecraft gives DYING a standing eye height of 1.62 rather than 0.2.
            case SLEEPING, DYING -> EntityDimensions.fixed(0.2f, 0.2f).withEyeHeight(0.2f);
            default -> super.getDimensions(pose);
        };
    }

    /**
     * Once abilities are invulnerable, every source counts here; in Minecraft this ability does
     * not block damage types that bypass invulnerability, and game rules decide drowning, fall,
     * fire and freeze damage.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource source) { return super.isInvulnerableTo(source) || abilities.invulnerable; }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        foodData.eat(food);
        if (hasInfiniteMaterials()) return stack;
        return super.eat(level, stack, food);
    }

    public void startFallFlying() { setFallFlying(true); }

    public void stopFallFlying() { setFallFlying(false); }

    /**
     * This only jumps; Minecraft's Player also adds food exhaustion for the jump, more when
     * sprinting.
     */
    @Override
    public void jumpFromGround() { super.jumpFromGround(); }

    @Override
    public void tick() {
        super.tick();
        updatePlayerPose();
    }

    protected void updatePlayerPose() {
        Pose pose;
        if (isFallFlying()) pose = Pose.FALL_FLYING;
        else if (isSleeping()) pose = Pose.SLEEPING;
        else if (isSwimming()) pose = Pose.SWIMMING;
        else if (isAutoSpinAttack()) pose = Pose.SPIN_ATTACK;
        else if (isShiftKeyDown() && !abilities.flying) pose = Pose.CROUCHING;
        else pose = Pose.STANDING;
        // There is no check that the pose fits the surrounding blocks, where Minecraft falls back
        // to crouching or swimming, and a spectator is always set standing.
        if (!isDeadOrDying()) setPose(isSpectator() ? Pose.STANDING : pose);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    /** Throws the stack out from the player's eyes (or all around), as a new ItemEntity in the level. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setPickUpDelay(40);
        if (includeThrowerName) e.setThrower(this);
        if (dropAround) {
            double a = level().random.nextFloat() * Math.PI * 2;
            double f = level().random.nextFloat() * 0.5;
            e.setDeltaMovement(-Math.sin(a) * f, 0.2, Math.cos(a) * f);
        } else {
            Vec3 look = getLookAngle();
            // The throw goes straight along the look vector; Minecraft adds a small random jitter
            // to this motion.
            e.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        // Minecraft's Player only builds the entity and leaves adding it to its server subclass;
        // this stub adds it itself off the client.
        if (!level().isClientSide) level().addFreshEntity(e);
        return e;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(registryAccess(), new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        // Minecraft's abilities tag also holds flySpeed and walkSpeed, so speeds are neither saved
        // nor loaded here.
        CompoundTag ab = new CompoundTag();
        ab.putBoolean("invulnerable", abilities.invulnerable);
        ab.putBoolean("flying", abilities.flying);
        ab.putBoolean("mayfly", abilities.mayfly);
        ab.putBoolean("instabuild", abilities.instabuild);
        ab.putBoolean("mayBuild", abilities.mayBuild);
        tag.put("abilities", ab);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(registryAccess(), tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        if (tag.contains("abilities")) {
            CompoundTag ab = tag.getCompound("abilities");
            abilities.invulnerable = ab.getBoolean("invulnerable");
            abilities.flying = ab.getBoolean("flying");
            abilities.mayfly = ab.getBoolean("mayfly");
            abilities.instabuild = ab.getBoolean("instabuild");
            abilities.mayBuild = ab.getBoolean("mayBuild");
        }
    }
}
