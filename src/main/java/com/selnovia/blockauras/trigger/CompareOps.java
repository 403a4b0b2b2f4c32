package com.selnovia.blockauras.trigger;

import java.util.Locale;
import java.util.Map;

/**
 * Shared comparison-op semantics for trigger predicates.
 *
 * <p>The canonical op set is {@code eq, gt, lt, gte, lte}. Aliases such as
 * {@code "above"/"below"}, {@code "equal"} or {@code "=="} are normalized here so
 * one predicate semantics applies everywhere. When the {@code "compare"} key is
 * absent the op defaults to eq.
 */
public final class CompareOps {

    private CompareOps() {}

    /** Normalizes an assorted op alias to a canonical token: eq/gt/lt/gte/lte. */
    public static String normalize(String op) {
        // A missing or blank op means eq, matching op() when the "compare" key is absent.
        if (op == null || op.isBlank()) return "eq";
        String o = op.trim().toLowerCase(Locale.ROOT);
        return switch (o) {
            case "eq", "=", "==", "equals", "equal" -> "eq";
            case "gt", ">", "above", "greater", "faster", "faster than" -> "gt";
            case "lt", "<", "below", "less", "slower", "slower than" -> "lt";
            case "gte", ">=", "atleast", "at_least" -> "gte";
            case "lte", "<=", "atmost", "at_most" -> "lte";
            // Unknown tokens are returned lowercased and trimmed. compare() then treats them as
            // eq.
            default -> o;
        };
    }

    /** {@code actual op expected} with the normalized op. Equality uses a 1e-6 tolerance. */
    public static boolean compare(String op, double actual, double expected) {
        return switch (normalize(op)) {
            case "gt" -> actual > expected;
            case "lt" -> actual < expected;
            case "gte" -> actual >= expected;
            case "lte" -> actual <= expected;
            // Covers eq and every unrecognised op. For example, 0.1 + 0.2 against 0.3 counts as
            // equal.
            default -> Math.abs(actual - expected) < 1.0E-6;
        };
    }

    public static boolean compare(String op, int actual, int expected) {
        return compare(op, (double) actual, (double) expected);
    }

    public static boolean compare(String op, long actual, long expected) {
        // Widening to double rounds longs above 2^53, so adjacent large values can compare equal.
        return compare(op, (double) actual, (double) expected);
    }

    /** The {@code compare} param if present, otherwise "eq". */
    public static String op(Map<String, String> params) {
        if (params == null) return "eq";
        // Returned raw; normalization happens only inside compare().
        return params.getOrDefault("compare", "eq");
    }

    /** Reads a numeric param, falling back to {@code def} when missing or unparseable. */
    public static double num(Map<String, String> params, String key, double def) {
        if (params == null) return def;
        String raw = params.get(key);
        if (raw == null || raw.isBlank()) return def;
        try {
            return Double.parseDouble(raw.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int numInt(Map<String, String> params, String key, int def) {
        // Math.round rounds half up: "2.5" gives 3 and "-2.5" gives -2.
        return (int) Math.round(num(params, key, def));
    }

    /** Reads a string param, falling back to {@code def}. */
    public static String str(Map<String, String> params, String key, String def) {
        if (params == null) return def;
        String raw = params.get(key);
        // Only a missing key falls back. An empty or blank value is returned as-is, unlike num().
        return raw == null ? def : raw;
    }

    public static String enumId(Map<String, String> params) {
        return str(params, "enum", "");
    }
}
