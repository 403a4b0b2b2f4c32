/*
 * Holds a fixed, in-memory catalog of trigger sub-categories for each TriggerCategory, built once
 * in the static initializer and only read afterwards. Each entry pairs an id with an English label
 * and a section name, and entries are kept in the order they are listed, which is the order every
 * query returns. All static queries start from forCategory, which turns a null or unmapped
 * category into an empty list, so the others never deal with a null list. Section lists,
 * first-entry picks and id lookups come from linear scans of that one list. Display names fall
 * back to translation keys when nothing is selected, or to text built from the id when the id is
 * unknown.
 */
package com.selnovia.blockauras.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Per-category trigger sub-categories: stable IDs, English labels and the
 * section each one is grouped under.
 */
public final class TriggerSubcategories {
    /**
     * Private and empty so the class cannot be instantiated; every member here is static, and the
     * nested record is implicitly static.
     */
    private TriggerSubcategories() {}

    /**
     * One catalog entry. sectionFor and displayName match id exactly with String.equals. label is
     * the literal English text shown to the user. section is the grouping key compared by
     * sectionsForCategory and forCategoryAndSection. As a record it gets value-based equals and
     * hashCode over all three strings, so two entries with the same id but different sections
     * would not be equal.
     */
    public record Subcategory(String id, String label, String section) {
        /**
         * Wraps the label in a literal component, so the text is shown exactly as written and is
         * not looked up in language files; each call builds a new component.
         */
        public Component displayName() {
            return Component.literal(label);
        }
    }

    /**
     * Maps each category to its entries. Only the static initializer below writes to it, and it is
     * never handed out, so all reads go through forCategory. LinkedHashMap keeps the categories in
     * insertion order, though no method here iterates the map. A category with no put below has no
     * key and is answered with an empty list.
     */
    private static final Map<TriggerCategory, List<Subcategory>> BY_CATEGORY = new LinkedHashMap<>();

