package com.selnovia.blockauras.world;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player preference: whether the placement indicator is shown by default.
 * Defaults to {@code true}.
 *
 * Server-side runtime state only — not persisted across server restarts.
 */
public final class PlayerPlacePreferences {
    private static final Map<UUID, Boolean> SHOW_INDICATOR_BY_DEFAULT = new ConcurrentHashMap<>();

    private PlayerPlacePreferences() {}

    public static void setShowIndicatorByDefault(UUID playerId, boolean value) {
        // A null playerId throws, since ConcurrentHashMap rejects null keys.
        SHOW_INDICATOR_BY_DEFAULT.put(playerId, value);
    }

    public static boolean getShowIndicatorByDefault(UUID playerId) {
        // Players with no entry, including after clear, get true.
        return SHOW_INDICATOR_BY_DEFAULT.getOrDefault(playerId, true);
    }

    public static void clear(UUID playerId) {
        SHOW_INDICATOR_BY_DEFAULT.remove(playerId);
    }
}
