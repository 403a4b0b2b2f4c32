/*
 * Stores a bound block position inside a flat string parameter map by deriving five keys from one
 * field key. For example, field key target gives target_bx, target_by, target_bz, target_bface and
 * target_bset. It also formats that position the same way as AuraDefinition.formatBoundDisplay,
 * and decides which dropdown choices use a bound position.
 */
package com.selnovia.blockauras.data;

import java.util.Map;

public final class BoundPosParams {
    private BoundPosParams() {
    }

    /**
     * True only for the five dropdown values listed; null, empty and any other value give false.
     */
    public static boolean isBoundMode(String dropdownValue) {
        if (dropdownValue == null || dropdownValue.isEmpty()) {
            return false;
        }
        return switch (dropdownValue) {
            case "bound_pos", "bound_face", "bound_container", "bound_storage", "toward_bound" -> true;
            default -> false;
        };
    }

    public static String xKey(String fieldKey) { return fieldKey + "_bx"; }
    public static String yKey(String fieldKey) { return fieldKey + "_by"; }
    public static String zKey(String fieldKey) { return fieldKey + "_bz"; }
    public static String faceKey(String fieldKey) { return fieldKey + "_bface"; }
    public static String setKey(String fieldKey) { return fieldKey + "_bset"; }

    /**
     * An explicit flag decides first, compared case-insensitively. If the flag is absent or is
     * neither true nor false, the position counts as set when all three coordinate strings are
     * present and non-empty, whatever the face.
     */
    public static boolean isSet(Map<String, String> params, String fieldKey) {
        if (params == null || fieldKey == null || fieldKey.isEmpty()) {
            return false;
        }
        String bset = params.get(setKey(fieldKey));
        if ("true".equalsIgnoreCase(bset)) {
            return true;
        }
        if ("false".equalsIgnoreCase(bset)) {
            return false;
        }
        String x = params.get(xKey(fieldKey));
        String y = params.get(yKey(fieldKey));
        String z = params.get(zKey(fieldKey));
        return x != null && !x.isEmpty() && y != null && !y.isEmpty() && z != null && !z.isEmpty();
    }

    /**
     * Uses the stored coordinate strings as they are, without parsing, and shows north when the
     * face is missing; for example, x 5, y 70, z -2 with no face gives 5 70 -2 north.
     */
    public static String formatDisplay(Map<String, String> params, String fieldKey) {
        if (!isSet(params, fieldKey)) {
            return "";
        }
        String face = params.get(faceKey(fieldKey));
        if (face == null || face.isEmpty()) {
            face = "north";
        }
        return params.get(xKey(fieldKey)) + " " + params.get(yKey(fieldKey)) + " " + params.get(zKey(fieldKey)) + " " + face;
    }

    /**
     * Writes all five keys, so the flag becomes true even if it was stored as false. A null map or
     * an empty field key makes this a no-op.
     */
    public static void set(Map<String, String> params, String fieldKey, int x, int y, int z, String face) {
        if (params == null || fieldKey == null || fieldKey.isEmpty()) {
            return;
        }
        params.put(xKey(fieldKey), Integer.toString(x));
        params.put(yKey(fieldKey), Integer.toString(y));
        params.put(zKey(fieldKey), Integer.toString(z));
        params.put(faceKey(fieldKey), face != null && !face.isEmpty() ? face : "north");
        params.put(setKey(fieldKey), "true");
    }
}