    static {
        // Player entries, grouped into sections by listing order. sectionsForCategory and the
        // first-entry helpers return that order, so for PLAYER the first section is "Identity" and
        // its first id is "exists". Ids here also appear in other categories, for example "exists"
        // or "health_below_above", so an id identifies an entry only together with its category.
        // List.of gives an unmodifiable list and would reject a null element when the class is
        // initialized.
        BY_CATEGORY.put(TriggerCategory.PLAYER, List.of(
                new Subcategory("exists", "Exists", "Identity"),
                new Subcategory("is_specific_player", "Is a specific player (name / UUID)", "Identity"),
                new Subcategory("has_custom_name", "Has a custom name", "Identity"),
                new Subcategory("is_on_team", "Is on a team", "Identity"),
                new Subcategory("is_on_specific_team", "Is on a specific team", "Identity"),
                new Subcategory("is_op", "Is op", "Identity"),
                new Subcategory("is_aura_owner", "Is the aura owner", "Identity"),

                new Subcategory("survival", "Survival", "Game mode / access"),
                new Subcategory("creative", "Creative", "Game mode / access"),
                new Subcategory("adventure", "Adventure", "Game mode / access"),
                new Subcategory("spectator", "Spectator", "Game mode / access"),
                new Subcategory("any_non_spectator", "Any non-spectator", "Game mode / access"),
                new Subcategory("has_flying_enabled", "Has flying enabled", "Game mode / access"),
                new Subcategory("is_sleeping", "Is sleeping", "Game mode / access"),
                new Subcategory("is_in_vehicle", "Is in a vehicle", "Game mode / access"),
                new Subcategory("riding_specific_entity_type", "Is riding a specific entity type", "Game mode / access"),

                new Subcategory("health_below_above", "Health below / above X", "Health / stats"),
                new Subcategory("health_percent_below_above", "Health percent below / above X", "Health / stats"),
                new Subcategory("at_full_health", "At full health", "Health / stats"),
                new Subcategory("dying", "Dying (health <= 1)", "Health / stats"),
                new Subcategory("hunger_below_above", "Hunger below / above X", "Health / stats"),
                new Subcategory("saturation_below_above", "Saturation below / above X", "Health / stats"),
                new Subcategory("armor_below_above", "Armor below / above X", "Health / stats"),
                new Subcategory("armor_toughness_below_above", "Armor toughness below / above X", "Health / stats"),
                new Subcategory("xp_level_below_above", "XP level below / above X", "Health / stats"),
                new Subcategory("total_xp_below_above", "Total XP below / above X", "Health / stats"),
                new Subcategory("air_supply_below_above", "Air supply below / above X", "Health / stats"),
                new Subcategory("is_drowning", "Is drowning", "Health / stats"),
                new Subcategory("absorption_below_above", "Absorption below / above X", "Health / stats"),

                new Subcategory("sneaking", "Sneaking", "Movement / body"),
                new Subcategory("sprinting", "Sprinting", "Movement / body"),
                new Subcategory("jumping", "Jumping", "Movement / body"),
                new Subcategory("swimming", "Swimming", "Movement / body"),
                new Subcategory("sprint_swimming", "Sprint-swimming", "Movement / body"),
                new Subcategory("crawling", "Crawling", "Movement / body"),
                new Subcategory("flying", "Flying", "Movement / body"),
                new Subcategory("gliding", "Gliding (elytra)", "Movement / body"),
                new Subcategory("on_ground", "On ground", "Movement / body"),
                new Subcategory("in_air", "In air", "Movement / body"),
                new Subcategory("falling", "Falling", "Movement / body"),
                new Subcategory("falling_farther_than", "Falling farther than X blocks", "Movement / body"),
                new Subcategory("climbing", "Climbing", "Movement / body"),
                new Subcategory("blocking", "Blocking (shield)", "Movement / body"),
                new Subcategory("using_item", "Using an item", "Movement / body"),
                new Subcategory("eating_drinking", "Eating / drinking", "Movement / body"),
                new Subcategory("riptide", "Riptide", "Movement / body"),
                new Subcategory("walking", "Walking", "Movement / body"),
                new Subcategory("standing_still", "Standing still", "Movement / body"),
                new Subcategory("moving_faster_slower_than", "Moving faster / slower than X", "Movement / body"),
                new Subcategory("moving_in_direction", "Moving in a direction", "Movement / body"),
                new Subcategory("facing_cardinal", "Facing N/S/E/W/up/down", "Movement / body"),
                new Subcategory("looking_at_this_face", "Looking at this face", "Movement / body"),
                new Subcategory("looking_away_from_this_face", "Looking away from this face", "Movement / body"),
                new Subcategory("pitch_above_below", "Pitch above / below X", "Movement / body"),
                new Subcategory("yaw_in_range", "Yaw in a range", "Movement / body"),

                new Subcategory("standing_on_this_block", "Standing on this block", "Position / environment"),
                new Subcategory("touching_this_face", "Touching this face", "Position / environment"),
                new Subcategory("within_x_blocks_of_this_face", "Within X blocks of this face", "Position / environment"),
                new Subcategory("inside_this_block", "Inside this block", "Position / environment"),
                new Subcategory("in_specific_biome", "In a specific biome", "Position / environment"),
                new Subcategory("in_specific_dimension", "In a specific dimension", "Position / environment"),
                new Subcategory("below_above_y", "Below / above Y", "Position / environment"),
                new Subcategory("in_water", "In water", "Position / environment"),
                new Subcategory("in_lava", "In lava", "Position / environment"),
                new Subcategory("in_rain", "In rain", "Position / environment"),
                new Subcategory("in_powder_snow", "In powder snow", "Position / environment"),
                new Subcategory("light_level_below_above", "Light level below / above X", "Position / environment"),
                new Subcategory("in_darkness", "In darkness", "Position / environment"),

                new Subcategory("wearing_specific_armor_piece", "Wearing a specific armor piece", "Equipment / inventory"),
                new Subcategory("wearing_full_armor_set", "Wearing a full armor set", "Equipment / inventory"),
                new Subcategory("wearing_elytra", "Wearing elytra", "Equipment / inventory"),
                new Subcategory("inventory_contains_item", "Inventory contains a specific item", "Equipment / inventory"),
                new Subcategory("inventory_contains_at_least", "Inventory contains at least X of an item", "Equipment / inventory"),
                new Subcategory("has_empty_inventory_slot", "Has an empty inventory slot", "Equipment / inventory"),
                new Subcategory("hotbar_contains_item", "Hotbar contains a specific item", "Equipment / inventory"),
                new Subcategory("selected_hotbar_slot", "Selected hotbar slot is X", "Equipment / inventory"),
                new Subcategory("held_armor_durability_below_above", "Held/armor durability below / above X", "Equipment / inventory"),
                new Subcategory("durability_percent_below_above", "Durability percent below / above X", "Equipment / inventory"),

                new Subcategory("right_clicked_this_face", "Right-clicked this face", "Interaction"),
                new Subcategory("left_clicked_this_face", "Left-clicked this face", "Interaction"),
                new Subcategory("started_touching_this_face", "Started touching this face", "Interaction"),
                new Subcategory("stopped_touching_this_face", "Stopped touching this face", "Interaction"),
                new Subcategory("touching_this_face_for_ticks", "Has been touching this face for X ticks", "Interaction"),
                new Subcategory("looked_at_this_face_for_ticks", "Looked at this face for X ticks", "Interaction"),
                new Subcategory("used_item_on_this_face", "Used an item on this face", "Interaction"),
                new Subcategory("used_specific_item_on_this_face", "Used a specific item on this face", "Interaction"),
                new Subcategory("placed_block_against_this_face", "Placed a block against this face", "Interaction"),
                new Subcategory("placed_specific_block_against_this_face", "Placed a specific block against this face", "Interaction"),
                new Subcategory("broke_block_this_face_belongs_to", "Broke the block this face belongs to", "Interaction"),

                new Subcategory("scoreboard_value_below_above", "Scoreboard value above / below X", "Scoreboard / data"),
                new Subcategory("has_scoreboard_tag", "Has a specific scoreboard tag", "Scoreboard / data"),
                new Subcategory("has_advancement", "Has a specific advancement", "Scoreboard / data"),
                new Subcategory("custom_nbt_equals", "Custom NBT / data component equals X", "Scoreboard / data"),
                new Subcategory("custom_nbt_exists", "Custom NBT / data component exists", "Scoreboard / data"),

                new Subcategory("is_alone", "Is alone", "Nearby"),
                new Subcategory("another_player_within", "Another player within X blocks", "Nearby"),
                new Subcategory("a_mob_within", "A mob within X blocks", "Nearby")
        ));

        // Non-player entity entries. Some labels here mean the same as player entries but use
        // different ids, for example "specific_biome" here versus "in_specific_biome" for players,
        // so a stored id only resolves against the category it was chosen in. The single "is_type"
        // entry has a label naming many kinds, but this table stores no separate entry for each
        // kind.
        BY_CATEGORY.put(TriggerCategory.NON_PLAYER, List.of(
                new Subcategory("exists", "Exists", "Identity"),
                new Subcategory("is_type", "IS_...: living, mob, animal, monster, boss, villager/trader, golem, armor stand, projectile, vehicle/boat/minecart, baby, adult, tamed", "Identity"),
                new Subcategory("is_specific_entity_type", "Is a specific entity type", "Identity"),
                new Subcategory("has_custom_name", "Has a custom name", "Identity"),
                new Subcategory("has_specific_custom_name", "Has a specific custom name", "Identity"),
                new Subcategory("is_on_team", "Is on a team", "Identity"),
                new Subcategory("is_on_specific_team", "Is on a specific team", "Identity"),
                new Subcategory("tamed_by_aura_owner", "Tamed by aura owner", "Identity"),
                new Subcategory("tamed_by_triggering_player", "Tamed by triggering player", "Identity"),
                new Subcategory("specific_variant", "Specific variant / color / profession", "Identity"),
                new Subcategory("specific_nbt", "Specific NBT / data component", "Identity"),
                new Subcategory("from_specific_mod", "From a specific mod", "Identity"),

                new Subcategory("health_below_above", "Health below / above X", "Health / stats"),
                new Subcategory("health_percent_below_above", "Health percent below / above X", "Health / stats"),
                new Subcategory("at_full_health", "At full health", "Health / stats"),
                new Subcategory("dying", "Dying (health <= 1)", "Health / stats"),
                new Subcategory("armor_below_above", "Armor below / above X", "Health / stats"),
                new Subcategory("air_supply_below_above", "Air supply below / above X", "Health / stats"),
                new Subcategory("absorption_below_above", "Absorption below / above X", "Health / stats"),

                new Subcategory("on_ground", "On ground", "Movement / body"),
                new Subcategory("in_air", "In air", "Movement / body"),
                new Subcategory("falling", "Falling", "Movement / body"),
                new Subcategory("falling_farther_than", "Falling farther than X blocks", "Movement / body"),
                new Subcategory("standing_still", "Standing still", "Movement / body"),
                new Subcategory("moving", "Moving", "Movement / body"),
                new Subcategory("faster_slower_than", "Faster / slower than X", "Movement / body"),
                new Subcategory("moving_in_direction", "Moving in a direction", "Movement / body"),
                new Subcategory("sprinting", "Sprinting", "Movement / body"),
                new Subcategory("swimming", "Swimming", "Movement / body"),
                new Subcategory("flying", "Flying", "Movement / body"),
                new Subcategory("climbing", "Climbing", "Movement / body"),
                new Subcategory("gliding", "Gliding", "Movement / body"),
                new Subcategory("jumping", "Jumping", "Movement / body"),
                new Subcategory("crouching_sitting", "Crouching / sitting", "Movement / body"),
                new Subcategory("facing_cardinal", "Facing N/S/E/W/up/down", "Movement / body"),
                new Subcategory("looking_at_this_face", "Looking at this face", "Movement / body"),
                new Subcategory("looking_away_from_this_face", "Looking away from this face", "Movement / body"),

                new Subcategory("touching_this_face", "Touching this face", "Position / environment"),
                new Subcategory("standing_on_this_block", "Standing on this block", "Position / environment"),
                new Subcategory("within_x_blocks_of_this_face", "Within X blocks of this face", "Position / environment"),
                new Subcategory("inside_this_block", "Inside this block", "Position / environment"),
                new Subcategory("specific_biome", "Specific biome", "Position / environment"),
                new Subcategory("specific_dimension", "Specific dimension", "Position / environment"),
                new Subcategory("below_above_y", "Below / above Y", "Position / environment"),
                new Subcategory("in_water", "In water", "Position / environment"),
                new Subcategory("in_lava", "In lava", "Position / environment"),
                new Subcategory("in_rain", "In rain", "Position / environment"),
                new Subcategory("in_powder_snow", "In powder snow", "Position / environment"),
                new Subcategory("light_level_below_above", "Light level below / above X", "Position / environment"),
                new Subcategory("in_darkness", "In darkness", "Position / environment"),

                new Subcategory("holding_specific_item", "Holding a specific item", "Equipment"),
                new Subcategory("wearing_specific_armor_piece", "Wearing a specific armor piece", "Equipment"),
                new Subcategory("armor_in_specific_slot", "Armor in a specific slot", "Equipment"),
                new Subcategory("full_armor_set", "Full armor set", "Equipment"),
                new Subcategory("chest_saddle_horse_armor", "Chest item / saddle / horse armor", "Equipment"),
                new Subcategory("durability_below_above", "Durability below / above X", "Equipment"),
                new Subcategory("durability_percent_below_above", "Durability percent below / above X", "Equipment"),

                new Subcategory("age_below_above", "Age below / above X", "Mob-specific"),
                new Subcategory("can_pick_up_loot", "Can pick up loot", "Mob-specific"),
                new Subcategory("can_despawn", "Can despawn", "Mob-specific"),
                new Subcategory("spawn_persistency", "Spawn persistency", "Mob-specific"),
                new Subcategory("villager_profession", "Villager profession is X", "Mob-specific"),
                new Subcategory("villager_level_below_above", "Villager level below / above X", "Mob-specific"),
                new Subcategory("converting_zombie_villager", "Converting (zombie villager)", "Mob-specific"),
                new Subcategory("creeper_charged", "Creeper charged", "Mob-specific"),
                new Subcategory("creeper_fuse_below_above", "Creeper fuse below / above X", "Mob-specific"),
                new Subcategory("wolf_cat_sitting", "Wolf/cat sitting", "Mob-specific"),
                new Subcategory("wolf_cat_angry", "Wolf/cat angry", "Mob-specific"),
                new Subcategory("slime_magma_size_below_above", "Slime/magma size below / above X", "Mob-specific"),
                new Subcategory("phantom_size_below_above", "Phantom size below / above X", "Mob-specific"),
                new Subcategory("enderman_screaming", "Enderman screaming", "Mob-specific"),
                new Subcategory("guardian_laser", "Guardian laser", "Mob-specific"),
                new Subcategory("hoglin_piglin_immune_zombification", "Hoglin/piglin immune to zombification", "Mob-specific"),

                new Subcategory("started_touching_this_face", "Started touching this face", "Interaction"),
                new Subcategory("stopped_touching_this_face", "Stopped touching this face", "Interaction"),
                new Subcategory("touching_this_face_for_ticks", "Touching this face for X ticks", "Interaction"),
                new Subcategory("collided_with_this_face", "Collided with this face", "Interaction"),
                new Subcategory("damaged_on_this_face", "Damaged on this face", "Interaction"),
                new Subcategory("died_on_this_face", "Died on this face", "Interaction"),

                new Subcategory("scoreboard_value_below_above", "Scoreboard value above / below X", "Scoreboard / data"),
                new Subcategory("scoreboard_tag", "Scoreboard tag", "Scoreboard / data"),
                new Subcategory("custom_nbt_equals", "Custom NBT / data component equals X", "Scoreboard / data"),
                new Subcategory("custom_nbt_exists", "Custom NBT / data component exists", "Scoreboard / data"),

                new Subcategory("player_within", "A player within X blocks", "Nearby"),
                new Subcategory("specific_player_within", "A specific player within X blocks", "Nearby"),
                new Subcategory("another_mob_within", "Another mob within X blocks", "Nearby"),
                new Subcategory("specific_mob_within", "A specific mob within X blocks", "Nearby"),
                new Subcategory("is_alone", "Is alone", "Nearby"),
                new Subcategory("has_passengers", "Has passengers", "Nearby"),
                new Subcategory("passenger_count_below_above", "Passenger count below / above X", "Nearby")
        ));

        // Item entries. The section name "Source" is used here for thrower, pickup and despawn
        // conditions, and REDSTONE uses the same name for different entries; sections are only
        // compared within one category, so the two never mix. Example: sectionFor(ITEM, "on_fire")
        // returns "Motion / body", while sectionFor(PLAYER, "on_fire") returns "" because the
        // player list has no such id.
        BY_CATEGORY.put(TriggerCategory.ITEM, List.of(
                new Subcategory("exists", "Exists", "Identity"),
                new Subcategory("is_type", "IS_...: block item, tool, weapon, armor, food, potion, enchanted, has glint, stackable, damageable", "Identity"),
                new Subcategory("is_specific_item", "Is a specific item", "Identity"),
                new Subcategory("is_in_item_tag", "Is in an item tag", "Identity"),
                new Subcategory("has_custom_name", "Has a custom name", "Identity"),
                new Subcategory("has_specific_custom_name", "Has a specific custom name", "Identity"),
                new Subcategory("specific_item_id", "Specific item ID", "Identity"),
                new Subcategory("from_specific_mod", "From a specific mod", "Identity"),
                new Subcategory("specific_nbt", "Specific NBT / data component", "Identity"),
                new Subcategory("data_component_exists", "Data component exists", "Identity"),
                new Subcategory("has_specific_enchant", "Has a specific enchant", "Identity"),
                new Subcategory("enchant_level_below_above", "Enchant level below / above X", "Identity"),

                new Subcategory("count_below_above_equals", "Count below / above / equals X", "Stack"),
                new Subcategory("number_of_item_stacks", "Number of item stacks", "Stack"),
                new Subcategory("is_full_stack", "Is a full stack", "Stack"),
                new Subcategory("max_stack_size_below_above", "Max stack size below / above X", "Stack"),

                new Subcategory("durability_below_above", "Durability below / above X", "Durability"),
                new Subcategory("durability_percent_below_above", "Durability percent below / above X", "Durability"),
                new Subcategory("fully_repaired", "Fully repaired", "Durability"),
                new Subcategory("about_to_break", "About to break", "Durability"),
                new Subcategory("has_been_damaged", "Has been damaged", "Durability"),

                new Subcategory("thrown_by_player", "Thrown by a player", "Source"),
                new Subcategory("thrown_by_aura_owner", "Thrown by aura owner", "Source"),
                new Subcategory("thrown_by_specific_player", "Thrown by a specific player", "Source"),
                new Subcategory("thrown_by_non_player", "Thrown by a non-player", "Source"),
                new Subcategory("has_no_thrower", "Has no thrower", "Source"),
                new Subcategory("can_be_picked_up", "Can be picked up", "Source"),
                new Subcategory("pickup_delay_below_above", "Pickup delay below / above X", "Source"),
                new Subcategory("age_below_above", "Age below / above X", "Source"),
                new Subcategory("despawn_time_below_above", "Despawn time below / above X", "Source"),
                new Subcategory("about_to_despawn", "About to despawn", "Source"),

                new Subcategory("on_ground", "On ground", "Motion / body"),
                new Subcategory("in_air", "In air", "Motion / body"),
                new Subcategory("falling", "Falling", "Motion / body"),
                new Subcategory("standing_still", "Standing still", "Motion / body"),
                new Subcategory("moving", "Moving", "Motion / body"),
                new Subcategory("faster_slower_than", "Faster / slower than X", "Motion / body"),
                new Subcategory("in_water", "In water", "Motion / body"),
                new Subcategory("in_lava", "In lava", "Motion / body"),
                new Subcategory("on_fire", "On fire", "Motion / body"),
                new Subcategory("glowing", "Glowing", "Motion / body"),
                new Subcategory("invisible", "Invisible", "Motion / body"),

                new Subcategory("touching_this_face", "Touching this face", "Position / environment"),
                new Subcategory("within_x_blocks_of_this_face", "Within X blocks of this face", "Position / environment"),
                new Subcategory("inside_this_block", "Inside this block", "Position / environment"),
                new Subcategory("specific_biome", "Specific biome", "Position / environment"),
                new Subcategory("specific_dimension", "Specific dimension", "Position / environment"),
                new Subcategory("below_above_y", "Below / above Y", "Position / environment"),
                new Subcategory("in_rain", "In rain", "Position / environment"),
                new Subcategory("in_powder_snow", "In powder snow", "Position / environment"),
                new Subcategory("light_level_below_above", "Light level below / above X", "Position / environment"),

                new Subcategory("player_within", "A player within X blocks", "Nearby"),
                new Subcategory("specific_player_within", "A specific player within X blocks", "Nearby"),
                new Subcategory("mob_within", "A mob within X blocks", "Nearby"),
                new Subcategory("specific_mob_within", "A specific mob within X blocks", "Nearby"),
                new Subcategory("is_alone", "Is alone", "Nearby"),

                new Subcategory("started_touching_this_face", "Started touching this face", "Interaction"),
                new Subcategory("stopped_touching_this_face", "Stopped touching this face", "Interaction"),
                new Subcategory("touching_this_face_for_ticks", "Touching this face for X ticks", "Interaction"),
                new Subcategory("collided_with_this_face", "Collided with this face", "Interaction")
        ));

        // Redstone entries, the only list here whose first entry is not "exists".
        // firstSubcategoryId(REDSTONE, "") and firstSubcategoryId(REDSTONE, "Signal") therefore
        // both return "has_any_signal".
        BY_CATEGORY.put(TriggerCategory.REDSTONE, List.of(
                new Subcategory("has_any_signal", "Has any signal", "Signal"),
                new Subcategory("has_no_signal", "Has no signal", "Signal"),
                new Subcategory("power_equals_below_above", "Power equals / below / above X", "Signal"),
                new Subcategory("signal_is_strong", "Signal is strong", "Signal"),
                new Subcategory("signal_is_weak", "Signal is weak", "Signal"),
                new Subcategory("comes_from_specific_side", "Comes from a specific side", "Signal"),
                new Subcategory("comes_from_this_face", "Comes from this face", "Signal"),
                new Subcategory("comparator_output_equals_below_above", "Comparator output equals / below / above X", "Signal"),

                new Subcategory("just_turned_on", "Just turned on", "Change"),
                new Subcategory("just_turned_off", "Just turned off", "Change"),
                new Subcategory("rose", "Rose", "Change"),
                new Subcategory("fell", "Fell", "Change"),
                new Subcategory("changed", "Changed", "Change"),
                new Subcategory("changed_by_at_least", "Changed by at least X", "Change"),
                new Subcategory("pulse_started", "Pulse started", "Change"),
                new Subcategory("pulse_ended", "Pulse ended", "Change"),
                new Subcategory("pulse_length_below_above", "Pulse length below / above X ticks", "Change"),
                new Subcategory("short_pulse", "Short pulse", "Change"),
                new Subcategory("long_pulse", "Long pulse", "Change"),
                new Subcategory("repeating_pulse", "Repeating pulse", "Change"),
                new Subcategory("time_since_last_change_below_above", "Time since last change below / above X ticks", "Change"),

                new Subcategory("powered_block_is_specific", "Powered block is a specific block", "Source"),
                new Subcategory("powered_block_in_tag", "Powered block is in a block tag", "Source"),
                new Subcategory("source_is", "Source is... (dropdown + Other text)", "Source"),
                new Subcategory("source_from_specific_mod", "Source is from a specific mod", "Source"),
                new Subcategory("source_has_block_state", "Source has a specific block state", "Source"),

                new Subcategory("daytime", "Daytime", "Timing / world"),
                new Subcategory("nighttime", "Nighttime", "Timing / world"),
                new Subcategory("time_of_day_in_range", "Time of day in a range", "Timing / world"),
                new Subcategory("weather_clear_rain_thunder", "Weather clear / rain / thunder", "Timing / world"),
                new Subcategory("moon_phase_equals", "Moon phase equals X", "Timing / world"),
                new Subcategory("random_chance", "Random chance X percent", "Timing / world"),
                new Subcategory("every_x_ticks", "Every X ticks", "Timing / world"),
                new Subcategory("on_specific_game_day", "On a specific game day", "Timing / world"),

                new Subcategory("signal_at_this_face", "Signal at this face", "Location"),
                new Subcategory("signal_at_bound_location", "Signal at the bound redstone location", "Location"),
                new Subcategory("bound_location_loaded", "Bound location is loaded", "Location"),
                new Subcategory("bound_location_specific_block", "Bound location is a specific block", "Location"),
                new Subcategory("bound_location_power_equals_below_above", "Bound location power equals / below / above X", "Location")
        ));

        // Block entries are built into one local list so the same instance can be registered under
        // two categories just below.
        List<Subcategory> blockCatalog = List.of(
                new Subcategory("exists", "Exists", "Identity"),
                new Subcategory("is_specific_block", "Is a specific block", "Identity"),
                new Subcategory("is_in_block_tag", "Is in a block tag", "Identity"),
                new Subcategory("from_specific_mod", "From a specific mod", "Identity"),
                new Subcategory("has_specific_block_state", "Has a specific block state (one condition, pick the property)", "Identity"),
                new Subcategory("is_air", "Is air", "Identity"),
                new Subcategory("is_replaceable", "Is replaceable", "Identity"),
                new Subcategory("is_solid", "Is solid", "Identity"),
                new Subcategory("is_full_cube", "Is a full cube", "Identity"),
                new Subcategory("can_be_occluded", "Can be occluded", "Identity"),
                new Subcategory("has_block_entity", "Has a block entity", "Identity"),
                new Subcategory("is_waterlogged", "Is waterlogged", "Identity"),

                new Subcategory("is_powered", "Is powered", "Power / update"),
                new Subcategory("direct_signal_equals_below_above", "Direct signal equals / below / above X", "Power / update"),
                new Subcategory("weak_power_equals_below_above", "Weak power equals / below / above X", "Power / update"),
                new Subcategory("comparator_override_equals_below_above", "Comparator override equals / below / above X", "Power / update"),
                new Subcategory("just_placed", "Just placed", "Power / update"),
                new Subcategory("just_broken", "Just broken", "Power / update"),
                new Subcategory("just_updated", "Just updated", "Power / update"),
                new Subcategory("neighbor_changed", "Neighbor changed", "Power / update"),

                new Subcategory("is_empty", "Is empty", "Container"),
                new Subcategory("is_full", "Is full", "Container"),
                new Subcategory("contains_specific_item", "Contains a specific item", "Container"),
                new Subcategory("contains_at_least", "Contains at least X of an item", "Container"),
                new Subcategory("slot_count_used_below_above", "Slot count / used slots below / above X", "Container"),
                new Subcategory("comparator_fill_equals_below_above", "Comparator-style fill equals / below / above X", "Container"),

                new Subcategory("bee_count_below_above", "Bee count below / above X", "Block-entity extras"),
                new Subcategory("jukebox_playing", "Jukebox is playing", "Block-entity extras"),
                new Subcategory("lectern_page_equals_below_above", "Lectern page equals / below / above X", "Block-entity extras"),

                new Subcategory("specific_biome", "Specific biome", "Position / world"),
                new Subcategory("specific_dimension", "Specific dimension", "Position / world"),
                new Subcategory("below_above_y", "Below / above Y", "Position / world"),
                new Subcategory("light_level_below_above", "Light level below / above X", "Position / world"),
                new Subcategory("in_rain", "In rain", "Position / world")
        );
        // THIS_BLOCK and TOUCHING_BLOCK map to the very same list object, so every query here
        // gives identical answers for the two categories, and any edit to blockCatalog changes
        // both at once.
        BY_CATEGORY.put(TriggerCategory.THIS_BLOCK, blockCatalog);
        // Last insertion; the order of puts only sets the map's iteration order, which none of the
        // methods below read.
        BY_CATEGORY.put(TriggerCategory.TOUCHING_BLOCK, blockCatalog);
    }

