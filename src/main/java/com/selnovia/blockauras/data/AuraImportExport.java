/*
 * Turns an aura subtree into a single text token and back. Export saves the tree to NBT, gzips it
 * and Base64-encodes it behind PREFIX. Import strips whitespace, then undoes each step with size
 * limits, mapping each failure to an ImportException with its own reason key. Imported trees are
 * rebuilt by withFreshIds, so every node gets a newly generated UUID instead of the one in the
 * string.
 */
package com.selnovia.blockauras.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/**
 * Encodes a single aura definition into a paste-friendly share string and decodes it back.
 *
 * Format: {@code !BA1!} magic prefix + Base64(gzip(NBT from {@link AuraDefinition#save()})).
 */
public final class AuraImportExport {
    /**
     * Versioned marker checked before any decoding, so text that is not a share string fails fast
     * with bad_prefix.
     */
    public static final String PREFIX = "!BA1!";
    /**
     * Maximum share-string length in characters.
     */
    public static final int SHARE_STRING_MAX_LENGTH = 256 * 1024;
    /**
     * Maximum number of bytes the decompressed NBT of a share string may occupy.
     */
    private static final long SHARE_NBT_MAX_BYTES = 2097152L;

    private AuraImportExport() {
    }

    /**
     * Null is rejected as an argument error. An IOException from the in-memory stream is rethrown
     * unchecked, so callers handle no checked exception here.
     */
    public static String exportAura(AuraDefinition aura) {
        if (aura == null) {
            throw new IllegalArgumentException("aura");
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
            NbtIo.writeCompressed(aura.save(), baos);
            return PREFIX + Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Failed to export aura", e);
        }
    }

    public static AuraDefinition importAura(String shareString) throws ImportException {
        if (shareString == null || shareString.isBlank()) {
            throw new ImportException("empty");
        }
        // All whitespace is removed, not just at the ends, so a string that was wrapped or split
        // across lines still decodes. The 262144-character limit then applies to this compacted
        // form.
        String trimmed = shareString.trim().replaceAll("\\s+", "");
        if (trimmed.length() > SHARE_STRING_MAX_LENGTH) {
            throw new ImportException("too_long");
        }
        if (!trimmed.startsWith(PREFIX)) {
            throw new ImportException("bad_prefix");
        }
        String payload = trimmed.substring(PREFIX.length());
        if (payload.isEmpty()) {
            throw new ImportException("empty_payload");
        }
        byte[] compressed;
        try {
            compressed = Base64.getDecoder().decode(payload);
        } catch (IllegalArgumentException e) {
            throw new ImportException("bad_base64", e);
        }

        CompoundTag tag;
        try {
            // The NbtAccounter caps the decompressed NBT at 2097152 bytes, so a small payload
            // cannot expand without bound. IO and runtime failures from reading, such as corrupt
            // gzip data or malformed NBT, are all reported here as bad_gzip.
            tag = NbtIo.readCompressed(new ByteArrayInputStream(compressed), NbtAccounter.create(SHARE_NBT_MAX_BYTES));
        } catch (IOException | RuntimeException e) {
            throw new ImportException("bad_gzip", e);
        }

        AuraDefinition loaded;
        try {
            // load already substitutes defaults for missing fields, so bad_nbt covers only runtime
            // errors thrown while reading the tag.
            loaded = AuraDefinition.load(tag);
        } catch (RuntimeException e) {
            throw new ImportException("bad_nbt", e);
        }
        // Give the imported tree fresh UUIDs.
        return withFreshIds(loaded, null);
    }

    /**
     * Rebuilds a subtree with a new random UUID on every node, and copies the settings objects.
     * Each child's parentGroupId is set to its new parent's id, and the root's to newParentId.
     * Unlike deepCopy(true), names are kept. importAura passes null, so an imported tree arrives
     * as a top-level node.
     */
    public static AuraDefinition withFreshIds(AuraDefinition src, UUID newParentId) {
        UUID newId = UUID.randomUUID();
        List<AuraDefinition> children = new ArrayList<>();
        for (AuraDefinition child : src.getChildren()) {
            children.add(withFreshIds(child, newId));
        }
        AuraDefinition copy = new AuraDefinition(newId, src.getName(), newParentId, src.isGroup(), children,
            src.getTriggers().copy(), src.getEffects().copy(), src.getLimits().copy(), src.getIndicator().copy(),
            src.isExpanded());
        copy.setBoundSet(src.isBoundSet());
        copy.setBoundX(src.getBoundX());
        copy.setBoundY(src.getBoundY());
        copy.setBoundZ(src.getBoundZ());
        copy.setBoundFace(src.getBoundFace());
        return copy;
    }

    /** Carries a reason key describing why an import failed. */
    public static class ImportException extends Exception {
        /**
         * Short reason key, also used as the exception message; importAura produces empty,
         * too_long, bad_prefix, empty_payload, bad_base64, bad_gzip or bad_nbt.
         */
        private final String reasonKey;

        public ImportException(String reasonKey) {
            super(reasonKey);
            this.reasonKey = reasonKey;
        }

        public ImportException(String reasonKey, Throwable cause) {
            super(reasonKey, cause);
            this.reasonKey = reasonKey;
        }

        public String reasonKey() {
            return reasonKey;
        }
    }
}
