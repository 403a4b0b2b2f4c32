package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Per-player aura container:
 *   - Hierarchical list of root aura definitions.
 *   - Selected aura pointer.
 */
public class PlayerAuraLibrary implements INBTSerializable<CompoundTag> {
    /**
     * A null selection is encoded as "". On decode, "" or an unparseable id leaves the selection
     * null instead of failing the whole library.
     */
    public static final Codec<PlayerAuraLibrary> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            AuraDefinition.CODEC.listOf().fieldOf("rootAuras").forGetter(l -> l.rootAuras),
            // Allow selectedAuraId to be absent / invalid gracefully.
            Codec.STRING.optionalFieldOf("selectedAuraId", "").forGetter(l -> l.selectedAuraId == null ? "" : l.selectedAuraId.toString())
    ).apply(inst, (roots, selected) -> {
        PlayerAuraLibrary lib = new PlayerAuraLibrary(roots);
        if (selected != null && !selected.isEmpty()) {
            try { lib.selectedAuraId = UUID.fromString(selected); } catch (IllegalArgumentException ignored) {}
        }
        return lib;
    }));

    public static final Supplier<PlayerAuraLibrary> FACTORY = PlayerAuraLibrary::new;

    private final List<AuraDefinition> rootAuras;
    private UUID selectedAuraId;

    public PlayerAuraLibrary() {
        this.rootAuras = new ArrayList<>();
    }

    public PlayerAuraLibrary(List<AuraDefinition> rootAuras) {
        // Always copies into an ArrayList, so the roots stay mutable even when given an immutable
        // list. Null becomes empty.
        this.rootAuras = new ArrayList<>(rootAuras == null ? List.of() : rootAuras);
    }

    /**
     * Returns the live list; changes made through it change this library.
     */
    public List<AuraDefinition> getRootAuras() {
        return rootAuras;
    }

    public UUID getSelectedAuraId() {
        return selectedAuraId;
    }

    public void setSelectedAuraId(UUID selectedAuraId) {
        this.selectedAuraId = selectedAuraId;
    }

    /**
     * The stored id may refer to a node that no longer exists, in which case this is empty.
     */
    public Optional<AuraDefinition> getSelectedAura() {
        if (selectedAuraId == null) return Optional.empty();
        return findById(selectedAuraId);
    }

    // --- Lookups ---
    public Optional<AuraDefinition> findById(UUID id) {
        return findById(rootAuras, id);
    }

    /**
     * Depth-first, parent before children; the first match in that order wins.
     */
    private static Optional<AuraDefinition> findById(List<AuraDefinition> list, UUID id) {
        for (AuraDefinition a : list) {
            if (a.getId().equals(id)) return Optional.of(a);
            Optional<AuraDefinition> child = findById(a.getChildren(), id);
            if (child.isPresent()) return child;
        }
        return Optional.empty();
    }

    // --- Mutations ---
    public AuraDefinition addAura(String name) {
        AuraDefinition a = AuraDefinition.createAura(name);
        rootAuras.add(a);
        selectedAuraId = a.getId();
        return a;
    }

    public AuraDefinition addGroup(String name) {
        AuraDefinition g = AuraDefinition.createGroup(name);
        rootAuras.add(g);
        selectedAuraId = g.getId();
        return g;
    }

    /**
     * Adds an externally constructed aura definition (e.g. result of import/deep copy)
     * at the root and selects it.
     */
    public AuraDefinition addImported(AuraDefinition aura) {
        if (aura == null) return null;
        // The node now sits at root, so its parent link must be cleared to match.
        aura.setParentGroupId(null);
        rootAuras.add(aura);
        selectedAuraId = aura.getId();
        return aura;
    }

    /**
     * Removes the whole subtree. Only an exact match on the selection resets it, to the first root
     * or null. A selected descendant keeps its id, and getSelectedAura then returns empty.
     */
    public boolean removeById(UUID id) {
        if (removeFromList(rootAuras, id)) {
            if (id.equals(selectedAuraId)) {
                selectedAuraId = rootAuras.isEmpty() ? null : rootAuras.get(0).getId();
            }
            return true;
        }
        return false;
    }

    private static boolean removeFromList(List<AuraDefinition> list, UUID id) {
        for (int i = 0; i < list.size(); i++) {
            AuraDefinition a = list.get(i);
            if (a.getId().equals(id)) {
                list.remove(i);
                return true;
            }
            if (removeFromList(a.getChildren(), id)) return true;
        }
        return false;
    }

    /**
     * Clones an aura by id. The clone is placed right after the source in its
     * parent list (root or group) and becomes the selection.
     */
    public Optional<AuraDefinition> cloneById(UUID id) {
        Optional<AuraDefinition> found = findById(id);
        if (found.isEmpty()) return Optional.empty();
        AuraDefinition original = found.get();
        AuraDefinition clone = original.deepCopy(true);

        // Insert after original in the proper list.
        if (original.getParentGroupId() == null) {
            // An index of -1 falls back to appending.
            int idx = indexOf(rootAuras, id);
            if (idx >= 0) rootAuras.add(idx + 1, clone); else rootAuras.add(clone);
            clone.setParentGroupId(null);
        } else {
            Optional<AuraDefinition> parent = findById(original.getParentGroupId());
            // If the parent group cannot be found, the clone is attached nowhere but is still
            // selected and returned.
            parent.ifPresent(p -> {
                int idx = indexOf(p.getChildren(), id);
                clone.setParentGroupId(p.getId());
                if (idx >= 0) p.getChildren().add(idx + 1, clone);
                else p.getChildren().add(clone);
            });
        }
        selectedAuraId = clone.getId();
        return Optional.of(clone);
    }

    private static int indexOf(List<AuraDefinition> list, UUID id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    /**
     * Returns true if {@code nodeId} lives somewhere inside the {@code ancestorId}
     * subtree, excluding the ancestor itself. Null ids yield false.
     */
    public boolean isStrictDescendant(UUID ancestorId, UUID nodeId) {
        // Searches only the ancestor's children, so the ancestor never counts as its own
        // descendant.
        if (ancestorId == null || nodeId == null || ancestorId.equals(nodeId)) return false;
        Optional<AuraDefinition> ancestor = findById(ancestorId);
        if (ancestor.isEmpty()) return false;
        return findById(ancestor.get().getChildren(), nodeId).isPresent();
    }

    /**
     * Removes a node from its current parent (root list or group children)
     * and returns it without re-attaching it anywhere.
     */
    public Optional<AuraDefinition> detach(UUID id) {
        Optional<AuraDefinition> found = findById(id);
        if (found.isEmpty()) return Optional.empty();
        // Searches from root, so the node is removed from whichever list holds it.
        detachFromList(rootAuras, id);
        found.get().setParentGroupId(null);
        return found;
    }

    private static boolean detachFromList(List<AuraDefinition> list, UUID id) {
        for (int i = 0; i < list.size(); i++) {
            AuraDefinition a = list.get(i);
            if (a.getId().equals(id)) {
                list.remove(i);
                return true;
            }
            if (detachFromList(a.getChildren(), id)) return true;
        }
        return false;
    }

    /**
     * Moves the entry whose id is {@code id} into the destination descriptor
     * {@code newParentId} (null = root, else a group id). Inserts at
     * {@code insertIndex} of the destination list (clamped to its size).
     *
     * Cycle prevention: refuses to drop a group inside one of its own
     * descendants and refuses to drop onto itself.
     */
    public boolean moveEntry(UUID id, UUID newParentId, int insertIndex) {
        // Moving a node onto itself, or into its own subtree, would create a cycle.
        if (id == null || id.equals(newParentId)) return false;
        if (newParentId != null && isStrictDescendant(id, newParentId)) return false;

        Optional<AuraDefinition> found = findById(id);
        if (found.isEmpty()) return false;
        AuraDefinition node = found.get();

        // Resolve destination list.
        List<AuraDefinition> dest;
        if (newParentId == null) {
            dest = rootAuras;
        } else {
            Optional<AuraDefinition> parentOpt = findById(newParentId);
            if (parentOpt.isEmpty() || !parentOpt.get().isGroup()) return false;
            dest = parentOpt.get().getChildren();
        }

        // Capture the node's index in the destination list BEFORE detach mutates it.
        int fromIndex = indexOf(dest, id);
        detachFromList(rootAuras, id);

        // If the source lived in the destination list before our drop slot,
        // removing it shifted everything after it left by one.
        if (fromIndex >= 0 && fromIndex < insertIndex) insertIndex--;
        // Clamp after detaching, because dest may have shrunk by one.
        int idx = Math.max(0, Math.min(insertIndex, dest.size()));
        node.setParentGroupId(newParentId);
        dest.add(idx, node);

        // Make sure the destination group is visible.
        if (newParentId != null) {
            findById(newParentId).ifPresent(p -> p.setExpanded(true));
        }
        return true;
    }

    /**
     * Linear view of the tree (root + expanded descendants).
     */
    public List<FlatEntry> flattenVisible() {
        List<FlatEntry> out = new ArrayList<>();
        flatten(rootAuras, 0, out);
        return out;
    }

    /**
     * Children of collapsed groups are skipped entirely; depth starts at 0 for roots.
     */
    private static void flatten(List<AuraDefinition> list, int depth, List<FlatEntry> out) {
        for (AuraDefinition a : list) {
            out.add(new FlatEntry(a, depth));
            if (a.isGroup() && a.isExpanded()) {
                flatten(a.getChildren(), depth + 1, out);
            }
        }
    }

    /**
     * Roots are deep-copied, so edits to the copy do not reach this library; the selection id is
     * shared as a value.
     */
    public PlayerAuraLibrary copy() {
        List<AuraDefinition> copied = new ArrayList<>();
        for (AuraDefinition a : rootAuras) copied.add(a.deepCopy(false));
        PlayerAuraLibrary lib = new PlayerAuraLibrary(copied);
        lib.selectedAuraId = selectedAuraId;
        return lib;
    }

    public void replaceFrom(PlayerAuraLibrary other) {
        // Cleared first so the result holds only other's roots.
        rootAuras.clear();
        for (AuraDefinition a : other.rootAuras) rootAuras.add(a.deepCopy(false));
        selectedAuraId = other.selectedAuraId;
    }

    // --- Serialization ---
    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        return save();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        loadInto(nbt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (AuraDefinition a : rootAuras) list.add(a.save());
        tag.put("rootAuras", list);
        if (selectedAuraId != null) tag.putUUID("selectedAuraId", selectedAuraId);
        return tag;
    }

    public void loadInto(CompoundTag tag) {
        rootAuras.clear();
        // Entries of any type other than compound are not read.
        ListTag list = tag.getList("rootAuras", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            rootAuras.add(AuraDefinition.load(list.getCompound(i)));
        }
        // A missing selection clears any previous one rather than keeping it.
        selectedAuraId = tag.hasUUID("selectedAuraId") ? tag.getUUID("selectedAuraId") : null;
    }

    public static PlayerAuraLibrary load(CompoundTag tag) {
        PlayerAuraLibrary lib = new PlayerAuraLibrary();
        lib.loadInto(tag);
        return lib;
    }

    /** Linear entry of the flattened tree with its nesting depth. */
    public record FlatEntry(AuraDefinition aura, int depth) {}
}