    /**
     * Base lookup that every other query in the class goes through. It returns the stored
     * unmodifiable list itself, not a copy, so callers see catalog order but cannot add or remove
     * entries; trying to do so throws UnsupportedOperationException.
     */
    public static List<Subcategory> forCategory(TriggerCategory category) {
        // A null category gives an empty list, so sectionFor, displayName and the rest simply find
        // no match instead of failing.
        if (category == null) return List.of();
        // A category that was never registered also yields an empty, unmodifiable list rather than
        // null.
        return BY_CATEGORY.getOrDefault(category, List.of());
    }

    /**
     * Collects the distinct section names of a category in order of first appearance. Example: for
     * REDSTONE the scan sees "Signal" eight times, then "Change", "Source", "Timing / world" and
     * "Location", and returns those five names in that order. An empty or unmapped category gives
     * an empty list.
     */
    public static List<String> sectionsForCategory(TriggerCategory category) {
        // A new ArrayList is built on every call, so the caller may change the result without
        // touching the catalog.
        List<String> sections = new ArrayList<>();
        for (Subcategory sub : forCategory(category)) {
            // A list is used instead of a set so that first-appearance order is kept. Each
            // contains call scans the names collected so far, which stays cheap because a category
            // has only a handful of sections.
            if (!sections.contains(sub.section())) sections.add(sub.section());
        }
        return sections;
    }

