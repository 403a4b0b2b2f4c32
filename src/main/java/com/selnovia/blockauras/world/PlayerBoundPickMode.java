package com.selnovia.blockauras.world;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player flag: whether the player is picking a bound position with the aura tool.
 * Defaults to {@code false}.
 *
 * Server-side runtime state only — not persisted across server restarts.
 */
public final class PlayerBoundPickMode {
    private static final Map<UUID, Boolean> ACTIVE = new ConcurrentHashMap<>();

    private PlayerBoundPickMode() {}

    public static void set(UUID playerId, boolean active) {
        ACTIVE.put(playerId, active);
    }

    public static boolean isActive(UUID playerId) {
        return ACTIVE.getOrDefault(playerId, false);
    }
}
