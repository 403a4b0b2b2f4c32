/*
 * Defines immutable descriptions of which input controls a block-aura trigger row needs, plus a
 * static registry that maps each trigger to one. Static factories turn nulls into fallbacks, pick
 * default option ids and set hints, so each instance holds non-null defaults. defaultParams()
 * turns those defaults into a string map under the keys "compare", "enum", "value" and "value2".
 * During class initialisation, per-category builder methods fill one map keyed by the category's
 * serialised name, a "|" and the subcategory id; forTrigger reads that map and falls back to NONE,
 * and three audit methods summarise or cross-check it.
 */
package com.selnovia.blockauras.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Describes the SHAPE of the value inputs a trigger needs — purely what fields
 * to show. Schemas are looked up by the trigger's category and subcategory id.
 *
 * <p>Immutable. Each editor row is initialised from {@link #defaultParams()}.
 */
public final class TriggerParamSchema {
    /** The input controls to render for a trigger. */
    public enum Shape { NONE, COMPARE_NUMBER, TEXT, ENUM, COMBO }

    /** A label + serialised id pair (cycle chip / dropdown option). */
    public record EnumOption(String id, String label) {
        /**
         * Builds an unstyled literal text component from the label, so the label is shown exactly
         * as written and is not looked up as a translation key; only the id is what ends up stored
         * in params.
         */
        public Component displayName() { return Component.literal(label); }
    }

    /**
     * Selects the control layout; hasValueField() branches on it, and NONE makes defaultParams()
     * return at once with an empty map.
     */
    private final Shape shape;
    /**
     * Options for the comparison dropdown; an empty list means no compare control and no "compare"
     * key in defaultParams().
     */
    private final List<EnumOption> compareOptions;
    /**
     * Options for the enum dropdown or chip; an empty list means no "enum" key in defaultParams().
     */
    private final List<EnumOption> enumOptions;
    /**
     * Whether the primary "value" input holds a number; the text-led combo factories set this
     * false and mark only the second field numeric.
     */
    private final boolean numericValue;
    /**
     * Whether a second input exists; this flag alone, not the shape, decides whether
     * defaultParams() emits a "value2" key.
     */
    private final boolean hasSecondaryValue;
    /**
     * Whether the second input holds a number; it only matters when hasSecondaryValue is true.
     */
    private final boolean secondaryNumeric;
    /**
     * Default strings are never null after construction; an empty default compare or enum id is
     * replaced by the first option's id when defaultParams() runs.
     */
    private final String defaultCompare;
    private final String defaultValue;
    private final String defaultEnum;
    private final String defaultValue2;
    /**
     * Placeholder hints for the first and second input; they stay empty when a factory passes null
     * and has no fallback of its own.
     */
    private final String valueHint;
    private final String value2Hint;

    /**
     * Private, so every instance comes from a factory or NONE; it turns null lists into empty ones
     * and null strings into "", so accessors never return null.
     */
    private TriggerParamSchema(Shape shape, List<EnumOption> compareOptions, List<EnumOption> enumOptions,
                               boolean numericValue, boolean hasSecondaryValue, boolean secondaryNumeric,
                               String defaultCompare, String defaultValue, String defaultEnum,
                               String defaultValue2, String valueHint, String value2Hint) {
        this.shape = shape;
        // List.copyOf takes an unmodifiable snapshot, so later edits to the caller's list do not
        // reach the schema, and it throws on null elements. Because of this, one instance can be
        // registered under several keys without one editor's changes showing in another.
        this.compareOptions = compareOptions == null ? List.of() : List.copyOf(compareOptions);
        this.enumOptions = enumOptions == null ? List.of() : List.copyOf(enumOptions);
        this.numericValue = numericValue;
        this.hasSecondaryValue = hasSecondaryValue;
        this.secondaryNumeric = secondaryNumeric;
        this.defaultCompare = defaultCompare == null ? "" : defaultCompare;
        this.defaultValue = defaultValue == null ? "" : defaultValue;
        this.defaultEnum = defaultEnum == null ? "" : defaultEnum;
        this.defaultValue2 = defaultValue2 == null ? "" : defaultValue2;
        this.valueHint = valueHint == null ? "" : valueHint;
        this.value2Hint = value2Hint == null ? "" : value2Hint;
    }

    // -------------------------------------------------------------- accessors

    public Shape shape() { return shape; }
    /**
     * Both lists are unmodifiable, so editors may iterate them, but an attempt to add or remove
     * options throws.
     */
    public List<EnumOption> compareOptions() { return compareOptions; }
    public List<EnumOption> enumOptions() { return enumOptions; }
    public boolean numericValue() { return numericValue; }
    public boolean hasSecondaryValue() { return hasSecondaryValue; }
    public boolean secondaryNumeric() { return secondaryNumeric; }
    public String defaultCompare() { return defaultCompare; }
    public String defaultValue() { return defaultValue; }
    public String defaultEnum() { return defaultEnum; }
    public String defaultValue2() { return defaultValue2; }
    public String valueHint() { return valueHint; }
    public String value2Hint() { return value2Hint; }

    /**
     * Both checks look at whether the option list is empty, not at the shape, so a COMBO can carry
     * an enum (comboEnumText) and a COMPARE_NUMBER can lack a compare (compareNumberValueOnly).
     */
    public boolean hasCompare() { return !compareOptions.isEmpty(); }
    public boolean hasEnum() { return !enumOptions.isEmpty(); }
    /**
     * NONE and ENUM have no free-entry field; every COMBO factory fills "value", whether it holds
     * text or a number.
     */
    public boolean hasValueField() { return shape == Shape.COMPARE_NUMBER || shape == Shape.TEXT || shape == Shape.COMBO; }

    /** Fresh param map for a newly-added (unconfigured) row, seeded from the schema defaults. */
    public Map<String, String> defaultParams() {
        // For NONE this returns an unmodifiable empty map, while every other shape gets a fresh
        // mutable LinkedHashMap, so a caller that edits the result must copy it in the NONE case.
        if (shape == Shape.NONE) return Map.of();
        Map<String, String> out = new LinkedHashMap<>();
        // Falls back to the first option's id only when the stored default is empty; compareNumber
        // and comboTextCompareNumber resolve that fallback already, so the stored value is
        // normally used. Example: ba() gives compare=lt.
        if (hasCompare()) out.put("compare", defaultCompare.isEmpty() && !compareOptions.isEmpty() ? compareOptions.get(0).id() : defaultCompare);
        if (hasEnum()) out.put("enum", defaultEnum.isEmpty() && !enumOptions.isEmpty() ? enumOptions.get(0).id() : defaultEnum);
        // Keys are inserted in the order compare, enum, value, value2. Example:
        // comboTextCompareNumber("", "objective", COMPARE_OPS, "gt", "0") gives {compare=gt,
        // value="", value2=0}, while enumeration(HOTBAR_SLOTS, "0") gives only {enum=0} because
        // ENUM has no value field.
        if (hasValueField()) out.put("value", defaultValue);
        // Because this depends on the flag, comboEnumText (a COMBO without a second field) yields
        // only enum and value, e.g. {enum=head, value=minecraft:iron_helmet}.
        if (hasSecondaryValue) out.put("value2", defaultValue2);
        return out;
    }

    // ---------------------------------------------------------------- factories

    public static final TriggerParamSchema NONE = new TriggerParamSchema(Shape.NONE, List.of(), List.of(), false, false, false, "", "", "", "", "", "");

    /**
     * Numeric input with a compare dropdown; a null or empty option list falls back to
     * COMPARE_OPS, so a schema from this factory always has at least one compare option and a
     * non-empty default compare.
     */
    public static TriggerParamSchema compareNumber(List<EnumOption> compares, String defaultCompare, String defaultValue) {
        List<EnumOption> opts = compares == null || compares.isEmpty() ? COMPARE_OPS : compares;
        // A null or empty default compare takes the first option's id, e.g. "eq" for COMPARE_OPS
        // or "gt" for COMPARE_FASTER_SLOWER.
        String dc = defaultCompare == null || defaultCompare.isEmpty() ? opts.get(0).id() : defaultCompare;
        // A null value default becomes "0", the hint is always "value" and numericValue is true;
        // there is no second field.
        return new TriggerParamSchema(Shape.COMPARE_NUMBER, opts, List.of(), true, false, false, dc, defaultValue == null ? "0" : defaultValue, "", "", "value", "");
    }

    /**
     * Same COMPARE_NUMBER shape but with no compare options, so hasCompare() is false and
     * defaultParams() emits only "value", e.g. ticks() gives {value=20}. A null hint becomes
     * "value" and a null default becomes "0".
     */
    public static TriggerParamSchema compareNumberValueOnly(String defaultValue, String hint) {
        return new TriggerParamSchema(Shape.COMPARE_NUMBER, List.of(), List.of(), true, false, false, "", defaultValue == null ? "0" : defaultValue, "", "", hint == null ? "value" : hint, "");
    }

    /**
     * Single free-text field; unlike the numeric factories, a null default becomes an empty
     * string, not "0".
     */
    public static TriggerParamSchema text(String defaultValue, String hint) {
        return new TriggerParamSchema(Shape.TEXT, List.of(), List.of(), false, false, false, "", defaultValue == null ? "" : defaultValue, "", "", hint == null ? "" : hint, "");
    }

    /**
     * Only the enum list is filled, so defaultParams() emits just "enum". With null or empty
     * options, hasEnum() is false and defaultParams() returns an empty mutable map.
     */
    public static TriggerParamSchema enumeration(List<EnumOption> options, String defaultId) {
        List<EnumOption> opts = options == null ? List.of() : options;
        String d = defaultId;
        // A null or empty default takes the first option id, e.g. enumeration(WEATHER, null) would
        // default to "clear".
        if ((d == null || d.isEmpty()) && !opts.isEmpty()) d = opts.get(0).id();
        return new TriggerParamSchema(Shape.ENUM, List.of(), opts, false, false, false, "", "", d == null ? "" : d, "", "", "");
    }

    /** [text][compare ▾][number]. */
    public static TriggerParamSchema comboTextCompareNumber(String textDefault, String textHint, List<EnumOption> compares, String defaultCompare, String numberDefault) {
        // Same fallbacks as compareNumber: null or empty compares become COMPARE_OPS, and a blank
        // default compare becomes the first option's id.
        List<EnumOption> opts = compares == null || compares.isEmpty() ? COMPARE_OPS : compares;
        String dc = defaultCompare == null || defaultCompare.isEmpty() ? opts.get(0).id() : defaultCompare;
        // The text goes in "value" (numericValue false) and the number in "value2"
        // (secondaryNumeric true), with the second hint always "value"; a null number default
        // becomes "0".
        return new TriggerParamSchema(Shape.COMBO, opts, List.of(), false, true, true, dc,
            textDefault == null ? "" : textDefault, "", numberDefault == null ? "0" : numberDefault, textHint == null ? "" : textHint, "value");
    }

    /** [enum ▾][text]. */
    public static TriggerParamSchema comboEnumText(List<EnumOption> options, String defaultEnum, String textDefault, String textHint) {
        // Enum options sit in enumOptions with no compare list and no second field, so
        // defaultParams() yields enum then value.
        List<EnumOption> opts = options == null ? List.of() : options;
        String d = defaultEnum;
        // Same blank-default rule as enumeration(); e.g. comboEnumText(REDSTONE_SOURCE, "", "",
        // "other id") would default the enum to "lever".
        if ((d == null || d.isEmpty()) && !opts.isEmpty()) d = opts.get(0).id();
        return new TriggerParamSchema(Shape.COMBO, List.of(), opts, false, false, false, "", textDefault == null ? "" : textDefault, d == null ? "" : d, "", textHint == null ? "" : textHint, "");
    }

    /** [text][text] — NBT path + value, block state property + value, etc. */
    public static TriggerParamSchema comboTextText(String v1, String hint1, String v2, String hint2) {
        // Both fields are text: numericValue and secondaryNumeric are false and hasSecondaryValue
        // is true. Nulls become empty strings, so the blank NBT-path schemas give {value="",
        // value2=""}.
        return new TriggerParamSchema(Shape.COMBO, List.of(), List.of(), false, true, false, "",
            v1 == null ? "" : v1, "", v2 == null ? "" : v2, hint1 == null ? "" : hint1, hint2 == null ? "" : hint2);
    }

    /** [min][max] - for yaw-in-range etc. */
    public static TriggerParamSchema comboNumberNumber(String v1, String hint1, String v2, String hint2) {
        // Both fields are numeric, with "0" and "min"/"max" as fallbacks. Example: yaw_in_range
        // passes ("-45", "min", "45", "max"), so defaultParams() gives {value=-45, value2=45}.
        return new TriggerParamSchema(Shape.COMBO, List.of(), List.of(), true, true, true, "",
            v1 == null ? "0" : v1, "", v2 == null ? "0" : v2, hint1 == null ? "min" : hint1, hint2 == null ? "max" : hint2);
    }

    /**
     * Text first, number second, no compare; a null number default becomes "0" and a null number
     * hint becomes "value". Example: inventory_contains_at_least gives {value=minecraft:stone,
     * value2=1}.
     */
    public static TriggerParamSchema comboTextNumber(String textDefault, String textHint, String numberDefault, String numberHint) {
        return new TriggerParamSchema(Shape.COMBO, List.of(), List.of(), false, true, true, "",
            textDefault == null ? "" : textDefault, "", numberDefault == null ? "0" : numberDefault, textHint == null ? "" : textHint, numberHint == null ? "value" : numberHint);
    }

    // ----------------------------------------------------------- shared option sets

    public static final List<EnumOption> COMPARE_OPS = List.of(
        new EnumOption("eq", "="), new EnumOption("gt", ">"), new EnumOption("lt", "<"),
        new EnumOption("gte", ">="), new EnumOption("lte", "<="));

    /**
     * A two-option compare set that reuses the "gt" and "lt" ids with speed wording, so the stored
     * params use the same ids as COMPARE_OPS.
     */
    public static final List<EnumOption> COMPARE_FASTER_SLOWER = List.of(
        new EnumOption("gt", "faster than"), new EnumOption("lt", "slower than"));

    /**
     * Six absolute directions whose ids are lowercase direction names; the horizontal ones are
     * labelled with single letters.
     */
    public static final List<EnumOption> FACING_CARDINAL = List.of(
        new EnumOption("north", "N"), new EnumOption("south", "S"), new EnumOption("east", "E"),
        new EnumOption("west", "W"), new EnumOption("up", "up"), new EnumOption("down", "down"));

    /**
     * The six entries of FACING_CARDINAL in the same order, followed by the two relative
     * directions.
     */
    public static final List<EnumOption> MOVE_DIRECTION = List.of(
        new EnumOption("north", "N"), new EnumOption("south", "S"), new EnumOption("east", "E"),
        new EnumOption("west", "W"), new EnumOption("up", "up"), new EnumOption("down", "down"),
        new EnumOption("forward", "forward"), new EnumOption("backward", "backward"));

    /**
     * Filled in a static block because its entries are generated rather than written out as
     * literals.
     */
    public static final List<EnumOption> HOTBAR_SLOTS;
    static {
        List<EnumOption> s = new ArrayList<>();
        // Produces ids "0" to "8" with labels "1" to "9", so the stored id is zero-based while the
        // label is one-based; e.g. the default id "0" is shown as "1".
        for (int i = 0; i < 9; i++) s.add(new EnumOption(String.valueOf(i), String.valueOf(i + 1)));
        // List.copyOf makes this list unmodifiable like the List.of constants.
        HOTBAR_SLOTS = List.copyOf(s);
    }

    /**
     * Only the ids in these option lists are stored under "enum"; the labels are only for display.
     */
    public static final List<EnumOption> WEATHER = List.of(
        new EnumOption("clear", "clear"), new EnumOption("rain", "rain"), new EnumOption("thunder", "thunder"));

    public static final List<EnumOption> ENTITY_IS_TYPE = List.of(
        new EnumOption("living", "living"), new EnumOption("mob", "mob"), new EnumOption("animal", "animal"),
        new EnumOption("monster", "monster"), new EnumOption("boss", "boss"), new EnumOption("villager_trader", "villager/trader"),
        new EnumOption("golem", "golem"), new EnumOption("armor_stand", "armor stand"), new EnumOption("projectile", "projectile"),
        new EnumOption("vehicle", "vehicle"), new EnumOption("baby", "baby"), new EnumOption("adult", "adult"),
        new EnumOption("tamed", "tamed"));

    public static final List<EnumOption> ITEM_IS_TYPE = List.of(
        new EnumOption("block_item", "block item"), new EnumOption("tool", "tool"), new EnumOption("weapon", "weapon"),
        new EnumOption("armor", "armor"), new EnumOption("food", "food"), new EnumOption("potion", "potion"),
        new EnumOption("enchanted", "enchanted"), new EnumOption("has_glint", "has glint"),
        new EnumOption("stackable", "stackable"), new EnumOption("damageable", "damageable"));

    public static final List<EnumOption> REDSTONE_SOURCE = List.of(
        new EnumOption("lever", "lever"), new EnumOption("button", "button"), new EnumOption("pressure_plate", "pressure plate"),
        new EnumOption("redstone_block", "redstone block"), new EnumOption("redstone_torch", "redstone torch"),
        new EnumOption("repeater", "repeater"), new EnumOption("comparator", "comparator"), new EnumOption("observer", "observer"),
        new EnumOption("daylight_detector", "daylight detector"), new EnumOption("tripwire", "tripwire"), new EnumOption("other", "other"));

    public static final List<EnumOption> ARMOR_SLOTS = List.of(
        new EnumOption("head", "head"), new EnumOption("chest", "chest"),
        new EnumOption("legs", "legs"), new EnumOption("feet", "feet"));

    /**
     * Ids are the digits "0" to "7" in the same order as the labels, so moon_phase_equals with
     * default "0" shows the "full" label.
     */
    public static final List<EnumOption> MOON_PHASES = List.of(
        new EnumOption("0", "full"), new EnumOption("1", "waning gibbous"), new EnumOption("2", "last quarter"),
        new EnumOption("3", "waning crescent"), new EnumOption("4", "new"), new EnumOption("5", "waxing crescent"),
        new EnumOption("6", "first quarter"), new EnumOption("7", "waxing gibbous"));

    // ------------------------------------------------------------------ registry

    private static final Map<String, TriggerParamSchema> BY_KEY = new LinkedHashMap<>();

    static {
        // Static initialisers run in textual order, so this block must stay below NONE,
        // COMPARE_OPS, the other option lists and the BY_KEY declaration. If it ran before them,
        // those fields would still be null; for example ba() would pass a null COMPARE_OPS and
        // compareNumber would throw at opts.get(0).
        putAll(TriggerCategory.PLAYER, playerSchemas());
        putAll(TriggerCategory.NON_PLAYER, nonPlayerSchemas());
        putAll(TriggerCategory.ITEM, itemSchemas());
        putAll(TriggerCategory.REDSTONE, redstoneSchemas());
        // Built once and registered under both THIS_BLOCK and TOUCHING_BLOCK, so both categories
        // point at the very same instances. This relies on the instances having only final fields
        // and unmodifiable lists, and it makes countByShape and registeredCount count each block
        // schema twice.
        Map<String, TriggerParamSchema> block = blockSchemas();
        putAll(TriggerCategory.THIS_BLOCK, block);
        putAll(TriggerCategory.TOUCHING_BLOCK, block);
    }

    /**
     * The category prefix keeps equal subcategory ids, such as "exists", apart, so one map can
     * hold every category.
     */
    private static String key(TriggerCategory cat, String subId) { return cat.getSerializedName() + "|" + subId; }
    /**
     * A later put with an equal key silently replaces the earlier schema.
     */
    private static void put(TriggerCategory cat, String subId, TriggerParamSchema schema) { BY_KEY.put(key(cat, subId), schema); }
    /**
     * Iterates in the builder map's insertion order, so BY_KEY is ordered by category and then by
     * builder order.
     */
    private static void putAll(TriggerCategory cat, Map<String, TriggerParamSchema> map) { for (var e : map.entrySet()) put(cat, e.getKey(), e.getValue()); }

    /** Schema for a trigger (category + subcategory id). Never {@code null}; unknown ids fall back to {@link #NONE}. */
    public static TriggerParamSchema forTrigger(TriggerCategory category, String subcategoryId) {
        // A null category or a null or empty id returns NONE before key() would call
        // getSerializedName on a null category.
        if (category == null || subcategoryId == null || subcategoryId.isEmpty()) return NONE;
        // NONE is also registered for many parameterless triggers, so a NONE result cannot tell
        // such a trigger from an unknown one; missingFromCatalog() is the check for that.
        return BY_KEY.getOrDefault(key(category, subcategoryId), NONE);
    }

    /** Number of registered schemas per shape; every shape is present, possibly with 0. */
    public static Map<Shape, Integer> countByShape() {
        // Every shape is put in with zero first so that merge only increments; the LinkedHashMap
        // keeps the declaration order of Shape.
        Map<Shape, Integer> counts = new LinkedHashMap<>();
        for (Shape s : Shape.values()) counts.put(s, 0);
        // Counts registry entries, not distinct instances: NONE counts once per key that uses it,
        // and each shared block schema counts twice.
        for (TriggerParamSchema schema : BY_KEY.values()) counts.merge(schema.shape(), 1, Integer::sum);
        return counts;
    }

    /** Total registered trigger schemas. */
    public static int registeredCount() { return BY_KEY.size(); }

    // ---------------------------------------------------------- common cell shapes

    private static TriggerParamSchema ba() { return compareNumber(COMPARE_OPS, "lt", "10"); }
    /**
     * Like ba(), which starts at "lt" and 10 and gives {compare=lt, value=10}, but starts at "eq"
     * and 0, giving {compare=eq, value=0}. Each call to these helpers builds a new instance.
     */
    private static TriggerParamSchema bae() { return compareNumber(COMPARE_OPS, "eq", "0"); }
    /**
     * A distance with no compare dropdown and the hint "blocks"; defaultParams() gives {value=5}.
     */
    private static TriggerParamSchema within() { return compareNumberValueOnly("5", "blocks"); }
    /**
     * A tick count with no compare dropdown; defaultParams() gives {value=20}.
     */
    private static TriggerParamSchema ticks() { return compareNumberValueOnly("20", "ticks"); }

    // --------------------------------------------------------------- player schemas

    private static Map<String, TriggerParamSchema> playerSchemas() {
        // Keys must match the subcategory ids TriggerSubcategories lists for PLAYER; a key that
        // matches nothing leaves forTrigger returning NONE for that trigger and appears in
        // missingFromCatalog(). Entries mapped to NONE are still registered and count in
        // registeredCount().
        Map<String, TriggerParamSchema> m = new LinkedHashMap<>();
        m.put("exists", NONE);
        m.put("is_specific_player", text("", "name / UUID"));
        m.put("has_custom_name", NONE);
        m.put("is_on_team", NONE);
        m.put("is_on_specific_team", text("", "team"));
        m.put("is_op", NONE);
        m.put("is_aura_owner", NONE);
        m.put("survival", NONE);
        m.put("creative", NONE);
        m.put("adventure", NONE);
        m.put("spectator", NONE);
        m.put("any_non_spectator", NONE);
        m.put("has_flying_enabled", NONE);
        m.put("is_sleeping", NONE);
        m.put("is_in_vehicle", NONE);
        m.put("riding_specific_entity_type", text("minecraft:horse", "entity id"));
        m.put("health_below_above", ba());
        // The percent variants pass "lt" and 50 directly instead of using ba(), whose default
        // value is 10.
        m.put("health_percent_below_above", compareNumber(COMPARE_OPS, "lt", "50"));
        m.put("at_full_health", NONE);
        m.put("dying", NONE);
        m.put("hunger_below_above", ba());
        m.put("saturation_below_above", ba());
        m.put("armor_below_above", ba());
        m.put("armor_toughness_below_above", ba());
        m.put("xp_level_below_above", ba());
        m.put("total_xp_below_above", ba());
        m.put("air_supply_below_above", ba());
        m.put("is_drowning", NONE);
        m.put("absorption_below_above", ba());
        m.put("sneaking", NONE);
        m.put("sprinting", NONE);
        m.put("jumping", NONE);
        m.put("swimming", NONE);
        m.put("sprint_swimming", NONE);
        m.put("crawling", NONE);
        m.put("flying", NONE);
        m.put("gliding", NONE);
        m.put("on_ground", NONE);
        m.put("in_air", NONE);
        m.put("falling", NONE);
        m.put("falling_farther_than", compareNumberValueOnly("3", "blocks"));
        m.put("climbing", NONE);
        m.put("blocking", NONE);
        m.put("using_item", NONE);
        m.put("eating_drinking", NONE);
        m.put("riptide", NONE);
        m.put("walking", NONE);
        m.put("standing_still", NONE);
        // Uses the speed wording set: defaults are {compare=gt, value=0.1}, and the compare is
        // labelled "faster than".
        m.put("moving_faster_slower_than", compareNumber(COMPARE_FASTER_SLOWER, "gt", "0.1"));
        m.put("moving_in_direction", enumeration(MOVE_DIRECTION, "forward"));
        m.put("facing_cardinal", enumeration(FACING_CARDINAL, "north"));
        m.put("looking_at_this_face", NONE);
        m.put("looking_away_from_this_face", NONE);
        m.put("pitch_above_below", ba());
        m.put("yaw_in_range", comboNumberNumber("-45", "min", "45", "max"));
        m.put("standing_on_this_block", NONE);
        m.put("touching_this_face", NONE);
        m.put("within_x_blocks_of_this_face", within());
        m.put("inside_this_block", NONE);
        m.put("in_specific_biome", text("minecraft:plains", "biome"));
        m.put("in_specific_dimension", text("minecraft:overworld", "dimension"));
        m.put("below_above_y", ba());
        m.put("in_water", NONE);
        m.put("in_lava", NONE);
        m.put("in_rain", NONE);
        m.put("in_powder_snow", NONE);
        m.put("light_level_below_above", ba());
        m.put("in_darkness", NONE);
        m.put("wearing_specific_armor_piece", text("minecraft:iron_helmet", "item id"));
        m.put("wearing_full_armor_set", text("iron", "set / material"));
        m.put("wearing_elytra", NONE);
        m.put("inventory_contains_item", text("minecraft:stone", "item id"));
        m.put("inventory_contains_at_least", comboTextNumber("minecraft:stone", "item id", "1", "count"));
        m.put("has_empty_inventory_slot", NONE);
        m.put("hotbar_contains_item", text("minecraft:stone", "item id"));
        // The default id "0" is the first hotbar slot, labelled "1".
        m.put("selected_hotbar_slot", enumeration(HOTBAR_SLOTS, "0"));
        m.put("held_armor_durability_below_above", ba());
        m.put("durability_percent_below_above", compareNumber(COMPARE_OPS, "lt", "25"));
        m.put("right_clicked_this_face", NONE);
        m.put("left_clicked_this_face", NONE);
        m.put("started_touching_this_face", NONE);
        m.put("stopped_touching_this_face", NONE);
        m.put("touching_this_face_for_ticks", ticks());
        m.put("looked_at_this_face_for_ticks", ticks());
        m.put("used_item_on_this_face", NONE);
        m.put("used_specific_item_on_this_face", text("minecraft:flint_and_steel", "item id"));
        m.put("placed_block_against_this_face", NONE);
        m.put("placed_specific_block_against_this_face", text("minecraft:torch", "block id"));
        m.put("broke_block_this_face_belongs_to", NONE);
        // The objective name is the text in "value"; the compare and the number in "value2" follow
        // it, so the defaults are {compare=gt, value="", value2=0}.
        m.put("scoreboard_value_below_above", comboTextCompareNumber("", "objective", COMPARE_OPS, "gt", "0"));
        m.put("has_scoreboard_tag", text("", "tag"));
        m.put("has_advancement", text("minecraft:story/mine_stone", "advancement"));
        m.put("custom_nbt_equals", comboTextText("", "path", "", "value"));
        m.put("custom_nbt_exists", text("", "path"));
        m.put("is_alone", NONE);
        m.put("another_player_within", within());
        m.put("a_mob_within", within());
        return m;
    }

    // ------------------------------------------------------------ non-player schemas

    private static Map<String, TriggerParamSchema> nonPlayerSchemas() {
        // Mostly mirrors the player builder, but some ids differ (e.g. "specific_biome" here
        // versus "in_specific_biome" there); each id only needs to match the catalogue of its own
        // category.
        Map<String, TriggerParamSchema> m = new LinkedHashMap<>();
        m.put("exists", NONE);
        m.put("is_type", enumeration(ENTITY_IS_TYPE, "living"));
        m.put("is_specific_entity_type", text("minecraft:zombie", "entity id"));
        m.put("has_custom_name", NONE);
        m.put("has_specific_custom_name", text("", "name"));
        m.put("is_on_team", NONE);
        m.put("is_on_specific_team", text("", "team"));
        m.put("tamed_by_aura_owner", NONE);
        m.put("tamed_by_triggering_player", NONE);
        m.put("specific_variant", text("", "variant"));
        m.put("specific_nbt", comboTextText("", "path", "", "value"));
        m.put("from_specific_mod", text("minecraft", "mod id"));
        m.put("health_below_above", ba());
        m.put("health_percent_below_above", compareNumber(COMPARE_OPS, "lt", "50"));
        m.put("at_full_health", NONE);
        m.put("dying", NONE);
        m.put("armor_below_above", ba());
        m.put("air_supply_below_above", ba());
        m.put("absorption_below_above", ba());
        m.put("on_ground", NONE);
        m.put("in_air", NONE);
        m.put("falling", NONE);
        m.put("falling_farther_than", compareNumberValueOnly("3", "blocks"));
        m.put("standing_still", NONE);
        m.put("moving", NONE);
        m.put("faster_slower_than", compareNumber(COMPARE_FASTER_SLOWER, "gt", "0.1"));
        m.put("moving_in_direction", enumeration(MOVE_DIRECTION, "forward"));
        m.put("sprinting", NONE);
        m.put("swimming", NONE);
        m.put("flying", NONE);
        m.put("climbing", NONE);
        m.put("gliding", NONE);
        m.put("jumping", NONE);
        m.put("crouching_sitting", NONE);
        m.put("facing_cardinal", enumeration(FACING_CARDINAL, "north"));
        m.put("looking_at_this_face", NONE);
        m.put("looking_away_from_this_face", NONE);
        m.put("touching_this_face", NONE);
        m.put("standing_on_this_block", NONE);
        m.put("within_x_blocks_of_this_face", within());
        m.put("inside_this_block", NONE);
        m.put("specific_biome", text("minecraft:plains", "biome"));
        m.put("specific_dimension", text("minecraft:overworld", "dimension"));
        m.put("below_above_y", ba());
        m.put("in_water", NONE);
        m.put("in_lava", NONE);
        m.put("in_rain", NONE);
        m.put("in_powder_snow", NONE);
        m.put("light_level_below_above", ba());
        m.put("in_darkness", NONE);
        m.put("holding_specific_item", text("minecraft:stone", "item id"));
        m.put("wearing_specific_armor_piece", text("minecraft:iron_helmet", "item id"));
        // An enum slot followed by a text item id, so the defaults are {enum=head,
        // value=minecraft:iron_helmet}.
        m.put("armor_in_specific_slot", comboEnumText(ARMOR_SLOTS, "head", "minecraft:iron_helmet", "item id"));
        m.put("full_armor_set", text("iron", "set / material"));
        m.put("chest_saddle_horse_armor", text("minecraft:saddle", "item id"));
        m.put("durability_below_above", ba());
        m.put("durability_percent_below_above", compareNumber(COMPARE_OPS, "lt", "25"));
        m.put("age_below_above", ba());
        m.put("can_pick_up_loot", NONE);
        m.put("can_despawn", NONE);
        m.put("spawn_persistency", NONE);
        m.put("villager_profession", text("minecraft:farmer", "profession"));
        m.put("villager_level_below_above", ba());
        m.put("converting_zombie_villager", NONE);
        m.put("creeper_charged", NONE);
        m.put("creeper_fuse_below_above", ba());
        m.put("wolf_cat_sitting", NONE);
        m.put("wolf_cat_angry", NONE);
        m.put("slime_magma_size_below_above", ba());
        m.put("phantom_size_below_above", ba());
        m.put("enderman_screaming", NONE);
        m.put("guardian_laser", NONE);
        m.put("hoglin_piglin_immune_zombification", NONE);
        m.put("started_touching_this_face", NONE);
        m.put("stopped_touching_this_face", NONE);
        m.put("touching_this_face_for_ticks", ticks());
        m.put("collided_with_this_face", NONE);
        m.put("damaged_on_this_face", NONE);
        m.put("died_on_this_face", NONE);
        m.put("scoreboard_value_below_above", comboTextCompareNumber("", "objective", COMPARE_OPS, "gt", "0"));
        m.put("scoreboard_tag", text("", "tag"));
        m.put("custom_nbt_equals", comboTextText("", "path", "", "value"));
        m.put("custom_nbt_exists", text("", "path"));
        m.put("player_within", within());
        // A blank name with a numeric distance gives {value="", value2=5}; the number hint is
        // "blocks", not the fallback "value".
        m.put("specific_player_within", comboTextNumber("", "name / UUID", "5", "blocks"));
        m.put("another_mob_within", within());
        m.put("specific_mob_within", comboTextNumber("minecraft:zombie", "entity id", "5", "blocks"));
        m.put("is_alone", NONE);
        m.put("has_passengers", NONE);
        m.put("passenger_count_below_above", ba());
        return m;
    }

    // --------------------------------------------------------------- item schemas

    private static Map<String, TriggerParamSchema> itemSchemas() {
        // Registered under ITEM; several keys reuse the same ids as the non-player builder, and
        // the category prefix keeps them apart.
        Map<String, TriggerParamSchema> m = new LinkedHashMap<>();
        m.put("exists", NONE);
        m.put("is_type", enumeration(ITEM_IS_TYPE, "tool"));
        m.put("is_specific_item", text("minecraft:diamond", "item id"));
        m.put("is_in_item_tag", text("minecraft:logs", "tag"));
        m.put("has_custom_name", NONE);
        m.put("has_specific_custom_name", text("", "name"));
        m.put("specific_item_id", text("minecraft:diamond", "item id"));
        m.put("from_specific_mod", text("minecraft", "mod id"));
        m.put("specific_nbt", comboTextText("", "path", "", "value"));
        m.put("data_component_exists", text("", "component"));
        m.put("has_specific_enchant", text("minecraft:sharpness", "enchant"));
        // Text enchant id first, then compare and level: {compare=gt, value=minecraft:sharpness,
        // value2=1}.
        m.put("enchant_level_below_above", comboTextCompareNumber("minecraft:sharpness", "enchant", COMPARE_OPS, "gt", "1"));
        m.put("count_below_above_equals", bae());
        // A count with no compare dropdown, hint "stacks", default {value=1}.
        m.put("number_of_item_stacks", compareNumberValueOnly("1", "stacks"));
        m.put("is_full_stack", NONE);
        m.put("max_stack_size_below_above", ba());
        m.put("durability_below_above", ba());
        m.put("durability_percent_below_above", compareNumber(COMPARE_OPS, "lt", "25"));
        m.put("fully_repaired", NONE);
        m.put("about_to_break", NONE);
        m.put("has_been_damaged", NONE);
        m.put("thrown_by_player", NONE);
        m.put("thrown_by_aura_owner", NONE);
        m.put("thrown_by_specific_player", text("", "name / UUID"));
        m.put("thrown_by_non_player", NONE);
        m.put("has_no_thrower", NONE);
        m.put("can_be_picked_up", NONE);
        m.put("pickup_delay_below_above", ba());
        m.put("age_below_above", ba());
        m.put("despawn_time_below_above", ba());
        m.put("about_to_despawn", NONE);
        m.put("on_ground", NONE);
        m.put("in_air", NONE);
        m.put("falling", NONE);
        m.put("standing_still", NONE);
        m.put("moving", NONE);
        m.put("faster_slower_than", compareNumber(COMPARE_FASTER_SLOWER, "gt", "0.1"));
        m.put("in_water", NONE);
        m.put("in_lava", NONE);
        m.put("on_fire", NONE);
        m.put("glowing", NONE);
        m.put("invisible", NONE);
        m.put("touching_this_face", NONE);
        m.put("within_x_blocks_of_this_face", within());
        m.put("inside_this_block", NONE);
        m.put("specific_biome", text("minecraft:plains", "biome"));
        m.put("specific_dimension", text("minecraft:overworld", "dimension"));
        m.put("below_above_y", ba());
        m.put("in_rain", NONE);
        m.put("in_powder_snow", NONE);
        m.put("light_level_below_above", ba());
        m.put("player_within", within());
        m.put("specific_player_within", comboTextNumber("", "name / UUID", "5", "blocks"));
        m.put("mob_within", within());
        m.put("specific_mob_within", comboTextNumber("minecraft:zombie", "entity id", "5", "blocks"));
        m.put("is_alone", NONE);
        m.put("started_touching_this_face", NONE);
        m.put("stopped_touching_this_face", NONE);
        m.put("touching_this_face_for_ticks", ticks());
        m.put("collided_with_this_face", NONE);
        return m;
    }

    // ----------------------------------------------------------- redstone schemas

    private static Map<String, TriggerParamSchema> redstoneSchemas() {
        // Registered under REDSTONE; besides signal checks it also holds time, weather and chance
        // triggers.
        Map<String, TriggerParamSchema> m = new LinkedHashMap<>();
        m.put("has_any_signal", NONE);
        m.put("has_no_signal", NONE);
        m.put("power_equals_below_above", bae());
        m.put("signal_is_strong", NONE);
        m.put("signal_is_weak", NONE);
        // Reuses the facing option list for the side a signal comes from, so the defaults are
        // {enum=north}.
        m.put("comes_from_specific_side", enumeration(FACING_CARDINAL, "north"));
        m.put("comes_from_this_face", NONE);
        m.put("comparator_output_equals_below_above", bae());
        m.put("just_turned_on", NONE);
        m.put("just_turned_off", NONE);
        m.put("rose", NONE);
        m.put("fell", NONE);
        m.put("changed", NONE);
        m.put("changed_by_at_least", compareNumberValueOnly("1", "amount"));
        m.put("pulse_started", NONE);
        m.put("pulse_ended", NONE);
        // Built directly with "lt" and 10, which gives the same defaults as ba(): {compare=lt,
        // value=10}.
        m.put("pulse_length_below_above", compareNumber(COMPARE_OPS, "lt", "10"));
        m.put("short_pulse", NONE);
        m.put("long_pulse", NONE);
        m.put("repeating_pulse", NONE);
        m.put("time_since_last_change_below_above", compareNumber(COMPARE_OPS, "gt", "20"));
        m.put("powered_block_is_specific", text("minecraft:redstone_block", "block id"));
        m.put("powered_block_in_tag", text("minecraft:buttons", "tag"));
        // The source dropdown defaults to "lever", with an empty text field hinted "other id":
        // {enum=lever, value=""}.
        m.put("source_is", comboEnumText(REDSTONE_SOURCE, "lever", "", "other id"));
        m.put("source_from_specific_mod", text("minecraft", "mod id"));
        m.put("source_has_block_state", comboTextText("", "property", "", "value"));
        m.put("daytime", NONE);
        m.put("nighttime", NONE);
        // Two numeric bounds with defaults {value=0, value2=12000} and hints min and max.
        m.put("time_of_day_in_range", comboNumberNumber("0", "min", "12000", "max"));
        m.put("weather_clear_rain_thunder", enumeration(WEATHER, "clear"));
        m.put("moon_phase_equals", enumeration(MOON_PHASES, "0"));
        // A number with no compare dropdown: {value=50}, hinted "percent".
        m.put("random_chance", compareNumberValueOnly("50", "percent"));
        m.put("every_x_ticks", ticks());
        m.put("on_specific_game_day", compareNumberValueOnly("1", "day"));
        m.put("signal_at_this_face", NONE);
        m.put("signal_at_bound_location", NONE);
        m.put("bound_location_loaded", NONE);
        m.put("bound_location_specific_block", text("minecraft:redstone_block", "block id"));
        m.put("bound_location_power_equals_below_above", bae());
        return m;
    }

    // ---------------------------------------- shared block schemas (THIS + TOUCHING)

    private static Map<String, TriggerParamSchema> blockSchemas() {
        // Called once in the static block; the same map is registered under both block categories,
        // so a change here affects both.
        Map<String, TriggerParamSchema> m = new LinkedHashMap<>();
        m.put("exists", NONE);
        m.put("is_specific_block", text("minecraft:stone", "block id"));
        m.put("is_in_block_tag", text("minecraft:logs", "tag"));
        m.put("from_specific_mod", text("minecraft", "mod id"));
        m.put("has_specific_block_state", comboTextText("", "property", "", "value"));
        m.put("is_air", NONE);
        m.put("is_replaceable", NONE);
        m.put("is_solid", NONE);
        m.put("is_full_cube", NONE);
        m.put("can_be_occluded", NONE);
        m.put("has_block_entity", NONE);
        m.put("is_waterlogged", NONE);
        m.put("is_powered", NONE);
        // The power and fill counts below use bae(), starting at equals 0 instead of ba()'s
        // less-than 10.
        m.put("direct_signal_equals_below_above", bae());
        m.put("weak_power_equals_below_above", bae());
        m.put("comparator_override_equals_below_above", bae());
        m.put("just_placed", NONE);
        m.put("just_broken", NONE);
        m.put("just_updated", NONE);
        m.put("neighbor_changed", NONE);
        m.put("is_empty", NONE);
        m.put("is_full", NONE);
        m.put("contains_specific_item", text("minecraft:stone", "item id"));
        // Text item id plus numeric count: {value=minecraft:stone, value2=1}.
        m.put("contains_at_least", comboTextNumber("minecraft:stone", "item id", "1", "count"));
        m.put("slot_count_used_below_above", ba());
        m.put("comparator_fill_equals_below_above", bae());
        m.put("bee_count_below_above", ba());
        m.put("jukebox_playing", NONE);
        m.put("lectern_page_equals_below_above", bae());
        m.put("specific_biome", text("minecraft:plains", "biome"));
        m.put("specific_dimension", text("minecraft:overworld", "dimension"));
        m.put("below_above_y", ba());
        m.put("light_level_below_above", ba());
        m.put("in_rain", NONE);
        return m;
    }

    // ---------------------------------------------------------------- audit helper

    /**
     * Registry keys ("category|subcategory") of every catalogued subcategory
     * that has no schema registered.
     */
    public static List<String> missingFromCatalog() {
        // A fresh mutable list, empty when every catalogued subcategory has a schema.
        List<String> missing = new ArrayList<>();
        // Walks every category constant; a category for which forCategory returns no subcategories
        // adds nothing.
        for (TriggerCategory cat : TriggerCategory.values()) {
            for (TriggerSubcategories.Subcategory sub : TriggerSubcategories.forCategory(cat)) {
                // Checks in one direction only: registered keys that the catalogue does not list
                // are not reported.
                if (!BY_KEY.containsKey(key(cat, sub.id()))) missing.add(key(cat, sub.id()));
            }
        }
        return missing;
    }
}