    /**
     * Filters one category's entries down to a single section and keeps catalog order. Example:
     * forCategoryAndSection(ITEM, "Stack") gives the four entries from "count_below_above_equals"
     * through "max_stack_size_below_above".
     */
    public static List<Subcategory> forCategoryAndSection(TriggerCategory category, String section) {
        // A null or empty section means no filter. The whole category list is returned, and in
        // that case it is the unmodifiable stored list, not a new ArrayList as in the filtered
        // case.
        if (section == null || section.isEmpty()) return forCategory(category);
        List<Subcategory> out = new ArrayList<>();
        for (Subcategory sub : forCategory(category)) {
            // section is known to be non-null here, so equals is called on it. The match is exact
            // and case-sensitive, and a section name that matches nothing yields an empty list.
            if (section.equals(sub.section())) out.add(sub);
        }
        return out;
    }

    /**
     * Finds the section of an id within one category, taken from the first entry with that id. A
     * missing id and an id that exists only in another category both give "", the same value used
     * when nothing is selected.
     */
    public static String sectionFor(TriggerCategory category, String subcategoryId) {
        // Null and empty ids return "" at once, without scanning the list.
        if (subcategoryId == null || subcategoryId.isEmpty()) return "";
        for (Subcategory sub : forCategory(category)) {
            // Every catalog entry has a literal id, so equals is called on it directly; the
            // comparison is exact and case-sensitive.
            if (sub.id().equals(subcategoryId)) return sub.section();
        }
        return "";
    }

