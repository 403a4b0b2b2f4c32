package com.selnovia.blockauras.client.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Helpers for mapping dropped item stacks into editor fields.
 *
 * <p>Fields are classified as taking a registry id, a tag, or nothing; tags are derived only from the stack's
 * item and block registry holders.</p>
 */
public final class RecipeViewerDropSupport {

    public enum DropKind {
        NONE,
        REGISTRY_ID,
        TAG
    }

    private RecipeViewerDropSupport() {
    }

    /**
     * This overload classifies with no filter mode, so a "filter_value" key always yields NONE.
     */
    public static DropKind classify(String key, String hint) {
        return classify(key, hint, null);
    }

    public static DropKind classify(String key, String hint, String filterMode) {
        // Inputs are compared lowercased and trimmed, and a null input becomes "".
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT).trim();
        String h = hint == null ? "" : hint.toLowerCase(Locale.ROOT).trim();
        String f = filterMode == null ? "" : filterMode.toLowerCase(Locale.ROOT).trim();

        // A "filter_value" key is decided only by the filter mode; any other mode yields NONE even
        // if the hint names a tag.
        if ("filter_value".equals(k)) {
            if ("tag".equals(f)) {
                return DropKind.TAG;
            }
            if ("item_id".equals(f)) {
                return DropKind.REGISTRY_ID;
            }
            return DropKind.NONE;
        }
        // Tag checks run before id checks, so a key such as "block_tag" never falls through to
        // REGISTRY_ID.
        if (k.equals("tag")
                || k.equals("block_tag")
                || k.equals("item_tag")
                || k.equals("fluid_tag")
                || (k.endsWith("_tag") && (k.contains("block") || k.contains("item")))) {
            return DropKind.TAG;
        }
        // A hint ending in " tag" also counts, for example "fluid tag".
        if (h.equals("tag") || h.equals("item tag") || h.equals("block tag") || h.endsWith(" tag")) {
            return DropKind.TAG;
        }
        if (k.equals("block_id")
                || k.equals("item_id")
                || k.equals("particle_id")
                || k.equals("sound_id")) {
            return DropKind.REGISTRY_ID;
        }
        if (h.contains("item id")
                || h.contains("block id")
                || h.contains("entity id")
                || h.equals("particle id")
                || h.equals("sound id")
                || h.equals("other id")) {
            return DropKind.REGISTRY_ID;
        }
        return DropKind.NONE;
    }

    /** Resolve the concrete registry id for a stack, preferring block ids for block hint fields. */
    public static String registryIdFor(ItemStack stack, String key, String hint) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String h = hint == null ? "" : hint.toLowerCase(Locale.ROOT);
        // This is a substring test, so keys such as "block_id" prefer the block id, which can
        // differ from the item id for a BlockItem.
        boolean preferBlock = k.contains("block") || h.contains("block");
        if (preferBlock && stack.getItem() instanceof BlockItem blockItem) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
            if (id != null) {
                return id.toString();
            }
        }
        // The item id is used when the field doesn't prefer blocks, when the stack isn't a
        // BlockItem, or when the block has no key. A particle, sound or entity field takes it only
        // when that registry has the same id (a snowball on an entity field), else the drop is refused.
        Registry<?> named = k.contains("particle") || h.contains("particle") ? BuiltInRegistries.PARTICLE_TYPE
                : k.contains("sound") || h.contains("sound") ? BuiltInRegistries.SOUND_EVENT
                : k.contains("entity") || h.contains("entity") ? BuiltInRegistries.ENTITY_TYPE : null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null || (named != null && !named.containsKey(id)) ? null : id.toString();
    }

    /**
     * Sorted tag ids for a stack: item and/or block-item tags depending on the field, falling back to both
     * when the preferred kind yields none.
     */
    public static List<String> tagsFor(ItemStack stack, String key, String hint) {
        List<String> out = new ArrayList<>();
        if (stack == null || stack.isEmpty()) {
            return out;
        }
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String h = hint == null ? "" : hint.toLowerCase(Locale.ROOT);
        boolean preferBlock = k.contains("block") || h.contains("block");
        boolean preferItem = k.contains("item") || h.contains("item");

        // With no preference, or with both, item and block tags are both collected; a single
        // preference limits collection to that kind.
        if (!preferBlock || preferItem) {
            for (TagKey<Item> tag : stack.getItem().builtInRegistryHolder().tags().toList()) {
                out.add(tag.location().toString());
            }
        }
        if (stack.getItem() instanceof BlockItem blockItem && (!preferItem || preferBlock)) {
            Block block = blockItem.getBlock();
            for (TagKey<Block> tag : block.builtInRegistryHolder().tags().toList()) {
                String s = tag.location().toString();
                // Item and block tags can share an id, so a duplicate is skipped.
                if (!out.contains(s)) {
                    out.add(s);
                }
            }
        }
        // If the preferred kind has no tags, fall back to every item and block tag.
        if (out.isEmpty()) {
            for (TagKey<Item> tag : stack.getItem().builtInRegistryHolder().tags().toList()) {
                out.add(tag.location().toString());
            }
            if (stack.getItem() instanceof BlockItem blockItem) {
                for (TagKey<Block> tag : blockItem.getBlock().builtInRegistryHolder().tags().toList()) {
                    String s = tag.location().toString();
                    if (!out.contains(s)) {
                        out.add(s);
                    }
                }
            }
        }
        // Sorting by id string gives a stable order whatever order the registry returns.
        out.sort(Comparator.naturalOrder());
        return out;
    }
}
