package com.selnovia.blockauras.item;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * The mode an Aura Tool stack is currently set to. Stored per-stack (in the item's custom data)
 * so the mode travels with the tool.
 *
 * <ul>
 *   <li>{@link #APPLY_DELETE} (default): place the selected aura onto the targeted face, or delete
 *       an aura on it if one is present.
 *   <li>{@link #INDICATOR}: toggle the indicator ring on placed auras (the toggle is broadcast to
 *       clients).
 *   <li>{@link #HIGHLIGHT}: report a placed aura's name without modifying anything.
 * </ul>
 */
public enum AuraToolMode implements StringRepresentable {
  /**
   * Declaration order is the cycle order used by next(), and these names are what stacks store.
   * Renaming one makes existing tools fall back to APPLY_DELETE.
   */
  APPLY_DELETE("apply_delete"),
  INDICATOR("indicator"),
  HIGHLIGHT("highlight");

  private final String name;

  AuraToolMode(String name) {
    this.name = name;
  }

  @Override
  public String getSerializedName() {
    return name;
  }

  /** Translated display name for this mode. */
  public Component displayName() {
    return Component.translatable("blockauras.tool.mode." + name);
  }

  /** The mode the tool cycles to next (wraps around). */
  public AuraToolMode next() {
    AuraToolMode[] values = values();
    // e.g. HIGHLIGHT (ordinal 2) gives (2 + 1) % 3 = 0, which is APPLY_DELETE.
    return values[(ordinal() + 1) % values.length];
  }

  /** Parse a stored name back to a mode, defaulting to {@link #APPLY_DELETE}. */
  public static AuraToolMode byName(String name) {
    for (AuraToolMode mode : values()) {
      // A null or unknown name never matches, so it reaches the default below.
      if (mode.name.equals(name)) return mode;
    }
    return APPLY_DELETE;
  }
}