    /**
     * Returns the first section of a category in catalog order, or "" when the category has no
     * entries, for example a null one. For NON_PLAYER, ITEM and both block categories this is
     * "Identity".
     */
    public static String firstSection(TriggerCategory category) {
        List<String> sections = sectionsForCategory(category);
        return sections.isEmpty() ? "" : sections.get(0);
    }

    /**
     * Returns the first id in a section. It is built on forCategoryAndSection, so a null or empty
     * section gives the first id of the whole category. Example: firstSubcategoryId(THIS_BLOCK,
     * "Container") returns "is_empty".
     */
    public static String firstSubcategoryId(TriggerCategory category, String section) {
        List<Subcategory> list = forCategoryAndSection(category, section);
        // An unknown section, or a category with no entries, produces an empty list and so returns
        // "".
        return list.isEmpty() ? "" : list.get(0).id();
    }

    /**
     * Turns a stored id into user-facing text. An empty id becomes a translatable placeholder, a
     * known id becomes its literal English label, and any other id becomes a label built from the
     * id itself. An id that belongs only to another category counts as unknown here, so it gets
     * the built label rather than that category's label.
     */
    public static Component displayName(TriggerCategory category, String subcategoryId) {
        // Null and empty ids both mean nothing is selected yet. Unlike the catalog labels, this
        // placeholder is resolved through a translation key.
        if (subcategoryId == null || subcategoryId.isEmpty()) {
            return Component.translatable("blockauras.trigger.sub.select");
        }
        // The first match wins, using the same exact id comparison as sectionFor.
        for (Subcategory sub : forCategory(category)) {
            if (sub.id().equals(subcategoryId)) {
                return sub.displayName();
            }
        }
        // Unknown id: derive a readable label from it
        String pretty = subcategoryId.replace('_', ' ');
        if (!pretty.isEmpty()) {
            // Upper-cases only the first character and uses Locale.ROOT, so the result does not
            // depend on the user's default locale. Example: "lava_nearby" first becomes "lava
            // nearby" and then "Lava nearby"; the rest of the text keeps its original case.
            pretty = pretty.substring(0, 1).toUpperCase(Locale.ROOT) + pretty.substring(1);
        }
        // The built label is a literal too, so it bypasses language files just like the catalog
        // labels.
        return Component.literal(pretty);
    }

    /**
     * Section names are stored as plain English strings, so a non-empty section is shown
     * literally. The name is not checked against any category, so an unknown name is shown exactly
     * as given.
     */
    public static Component sectionDisplayName(String section) {
        // Null or empty means no section is chosen. This matches the "" that sectionFor and
        // firstSection return when nothing is found, so those results can be passed straight in.
        if (section == null || section.isEmpty()) {
            return Component.translatable("blockauras.trigger.section.select");
        }
        return Component.literal(section);
    }
}
