package com.selnovia.blockauras.data;

import com.selnovia.blockauras.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Per-type parameter fields used by the effect editor.
 *
 * <p>{@link #defaultParams(EffectType)} builds an effect's default params from the field defaults;
 * {@link #resetToDefaults(EffectEntry)} replaces an entry's params with them.</p>
 */
public final class EffectParamSchema {
    private EffectParamSchema() {}

    public enum Kind { TEXT, NUMBER, DROPDOWN, CHECKBOX, INVENTORY_PICK }

    /** An enum constant for a dropdown: {@code id} is the persisted param value, {@code label} is shown. */
    public record EnumOption(String id, String label) {
        public Component displayName() { return Component.literal(label); }
    }

    /**
     * One editable parameter.
     *
     * @param visibleWhenKey   when non-null, the field is only shown while
     *                         {@code params.get(visibleWhenKey)} matches {@code visibleWhenValue}.
     * @param maxLength        input length cap; non-positive values become 128.
     * @param allowDecimal     whether a {@link Kind#NUMBER} field accepts a '.' (otherwise integers only).
     */
    public record Field(String key, Kind kind, String label, String defaultValue, List<EnumOption> options,
                        String visibleWhenKey, String visibleWhenValue, int maxLength, boolean allowDecimal) {
        public Field {
            // A null option list becomes an empty list. The list is copied into an immutable one,
            // so options() is never null and callers cannot change it.
            options = options == null ? List.of() : List.copyOf(options);
            defaultValue = defaultValue == null ? "" : defaultValue;
            // The label falls back to the key, so a field with no label still shows a caption.
            label = label == null ? key : label;
            // A non-positive length cap would allow no input at all, so it falls back to 128
            // characters.
            maxLength = maxLength <= 0 ? 128 : maxLength;
        }

        /** True if this field should be rendered/active given the current params. */
        public boolean isVisible(Map<String, String> params) {
            // If either half of the condition is null, the field has no condition and is always
            // shown.
            if (visibleWhenKey == null || visibleWhenValue == null) return true;
            String actual = params == null ? null : params.get(visibleWhenKey);
            // A conditional field whose controlling key is missing from params counts as hidden,
            // even with empty params.
            if (actual == null) return false;
            // visibleWhenValue may be a '|'-separated set of acceptable values, e.g. "item_id|tag".
            if (visibleWhenValue.indexOf('|') >= 0) {
                // String.split takes a regex, so the pipe must be escaped. For example,
                // "item_id|tag" matches either "item_id" or "tag".
                for (String v : visibleWhenValue.split("\\|")) if (v.equals(actual)) return true;
                return false;
            }
            return visibleWhenValue.equals(actual);
        }

        public Component labelComponent() { return Component.literal(label); }
    }

    // ----- Public API -----

    /** Returns the fields for {@code type} resolved against empty params. */
    public static List<Field> fieldsFor(EffectType type) {
        // With empty params, MOVE_ITEM uses the source and target defaults from moveItemFields
        // (player_inventory to bound_container).
        return fieldsFor(type, Map.of());
    }

    /** Returns the fields for {@code type}, with dependent fields resolved against {@code params}. */
    public static List<Field> fieldsFor(EffectType type, Map<String, String> params) {
        // Null params are treated as empty. Conditional fields are still listed here, because
        // filtering them is left to Field.isVisible. Only MOVE_ITEM changes its field list based
        // on params.
        Map<String, String> p = params == null ? Map.of() : params;
        // This switch has no default, so the compiler requires every EffectType constant to be
        // listed. A null type throws NullPointerException.
        return switch (type) {
            case MESSAGE -> messageFields();
            case LAUNCH -> launchFields();
            case REDSTONE_PULSE -> redstonePulseFields();
            // PUSH and PULL share one schema. The direction param decides how the force is
            // applied.
            case PUSH, PULL -> pushPullFields();
            case TELEPORT -> teleportFields();
            case FORCE -> forceFields();
            case DAMAGE -> damageFields();
            case EXPLODE -> explodeFields();
            case MOVE_ITEM -> moveItemFields(p);
            case USE_ITEM -> useItemFields();
            case PLACE_BLOCK -> placeBlockFields();
            case BREAK_BLOCK -> breakBlockFields();
            case REDSTONE -> redstoneFields();
            case TITLE -> titleFields();
            case ACTIONBAR -> actionbarFields();
            case SOUND -> soundFields();
            case PARTICLE -> particleFields();
        };
    }

    /** Builds a fresh param map for {@code type} containing every field's default. */
    public static Map<String, String> defaultParams(EffectType type) {
        // LinkedHashMap keeps the keys in field order.
        Map<String, String> out = new LinkedHashMap<>();
        // All fields for the unconditional layout; for MOVE_ITEM the conditional sub-params are
        // resolved against the default (player_inventory) source.
        for (Field f : fieldsFor(type, Map.of())) out.put(f.key(), f.defaultValue());
        // The first pass uses put, so a duplicate key keeps its last default. The MOVE_ITEM
        // rebuild uses putIfAbsent, so filter_value keeps the default of its first field, "", not
        // "minecraft".
        if (type == EffectType.MOVE_ITEM) {
            // Re-derive with the default source so its sub-params get their defaults.
            out.clear();
            for (Field f : fieldsFor(type, Map.of("from", "player_inventory"))) {
                out.putIfAbsent(f.key(), f.defaultValue());
            }
        }
        return out;
    }

    /**
     * Applies defaults to an entry: migrates legacy MOVE_ITEM params, then ensures every default
     * key exists without overwriting keys that are already present.
     */
    public static void applyDefaults(EffectEntry entry) {
        // A null entry is ignored.
        if (entry == null) return;
        // Migration runs on every type before the defaults are merged, so a legacy count mode it
        // sets is not taken by the default first. It only acts on the from and count_mode values it
        // recognises.
        migrateMoveItemParams(entry.getParams());
        Map<String, String> defaults = defaultParams(entry.getType());
        for (Map.Entry<String, String> e : defaults.entrySet()) {
            // Existing values are never overwritten. For MOVE_ITEM the defaults follow the default
            // source and target layout. Keys that only exist for other choices, such as
            // from_use_face or backpack, are therefore not added here.
            entry.getParams().putIfAbsent(e.getKey(), e.getValue());
        }
    }

    /**
     * Maps MOVE_ITEM from = trigger → face (filter becomes triggering_item when unset or "any",
     * count mode defaults to all), and legacy count mode "unlocked_items" → all.
     */
    public static void migrateMoveItemParams(Map<String, String> params) {
        if (params == null) return;
        // A "trigger" source becomes "face". A filter that the user already chose explicitly is
        // kept.
        if ("trigger".equals(params.get("from"))) {
            params.put("from", "face");
            String f = params.get("filter");
            if (f == null || f.isBlank() || "any".equals(f)) {
                params.put("filter", "triggering_item");
            }
            params.putIfAbsent("count_mode", "all");
        }
        // Migrate legacy "unlocked_items": repurpose as count=all paired with the source's
        // unlocked-only filter (player_inventory→unlocked_inventory,
        // player_backpack→unlocked_backpack). Any other source collapses to a plain "all".
        if (!"unlocked_items".equals(params.get("count_mode"))) return;
        params.put("count_mode", "all");
        // A missing source counts as player_inventory, the same default moveItemFields uses.
        String from = params.getOrDefault("from", "player_inventory");
        if ("player_inventory".equals(from)) {
            params.put("filter", "unlocked_inventory");
        } else if ("player_backpack".equals(from)) {
            params.put("filter", "unlocked_backpack");
        }
    }

    /** Resets an entry's params to defaults for its type. */
    public static void resetToDefaults(EffectEntry entry) {
        if (entry == null) return;
        // Clearing first removes keys left over from a previous type, so only this type's default
        // keys remain.
        entry.getParams().clear();
        entry.getParams().putAll(defaultParams(entry.getType()));
    }

    /**
     * True if changing {@code key} for an effect of {@code type} can change which fields are shown.
     */
    public static boolean affectsVisibility(EffectType type, String key) {
        // A null key never affects visibility.
        if (key == null) return false;
        // This list must stay in step with the keys used as visibility conditions and with the
        // params read by moveItemFields. If a key is missing here, the editor does not rebuild the
        // fields when it changes.
        return switch (type) {
            case REDSTONE_PULSE -> "target".equals(key);
            case PUSH, PULL -> "direction".equals(key);
            case TELEPORT -> "dest".equals(key);
            case DAMAGE -> "target".equals(key);
            case EXPLODE -> "at".equals(key) || "tnt_from".equals(key);
            case MOVE_ITEM -> "from".equals(key) || "to".equals(key) || "filter".equals(key)
                    || "count_mode".equals(key)
                    || "backpack".equals(key) || "backpack_uuid".equals(key)
                    || "from_use_face".equals(key) || "to_use_face".equals(key);
            case USE_ITEM -> "mode".equals(key) || "from".equals(key) || "leftovers".equals(key)
                    || "throw_aim".equals(key);
            case PLACE_BLOCK -> "at".equals(key) || "consume_from".equals(key);
            case BREAK_BLOCK -> "at".equals(key);
            case REDSTONE -> "mode".equals(key) || "target".equals(key);
            case SOUND -> "play".equals(key) || "at".equals(key);
            case PARTICLE -> "at".equals(key);
            default -> false;
        };
    }

    // ----- Field-list builders -----

    private static List<EnumOption> power0to15() {
        // The ids and labels are "0" through "15", one option for each redstone power level.
        List<EnumOption> opts = new ArrayList<>(16);
        for (int i = 0; i <= 15; i++) {
            String id = Integer.toString(i);
            opts.add(new EnumOption(id, id));
        }
        return opts;
    }

    /** Aura face / bound pos / bound face — the targets selectable for redstone output. */
    private static final List<EnumOption> TARGET_AURA_BOUND_FACE = List.of(
            new EnumOption("aura_face", "Aura face"),
            new EnumOption("bound_pos", "Bound position"),
            new EnumOption("bound_face", "Bound face"));

    /** Aura face / bound pos — the "At" targets (no bound face). */
    private static final List<EnumOption> TARGET_AURA_BOUND = List.of(
            new EnumOption("aura_face", "Aura face"),
            new EnumOption("bound_pos", "Bound position"));

    /**
     * Input caps by kind are: text 256, number 32, dropdown 64, checkbox 8, inventory pick 16384.
     */
    private static Field text(String key, String label, String def) {
        return new Field(key, Kind.TEXT, label, def, List.of(), null, null, 256, false);
    }

    private static Field text(String key, String label, String def, String vKey, String vVal) {
        return new Field(key, Kind.TEXT, label, def, List.of(), vKey, vVal, 256, false);
    }

    private static Field number(String key, String label, String def, boolean decimal) {
        return new Field(key, Kind.NUMBER, label, def, List.of(), null, null, 32, decimal);
    }

    private static Field number(String key, String label, String def, boolean decimal, String vKey, String vVal) {
        return new Field(key, Kind.NUMBER, label, def, List.of(), vKey, vVal, 32, decimal);
    }

    private static Field dropdown(String key, String label, String def, List<EnumOption> options) {
        return new Field(key, Kind.DROPDOWN, label, def, options, null, null, 64, false);
    }

    private static Field dropdown(String key, String label, String def, List<EnumOption> options, String vKey, String vVal) {
        return new Field(key, Kind.DROPDOWN, label, def, options, vKey, vVal, 64, false);
    }

    private static Field checkbox(String key, String label, boolean def) {
        // Checkbox values are stored as the strings "true" and "false". Readers such as
        // moveItemFields compare them ignoring case.
        return new Field(key, Kind.CHECKBOX, label, def ? "true" : "false", List.of(), null, null, 8, false);
    }

    private static Field checkbox(String key, String label, boolean def, String vKey, String vVal) {
        return new Field(key, Kind.CHECKBOX, label, def ? "true" : "false", List.of(), vKey, vVal, 8, false);
    }

    /** The six block faces, reused for the per-face source/dest selectors in MOVE_ITEM. */
    private static final List<EnumOption> FACE_DIRS = List.of(
            new EnumOption("north", "North"), new EnumOption("south", "South"),
            new EnumOption("east", "East"), new EnumOption("west", "West"),
            new EnumOption("up", "Up"), new EnumOption("down", "Down"));

    private static List<Field> messageFields() {
        return List.of(
                text("text", "Message", ""),
                checkbox("chat", "Chat", true)
        );
    }

    private static List<Field> launchFields() {
        return List.of(
                number("vx", "VX", "0", true),
                number("vy", "VY", "1", true),
                number("vz", "VZ", "0", true)
        );
    }

    private static List<Field> redstonePulseFields() {
        return List.of(
                dropdown("power", "Power", "15", power0to15()),
                number("duration_ticks", "Duration (ticks)", "20", false),
                dropdown("target", "Target", "aura_face", TARGET_AURA_BOUND_FACE)
        );
    }

    private static List<Field> pushPullFields() {
        return List.of(
                number("power", "Power", "1", true),
                dropdown("direction", "Direction", "away_face", List.of(
                        new EnumOption("away_face", "Away from face"),
                        new EnumOption("toward_face", "Toward face"),
                        new EnumOption("toward_bound", "Toward bound")
                )),
                dropdown("recipient", "Recipient", "trigger_entity", List.of(
                        new EnumOption("trigger_entity", "Trigger entity"),
                        new EnumOption("aura_owner", "Aura owner"),
                        new EnumOption("nearest_player", "Nearest player")
                ))
        );
    }

    private static List<Field> teleportFields() {
        return List.of(
                dropdown("dest", "Destination", "bound_pos", List.of(
                        new EnumOption("bound_pos", "Bound position"),
                        new EnumOption("relative", "Relative")
                )),
                number("ox", "Offset X", "0", true, "dest", "relative"),
                number("oy", "Offset Y", "0", true, "dest", "relative"),
                number("oz", "Offset Z", "0", true, "dest", "relative"),
                checkbox("kill_velocity", "Kill velocity", true)
        );
    }

    private static List<Field> forceFields() {
        return List.of(
                dropdown("kind", "Kind", "sneak", List.of(
                        new EnumOption("sneak", "Sneak"),
                        new EnumOption("sprint", "Sprint"),
                        new EnumOption("jump", "Jump")
                )),
                number("duration_ticks", "Duration (ticks)", "20", false)
        );
    }

    private static List<Field> damageFields() {
        return List.of(
                dropdown("target", "Target", "trigger_entity", List.of(
                        new EnumOption("trigger_entity", "Trigger entity"),
                        new EnumOption("aura_face", "Aura face"),
                        new EnumOption("bound_pos", "Bound position")
                )),
                new Field("inv_item", Kind.INVENTORY_PICK, "Copy from", "", List.of(),
                        null, null, 16384, false)
        );
    }

    private static List<Field> explodeFields() {
        // "TNT from" selects which inventory the explosion consumes TNT from (player inventory or the
        // bound container); it is only shown when TNT consumption is enabled in the config.
        List<Field> fields = new ArrayList<>();
        fields.add(number("power", "Power", "4", true));
        fields.add(dropdown("at", "At", "aura_face", TARGET_AURA_BOUND));
        // The config is read on every call. Changing EXPLODE_CONSUME_TNT adds or removes tnt_from
        // both in the editor and in defaultParams.
        if (Config.EXPLODE_CONSUME_TNT.get()) {
            fields.add(dropdown("tnt_from", "TNT from", "player_inventory", List.of(
                    new EnumOption("player_inventory", "Player inventory"),
                    new EnumOption("bound_container", "Bound container"))));
        }
        return fields;
    }

    /**
     * MOVE_ITEM params. {@code from} is one of player_inventory / player_backpack / bound_container /
     * face; {@code to} is one of player_inventory / player_backpack / bound_container / delete.
     * When the source is the player inventory or backpack, the item filter also offers the matching
     * "unlocked" variant; when a backpack is involved a backpack pick field is added.
     */
    private static List<Field> moveItemFields(Map<String, String> params) {
        // These fallbacks must match the defaults of the From and To dropdowns below. Otherwise
        // the first layout would not match the values shown.
        String from = params.getOrDefault("from", "player_inventory");
        String to = params.getOrDefault("to", "bound_container");

        // Item filter: base set plus an "unlocked" variant for player inventory / backpack sources.
        List<EnumOption> filterOpts = new ArrayList<>();
        filterOpts.add(new EnumOption("any", "Any"));
        filterOpts.add(new EnumOption("item_id", "Item ID"));
        filterOpts.add(new EnumOption("tag", "Tag"));
        filterOpts.add(new EnumOption("from_mod", "From mod"));
        filterOpts.add(new EnumOption("triggering_item", "Triggering item"));
        // Each unlocked filter is offered only for its own source. That matches what
        // migrateMoveItemParams writes for those sources.
        if ("player_inventory".equals(from)) {
            filterOpts.add(new EnumOption("unlocked_inventory", "Unlocked inventory"));
        }
        if ("player_backpack".equals(from)) {
            filterOpts.add(new EnumOption("unlocked_backpack", "Unlocked backpack"));
        }

        List<Field> fields = new ArrayList<>();
        fields.add(dropdown("from", "From", "player_inventory", List.of(
                new EnumOption("player_inventory", "Player inventory"),
                new EnumOption("player_backpack", "Player backpack"),
                new EnumOption("bound_container", "Bound container"),
                new EnumOption("face", "Face"))));
        // Source face toggle + dropdown shown only when reading from a bound container.
        if ("bound_container".equals(from)) {
            fields.add(checkbox("from_use_face", "Specify from face", false));
            // An absent toggle counts as false. Only "true" in any letter case adds the face
            // dropdown.
            if ("true".equalsIgnoreCase(params.getOrDefault("from_use_face", "false"))) {
                fields.add(dropdown("from_face", "From face", "north", FACE_DIRS));
            }
        }
        fields.add(dropdown("to", "To", "bound_container", List.of(
                new EnumOption("player_inventory", "Player inventory"),
                new EnumOption("player_backpack", "Player backpack"),
                new EnumOption("bound_container", "Bound container"),
                new EnumOption("delete", "Delete"))));
        // Dest face toggle + dropdown shown only when writing into a bound container.
        if ("bound_container".equals(to)) {
            fields.add(checkbox("to_use_face", "Specify to face", false));
            if ("true".equalsIgnoreCase(params.getOrDefault("to_use_face", "false"))) {
                fields.add(dropdown("to_face", "To face", "north", FACE_DIRS));
            }
        }
        // The backpack pick appears if either side uses the player backpack.
        if ("player_backpack".equals(from) || "player_backpack".equals(to)) {
            fields.add(new Field("backpack", Kind.INVENTORY_PICK, "Backpack", "", List.of(),
                    null, null, 16384, false));
        }
        fields.add(dropdown("filter", "Filter", "any", filterOpts));
        // Two fields share the key filter_value, and their visibility conditions never overlap, so
        // at most one is shown. In defaultParams the first one's default ("") wins.
        fields.add(text("filter_value", "Filter value", "", "filter", "item_id|tag"));
        fields.add(text("filter_value", "Mod ID", "minecraft", "filter", "from_mod"));
        // With no filter set, the filter counts as "any", so the count fields are listed.
        String filter = params.getOrDefault("filter", "any");
        // "unlocked inventory" / "unlocked backpack" / "Triggering item" hide the count-mode
        // dropdown and count field entirely.
        if (!"unlocked_inventory".equals(filter) && !"unlocked_backpack".equals(filter)
                && !"triggering_item".equals(filter)) {
            List<EnumOption> countOpts = new ArrayList<>();
            countOpts.add(new EnumOption("amount", "Amount"));
            countOpts.add(new EnumOption("all", "All"));
            countOpts.add(new EnumOption("leave_amount", "Leave amount"));
            fields.add(dropdown("count_mode", "Count mode", "amount", countOpts));
            // The count is shown for amount and leave_amount, and hidden when count_mode is all.
            fields.add(number("count_value", "Count", "1", false,
                    "count_mode", "amount|leave_amount"));
        }
        return fields;
    }

    private static List<Field> useItemFields() {
        // Throw mode exposes an aim selector: the bound position or the player vector.
        // Only shown when mode = throw.
        return List.of(
                text("item_id", "Item ID", "minecraft:snowball"),
                dropdown("mode", "Mode", "use", List.of(
                        new EnumOption("use", "Use"),
                        new EnumOption("throw", "Throw")
                )),
                dropdown("from", "From", "player_inventory", List.of(
                        new EnumOption("player_inventory", "Player inventory"),
                        new EnumOption("bound_storage", "Bound storage")
                )),
                dropdown("leftovers", "Leftovers", "player_inventory", List.of(
                        new EnumOption("player_inventory", "Player inventory"),
                        new EnumOption("bound_storage", "Bound storage"),
                        new EnumOption("delete", "Delete")
                )),
                dropdown("throw_aim", "Throw aim", "player_vector", List.of(
                        new EnumOption("bound_pos", "Bound position"),
                        new EnumOption("player_vector", "Player vector")
                ), "mode", "throw")
        );
    }

    private static List<Field> placeBlockFields() {
        return List.of(
                text("block_id", "Block ID", "minecraft:stone"),
                dropdown("at", "At", "aura_face", TARGET_AURA_BOUND),
                checkbox("replace", "Replace", false),
                dropdown("consume_from", "Consume from", "player_inventory", List.of(
                        new EnumOption("player_inventory", "Player inventory"),
                        new EnumOption("bound_storage", "Bound storage"),
                        new EnumOption("none", "None")
                ))
        );
    }

    private static List<Field> breakBlockFields() {
        return List.of(
                dropdown("at", "At", "aura_face", TARGET_AURA_BOUND),
                checkbox("drops", "Drops", true),
                new Field("inv_item", Kind.INVENTORY_PICK, "Copy from", "", List.of(),
                        null, null, 16384, false)
        );
    }

    private static List<Field> redstoneFields() {
        return List.of(
                dropdown("mode", "Mode", "pulse", List.of(
                        new EnumOption("pulse", "Pulse"),
                        new EnumOption("set_on", "Set on"),
                        new EnumOption("set_off", "Set off")
                )),
                dropdown("power", "Power", "15", power0to15()),
                number("duration_ticks", "Duration (ticks)", "20", false, "mode", "pulse"),
                dropdown("target", "Target", "aura_face", TARGET_AURA_BOUND_FACE)
        );
    }

    private static List<Field> titleFields() {
        return List.of(
                text("title_text", "Title", ""),
                number("title_size", "Title size", "1", true),
                text("title_color", "Title color", "FFFFFF"),
                text("subtitle_text", "Subtitle", ""),
                number("subtitle_size", "Subtitle size", "1", true),
                text("subtitle_color", "Subtitle color", "FFFFFF"),
                number("fade_in", "Fade in", "10", false),
                number("stay", "Stay", "70", false),
                number("fade_out", "Fade out", "20", false)
        );
    }

    private static List<Field> actionbarFields() {
        return List.of(
                text("text", "Text", ""),
                number("size", "Size", "1", true),
                text("color", "Color", "FFFFFF")
        );
    }

    private static List<Field> soundFields() {
        return List.of(
                text("sound_id", "Sound ID", "minecraft:entity.experience_orb.pickup"),
                number("volume", "Volume", "1", true),
                number("pitch", "Pitch", "1", true),
                dropdown("at", "At", "aura_face", List.of(
                        new EnumOption("aura_face", "Aura face"),
                        new EnumOption("recipient", "Recipient"),
                        new EnumOption("bound_pos", "Bound position")
                )),
                dropdown("play", "Play", "once", List.of(
                        new EnumOption("once", "Once"),
                        new EnumOption("loop_gap", "Loop with gap"),
                        new EnumOption("for_ticks", "For ticks")
                )),
                number("gap_ticks", "Gap (ticks)", "20", false, "play", "loop_gap"),
                number("duration_ticks", "Duration (ticks)", "40", false, "play", "for_ticks")
        );
    }

    private static List<Field> particleFields() {
        return List.of(
                text("particle_id", "Particle ID", "minecraft:end_rod"),
                number("count", "Count", "8", false),
                dropdown("at", "At", "aura_face", TARGET_AURA_BOUND)
        );
    }
}
