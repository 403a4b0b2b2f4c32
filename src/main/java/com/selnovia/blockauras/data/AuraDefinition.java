/*
 * Holds one aura or aura group as a tree node: an identity, a name, a link to its parent group,
 * nested child definitions, the trigger, effect, limit and indicator settings, and an optional
 * bound block position with a face. Two serialized forms carry the same tree: the CODEC, and the
 * hand-written save/load pair over NBT compounds. Both fill absent values with defaults, so
 * partial data still yields a usable node. deepCopy duplicates a whole subtree and can give it
 * fresh UUIDs, rewiring each copied child to point at its copied parent. Each node owns a mutable
 * children list, so edits made through getChildren change the tree in place.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class AuraDefinition {
    /**
     * Codec.recursive lets the children field refer to this same codec, so nested groups encode to
     * any depth. The bound fields are not constructor parameters, so the apply lambda assigns them
     * after construction. An absent or empty boundFace falls back to north, matching setBoundFace.
     */
    public static final Codec<AuraDefinition> CODEC = Codec.recursive("AuraDefinition", self -> RecordCodecBuilder.create(instance -> instance.group(
        UUIDUtil.CODEC.fieldOf("id").forGetter(d -> d.id),
        Codec.STRING.fieldOf("name").forGetter(d -> d.name),
        UUIDUtil.CODEC.optionalFieldOf("parentGroupId").forGetter(d -> Optional.ofNullable(d.parentGroupId)),
        Codec.BOOL.optionalFieldOf("group", false).forGetter(d -> d.group),
        self.listOf().optionalFieldOf("children", List.of()).forGetter(d -> d.children),
        TriggerSet.CODEC.optionalFieldOf("triggers", new TriggerSet()).forGetter(d -> d.triggers),
        EffectSet.CODEC.optionalFieldOf("effects", new EffectSet()).forGetter(d -> d.effects),
        Limits.CODEC.optionalFieldOf("limits", new Limits()).forGetter(d -> d.limits),
        Indicator.CODEC.optionalFieldOf("indicator", new Indicator()).forGetter(d -> d.indicator),
        Codec.BOOL.optionalFieldOf("expanded", true).forGetter(d -> d.expanded),
        Codec.BOOL.optionalFieldOf("boundSet", false).forGetter(d -> d.boundSet),
        Codec.INT.optionalFieldOf("boundX", 0).forGetter(d -> d.boundX),
        Codec.INT.optionalFieldOf("boundY", 0).forGetter(d -> d.boundY),
        Codec.INT.optionalFieldOf("boundZ", 0).forGetter(d -> d.boundZ),
        Codec.STRING.optionalFieldOf("boundFace", "north").forGetter(d -> d.boundFace)
    ).apply(instance, (id, name, parentGroupId, group, children, triggers, effects, limits, indicator, expanded,
                       boundSet, boundX, boundY, boundZ, boundFace) -> {
        AuraDefinition d = new AuraDefinition(id, name, parentGroupId.orElse(null), group, children, triggers, effects, limits, indicator, expanded);
        d.boundSet = boundSet;
        d.boundX = boundX;
        d.boundY = boundY;
        d.boundZ = boundZ;
        d.boundFace = boundFace != null && !boundFace.isEmpty() ? boundFace : "north";
        return d;
    })));

    /**
     * Final, so a node never changes identity; deepCopy(true) and AuraImportExport.withFreshIds
     * build new nodes instead.
     */
    private final UUID id;
    private String name;
    /**
     * UUID of the enclosing group, or null for a top-level node. It is kept apart from the
     * parent's children list, so moving a node means updating both.
     */
    private UUID parentGroupId;
    private boolean group;
    private final List<AuraDefinition> children;
    private TriggerSet triggers;
    private EffectSet effects;
    private Limits limits;
    private Indicator indicator;
    private boolean expanded;
    /**
     * Says whether boundX/Y/Z and boundFace describe a real position; while it is false,
     * formatBoundDisplay ignores the coordinates.
     */
    private boolean boundSet;
    private int boundX;
    private int boundY;
    private int boundZ;
    private String boundFace = "north";

    /**
     * Null arguments for name, children and each settings object are replaced with defaults, so
     * those getters return non-null values straight after construction. A null name becomes New
     * Aura here, whereas setName turns null into an empty string. The children list is copied into
     * a new ArrayList, so an immutable List.of(), such as the codec default, still yields a list
     * that can be added to.
     */
    public AuraDefinition(UUID id, String name, UUID parentGroupId, boolean group, List<AuraDefinition> children,
                          TriggerSet triggers, EffectSet effects, Limits limits, Indicator indicator, boolean expanded) {
        this.id = id;
        this.name = name == null ? "New Aura" : name;
        this.parentGroupId = parentGroupId;
        this.group = group;
        this.children = new ArrayList<>(children == null ? List.of() : children);
        this.triggers = triggers == null ? new TriggerSet() : triggers;
        this.effects = effects == null ? new EffectSet() : effects;
        this.limits = limits == null ? new Limits() : limits;
        this.indicator = indicator == null ? new Indicator() : indicator;
        this.expanded = expanded;
    }

    /**
     * Builds a top-level node with a random UUID, fresh default settings and expanded set to true;
     * createGroup below differs only in setting the group flag.
     */
    public static AuraDefinition createAura(String name) {
        return new AuraDefinition(UUID.randomUUID(), name, null, false, new ArrayList<>(),
            new TriggerSet(), new EffectSet(), new Limits(), new Indicator(), true);
    }

    public static AuraDefinition createGroup(String name) {
        return new AuraDefinition(UUID.randomUUID(), name, null, true, new ArrayList<>(),
            new TriggerSet(), new EffectSet(), new Limits(), new Indicator(), true);
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name == null ? "" : name; }
    public UUID getParentGroupId() { return parentGroupId; }
    public void setParentGroupId(UUID parentGroupId) { this.parentGroupId = parentGroupId; }
    public boolean isGroup() { return group; }
    public void setGroup(boolean group) { this.group = group; }
    /**
     * Returns the live list, not a copy: adding or removing here edits this node's subtree
     * directly, and the children's parentGroupId values are not touched by it.
     */
    public List<AuraDefinition> getChildren() { return children; }
    public TriggerSet getTriggers() { return triggers; }
    public void setTriggers(TriggerSet triggers) { this.triggers = triggers; }
    public EffectSet getEffects() { return effects; }
    public void setEffects(EffectSet effects) { this.effects = effects; }
    public Limits getLimits() { return limits; }
    public void setLimits(Limits limits) { this.limits = limits; }
    public Indicator getIndicator() { return indicator; }
    public void setIndicator(Indicator indicator) { this.indicator = indicator; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public boolean isBoundSet() { return boundSet; }
    public void setBoundSet(boolean boundSet) { this.boundSet = boundSet; }
    public int getBoundX() { return boundX; }
    public void setBoundX(int boundX) { this.boundX = boundX; }
    public int getBoundY() { return boundY; }
    public void setBoundY(int boundY) { this.boundY = boundY; }
    public int getBoundZ() { return boundZ; }
    public void setBoundZ(int boundZ) { this.boundZ = boundZ; }
    public String getBoundFace() { return boundFace; }
    public void setBoundFace(String boundFace) { this.boundFace = boundFace != null && !boundFace.isEmpty() ? boundFace : "north"; }

    /**
     * Marks the position as set and stores it in one call; the face passes through setBoundFace,
     * so null or empty becomes north. Example: setBound(10, 64, -3, null) makes formatBoundDisplay
     * return 10 64 -3 north.
     */
    public void setBound(int x, int y, int z, String face) {
        this.boundSet = true;
        this.boundX = x;
        this.boundY = y;
        this.boundZ = z;
        setBoundFace(face);
    }

    public String formatBoundDisplay() {
        if (!boundSet) {
            return "";
        }
        return boundX + " " + boundY + " " + boundZ + " " + boundFace;
    }

    /**
     * Copies this subtree recursively, copying every settings object through its own copy method.
     * With newIds true, every node gets a new random UUID and a (Copy) suffix on its name, and
     * each copied child's parentGroupId points at its parent's new id. The root keeps its original
     * parentGroupId, so the copy sits in the same group as the source. With newIds false, ids,
     * names and parent links are kept unchanged.
     */
    public AuraDefinition deepCopy(boolean newIds) {
        UUID newId = newIds ? UUID.randomUUID() : id;
        List<AuraDefinition> copiedChildren = new ArrayList<>();
        for (AuraDefinition child : children) {
            AuraDefinition copiedChild = child.deepCopy(newIds);
            if (newIds) {
                copiedChild.setParentGroupId(newId);
            }
            copiedChildren.add(copiedChild);
        }
        AuraDefinition copy = new AuraDefinition(newId, name + (newIds ? " (Copy)" : ""), parentGroupId, group,
            copiedChildren, triggers.copy(), effects.copy(), limits.copy(), indicator.copy(), expanded);
        copy.boundSet = boundSet;
        copy.boundX = boundX;
        copy.boundY = boundY;
        copy.boundZ = boundZ;
        copy.boundFace = boundFace;
        return copy;
    }

    /**
     * Writes every field, including bound data even when boundSet is false, and nests children as
     * a list of compounds built by recursive save calls. parentGroupId is left out when null,
     * which load reads back as null.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("name", name);
        if (parentGroupId != null) {
            tag.putUUID("parentGroupId", parentGroupId);
        }
        tag.putBoolean("group", group);
        tag.putBoolean("expanded", expanded);
        tag.put("triggers", triggers.save());
        tag.put("effects", effects.save());
        tag.put("limits", limits.save());
        tag.put("indicator", indicator.save());
        tag.putBoolean("boundSet", boundSet);
        tag.putInt("boundX", boundX);
        tag.putInt("boundY", boundY);
        tag.putInt("boundZ", boundZ);
        tag.putString("boundFace", boundFace == null ? "north" : boundFace);
        ListTag childList = new ListTag();
        for (AuraDefinition child : children) {
            childList.add(child.save());
        }
        tag.put("children", childList);
        return tag;
    }

    /**
     * Reverses save and supplies a default for anything missing: a random UUID when id is absent,
     * and default settings objects when a section is absent or not a compound. Children load
     * recursively before the parent is built, because the constructor takes the finished list.
     * When they are absent, boundSet and the coordinates take CompoundTag's false and 0 defaults.
     */
    public static AuraDefinition load(CompoundTag tag) {
        UUID id = tag.hasUUID("id") ? tag.getUUID("id") : UUID.randomUUID();
        UUID parent = tag.hasUUID("parentGroupId") ? tag.getUUID("parentGroupId") : null;
        List<AuraDefinition> children = new ArrayList<>();
        ListTag childList = tag.getList("children", Tag.TAG_COMPOUND);
        for (int i = 0; i < childList.size(); i++) {
            children.add(load(childList.getCompound(i)));
        }
        TriggerSet triggers = tag.contains("triggers", Tag.TAG_COMPOUND)
            ? TriggerSet.load(tag.getCompound("triggers")) : new TriggerSet();
        EffectSet effects = tag.contains("effects", Tag.TAG_COMPOUND)
            ? EffectSet.load(tag.getCompound("effects")) : new EffectSet();
        Limits limits = tag.contains("limits", Tag.TAG_COMPOUND)
            ? Limits.load(tag.getCompound("limits")) : new Limits();
        Indicator indicator = tag.contains("indicator", Tag.TAG_COMPOUND)
            ? Indicator.load(tag.getCompound("indicator")) : new Indicator();
        // An absent key means expanded, matching the codec's default of true; only a stored false
        // collapses the node.
        boolean expanded = !tag.contains("expanded") || tag.getBoolean("expanded");
        AuraDefinition def = new AuraDefinition(id, tag.getString("name"), parent,
            tag.getBoolean("group"), children, triggers, effects, limits, indicator, expanded);
        def.boundSet = tag.getBoolean("boundSet");
        def.boundX = tag.getInt("boundX");
        def.boundY = tag.getInt("boundY");
        def.boundZ = tag.getInt("boundZ");
        // A boundFace tag of another tag type, or an empty string, is treated as north.
        def.boundFace = tag.contains("boundFace", Tag.TAG_STRING) ? tag.getString("boundFace") : "north";
        if (def.boundFace == null || def.boundFace.isEmpty()) {
            def.boundFace = "north";
        }
        return def;
    }
}
