/*
 * Records one aura placed on a specific face of a block: its position, face, the id of the
 * definition it came from, an optional embedded copy of that definition, an indicator flag and an
 * optional owner. fromDefinition takes a snapshot of the definition through deepCopy at placement
 * time, so later edits to the source definition don't show through getEmbedded. CODEC stores the
 * owner as a string, while save/load use CompoundTag with a packed long position and UUID tags.
 * faceKey and key build a string that identifies one block face.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;

public class WorldPlacedAura {
    /**
     * In codec form "embedded" may be absent, the indicator defaults to true, and the owner is a
     * string in which "" means no owner.
     */
    public static final Codec<WorldPlacedAura> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(a -> a.pos),
            Direction.CODEC.fieldOf("face").forGetter(a -> a.face),
            UUIDUtil.CODEC.fieldOf("auraDefinitionId").forGetter(a -> a.auraDefinitionId),
            AuraDefinition.CODEC.optionalFieldOf("embedded").forGetter(a -> Optional.ofNullable(a.embedded)),
            Codec.BOOL.optionalFieldOf("indicatorEnabled", true).forGetter(a -> a.indicatorEnabled),
            Codec.STRING.optionalFieldOf("ownerUuid", "").forGetter(a -> a.ownerUuid == null ? "" : a.ownerUuid.toString())
    ).apply(inst, (pos, face, defId, embedded, ind, owner) -> {
        UUID ownerId = null;
        if (owner != null && !owner.isEmpty()) {
            // A malformed owner string becomes null rather than failing the whole decode.
            try { ownerId = UUID.fromString(owner); } catch (IllegalArgumentException ignored) {}
        }
        return new WorldPlacedAura(pos, face, defId, embedded.orElse(null), ind, ownerId);
    }));

    private final BlockPos pos;
    private final Direction face;
    private final UUID auraDefinitionId;
    private AuraDefinition embedded;
    private boolean indicatorEnabled;
    private final UUID ownerUuid;

    public WorldPlacedAura(BlockPos pos, Direction face, UUID auraDefinitionId, AuraDefinition embedded,
                           boolean indicatorEnabled, UUID ownerUuid) {
        // Stores an immutable position, so a mutable BlockPos passed in and moved later can't
        // shift this aura.
        this.pos = pos.immutable();
        this.face = face;
        this.auraDefinitionId = auraDefinitionId;
        this.embedded = embedded;
        this.indicatorEnabled = indicatorEnabled;
        this.ownerUuid = ownerUuid;
    }

    public static WorldPlacedAura fromDefinition(BlockPos pos, Direction face, AuraDefinition definition, UUID ownerUuid) {
        // The indicator state defaults to whether the definition's indicator is enabled.
        return fromDefinition(pos, face, definition, ownerUuid, definition.getIndicator().isEnabled());
    }

    public static WorldPlacedAura fromDefinition(BlockPos pos, Direction face, AuraDefinition definition, UUID ownerUuid, boolean indicatorEnabled) {
        AuraDefinition copy = definition.deepCopy(false);
        return new WorldPlacedAura(pos, face, definition.getId(), copy, indicatorEnabled, ownerUuid);
    }

    public BlockPos getPos() { return pos; }
    public Direction getFace() { return face; }
    public UUID getAuraDefinitionId() { return auraDefinitionId; }
    public AuraDefinition getEmbedded() { return embedded; }
    public void setEmbedded(AuraDefinition embedded) { this.embedded = embedded; }
    public boolean isIndicatorEnabled() { return indicatorEnabled; }
    public void setIndicatorEnabled(boolean indicatorEnabled) { this.indicatorEnabled = indicatorEnabled; }
    public UUID getOwnerUuid() { return ownerUuid; }

    public String faceKey() {
        return key(pos, face);
    }

    /**
     * Example: position (1, 64, -3) with face UP gives "1,64,-3|up", so each face of the same
     * block gets a distinct key.
     */
    public static String key(BlockPos pos, Direction face) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ() + "|" + face.getSerializedName();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("pos", pos.asLong());
        tag.putString("face", face.getSerializedName());
        tag.putUUID("auraDefinitionId", auraDefinitionId);
        if (embedded != null) tag.put("embedded", embedded.save());
        tag.putBoolean("indicatorEnabled", indicatorEnabled);
        if (ownerUuid != null) tag.putUUID("ownerUuid", ownerUuid);
        return tag;
    }

    public static WorldPlacedAura load(CompoundTag tag) {
        BlockPos pos = BlockPos.of(tag.getLong("pos"));
        Direction face = Direction.byName(tag.getString("face"));
        // An unknown or missing face name falls back to NORTH.
        if (face == null) face = Direction.NORTH;
        // Without a stored id a random UUID is generated, which is unlikely to match any existing
        // definition id.
        UUID defId = tag.hasUUID("auraDefinitionId") ? tag.getUUID("auraDefinitionId") : UUID.randomUUID();
        AuraDefinition embedded = tag.contains("embedded") ? AuraDefinition.load(tag.getCompound("embedded")) : null;
        // An absent flag reads as true, matching the codec default, so only an explicit false
        // disables the indicator.
        boolean ind = !tag.contains("indicatorEnabled") || tag.getBoolean("indicatorEnabled");
        UUID owner = tag.hasUUID("ownerUuid") ? tag.getUUID("ownerUuid") : null;
        return new WorldPlacedAura(pos, face, defId, embedded, ind, owner);
    }
}
