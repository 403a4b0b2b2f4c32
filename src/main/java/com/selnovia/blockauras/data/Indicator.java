package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * A single indicator entry attached to an aura. Indicators are either
 * textured quads, blocks or particle emitters:
 * <ul>
 *   <li>{@link #KIND_TEXTURE}: a quad textured with a PNG resolved as
 *       {@code blockauras:textures/indicator/<id>.png}.</li>
 *   <li>{@link #KIND_BLOCK}: a block given by id (e.g.
 *       {@code minecraft:diamond_ore}) and a face.</li>
 *   <li>{@link #KIND_PARTICLE}: a particle given by id (e.g.
 *       {@code minecraft:end_rod}).</li>
 * </ul>
 *
 * <h3>Placement</h3>
 * <ul>
 *   <li><b>size</b> (at least 0.05): edge length in blocks.</li>
 *   <li><b>distortX / distortZ</b> (at least 0.05): per-axis scale multipliers
 *       applied on top of {@code size}.</li>
 *   <li><b>rotX / rotY / rotZ</b>: orientation angles of the quad.</li>
 *   <li><b>distance</b>: offset from the block centre; defaults to 0.501.</li>
 *   <li><b>faceCamera</b>: true = the quad faces the player camera.</li>
 * </ul>
 *
 * <h3>Backwards compatibility</h3>
 * Saves without a {@code kind} key are migrated from the legacy
 * {@code typeId} string (see {@link #migrateFromTypeId}).
 */
public class Indicator {
    /** Indicator render kind ids (serialised strings). */
    public static final String KIND_BLOCK = "block";
    public static final String KIND_PARTICLE = "particle";
    public static final String KIND_TEXTURE = "texture";

    /** Fallback texture id when none or an empty one is given. */
    public static final String DEFAULT_TEXTURE_ID = "aura_ring";

    /** Old built-in texture ids, kept for compatibility only. */
    @Deprecated
    public static final String[] TEXTURE_IDS = {
            "aura_ring", "aura_rune", "aura_swirl", "aura_burst", "aura_pulse",
            "aura_hex", "aura_speed_chevrons", "aura_outline"
    };

    /** Default tint, components 0..255. */
    public static final int DEFAULT_COLOR_R = 64;
    public static final int DEFAULT_COLOR_G = 220;
    public static final int DEFAULT_COLOR_B = 255;
    public static final int DEFAULT_COLOR_A = 220;

    // ---- Codec ----------------------------------------------------------
    public static final Codec<Indicator> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.optionalFieldOf("kind", KIND_TEXTURE).forGetter(i -> i.kind),
            Codec.BOOL.optionalFieldOf("enabled", true).forGetter(i -> i.enabled),
            Codec.STRING.optionalFieldOf("blockId", "minecraft:stone").forGetter(i -> i.blockId),
            Codec.STRING.optionalFieldOf("blockFace", "north").forGetter(i -> i.blockFace),
            Codec.STRING.optionalFieldOf("particleId", "minecraft:end_rod").forGetter(i -> i.particleId),
            Codec.STRING.optionalFieldOf("textureId", DEFAULT_TEXTURE_ID).forGetter(i -> i.textureId),
            Codec.FLOAT.optionalFieldOf("size", 1.0f).forGetter(i -> i.size),
            Codec.FLOAT.optionalFieldOf("rotX", 0.0f).forGetter(i -> i.rotX),
            Codec.FLOAT.optionalFieldOf("rotY", 0.0f).forGetter(i -> i.rotY),
            Codec.FLOAT.optionalFieldOf("rotZ", 0.0f).forGetter(i -> i.rotZ),
            Codec.FLOAT.optionalFieldOf("distortX", 1.0f).forGetter(i -> i.distortX),
            Codec.FLOAT.optionalFieldOf("distortZ", 1.0f).forGetter(i -> i.distortZ),
            Codec.FLOAT.optionalFieldOf("distance", 0.501f).forGetter(i -> i.distance),
            Codec.BOOL.optionalFieldOf("faceCamera", false).forGetter(i -> i.faceCamera),
            Codec.INT.optionalFieldOf("colorArgb", defaultColorArgb()).forGetter(Indicator::getColorArgb)
    ).apply(inst, Indicator::fromCodec));

    /** Default tint encoded as ARGB. */
    private static int defaultColorArgb() {
        // Each channel is shifted into its byte: A=220 (0xDC), R=64 (0x40), G=220 (0xDC), B=255
        // (0xFF) gives 0xDC40DCFF. That is a negative int because alpha is 128 or more.
        return (DEFAULT_COLOR_A << 24) | (DEFAULT_COLOR_R << 16)
                | (DEFAULT_COLOR_G << 8) | DEFAULT_COLOR_B;
    }

    /**
     * Applies the same normalisation as the setters and load(), so a decoded indicator holds the
     * same invariants as one built in code. The codec carries colour only as colorArgb.
     */
    private static Indicator fromCodec(String kind, boolean enabled, String blockId, String blockFace,
                                       String particleId, String textureId, float size,
                                       float rotX, float rotY, float rotZ,
                                       float distortX, float distortZ, float distance,
                                       boolean faceCamera, int colorArgb) {
        Indicator ind = new Indicator();
        ind.kind = normalizeKind(kind);
        ind.enabled = enabled;
        ind.blockId = safe(blockId, "minecraft:stone");
        ind.blockFace = normalizeFace(blockFace);
        ind.particleId = safe(particleId, "minecraft:end_rod");
        ind.textureId = normalizeTextureId(textureId);
        // Size and both distort factors are floored at 0.05, so zero or negative input becomes
        // 0.05. Rotations and distance pass through unclamped.
        ind.size = Math.max(0.05f, size);
        ind.rotX = rotX;
        ind.rotY = rotY;
        ind.rotZ = rotZ;
        ind.distortX = Math.max(0.05f, distortX);
        ind.distortZ = Math.max(0.05f, distortZ);
        ind.distance = distance;
        ind.faceCamera = faceCamera;
        // Splits the packed int into the four channels. Each result is already 0..255, so no
        // clamping is needed.
        ind.setColorArgb(colorArgb);
        return ind;
    }

    // ---- Fields ---------------------------------------------------------

    private String kind = KIND_TEXTURE;
    private boolean enabled = true;
    private String blockId = "minecraft:stone";
    private String blockFace = "north";
    /** Particle id used when {@link #kind} = {@link #KIND_PARTICLE}. */
    private String particleId = "minecraft:end_rod";
    /** Texture asset id (without .png) used when {@link #kind} = {@link #KIND_TEXTURE}. */
    private String textureId = DEFAULT_TEXTURE_ID;

    /** Edge length in blocks. */
    private float size = 1.0f;
    /** Euler rotation angles. */
    private float rotX = 0.0f;
    private float rotY = 0.0f;
    private float rotZ = 0.0f;
    /** Per-axis scale multipliers (1 = identity). */
    private float distortX = 1.0f;
    private float distortZ = 1.0f;
    /** Offset from the block centre. */
    private float distance = 0.501f;
    /** When true, the quad always faces the player camera. */
    private boolean faceCamera = false;

    /** Texture tint, each channel 0..255. */
    private int colorR = DEFAULT_COLOR_R;
    private int colorG = DEFAULT_COLOR_G;
    private int colorB = DEFAULT_COLOR_B;
    private int colorA = DEFAULT_COLOR_A;

    /**
     * All fields keep their declared defaults: a textured aura_ring quad with the default tint.
     */
    public Indicator() {}

    public Indicator(String kind, boolean enabled) {
        this.kind = normalizeKind(kind);
        this.enabled = enabled;
    }

    // ---- Getters / Setters ----------------------------------------------

    public String getKind() { return kind; }
    /**
     * Setters normalise like fromCodec and load do, so fields hold canonical values whichever path
     * wrote them.
     */
    public void setKind(String kind) { this.kind = normalizeKind(kind); }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public String getBlockId() { return blockId; }
    public void setBlockId(String blockId) { this.blockId = safe(blockId, "minecraft:stone"); }

    public String getBlockFace() { return blockFace; }
    public void setBlockFace(String blockFace) { this.blockFace = normalizeFace(blockFace); }

    public Direction getBlockFaceDirection() {
        // blockFace is normalised on every write, so the NORTH fallback covers only a null
        // returned by byName.
        Direction d = Direction.byName(blockFace);
        return d == null ? Direction.NORTH : d;
    }

    public String getParticleId() { return particleId; }
    public void setParticleId(String particleId) { this.particleId = safe(particleId, "minecraft:end_rod"); }

    public String getTextureId() { return textureId; }
    public void setTextureId(String textureId) { this.textureId = normalizeTextureId(textureId); }

    public float getSize() { return size; }
    public void setSize(float size) { this.size = Math.max(0.05f, size); }

    public float getRotX() { return rotX; }
    public void setRotX(float rotX) { this.rotX = rotX; }
    public float getRotY() { return rotY; }
    public void setRotY(float rotY) { this.rotY = rotY; }
    public float getRotZ() { return rotZ; }
    public void setRotZ(float rotZ) { this.rotZ = rotZ; }

    public float getDistortX() { return distortX; }
    public void setDistortX(float distortX) { this.distortX = Math.max(0.05f, distortX); }
    public float getDistortZ() { return distortZ; }
    public void setDistortZ(float distortZ) { this.distortZ = Math.max(0.05f, distortZ); }

    public float getDistance() { return distance; }
    /**
     * Distance is not clamped; zero or negative values are stored as given.
     */
    public void setDistance(float distance) { this.distance = distance; }

    public boolean isFaceCamera() { return faceCamera; }
    public void setFaceCamera(boolean faceCamera) { this.faceCamera = faceCamera; }

    // ---- Colour getters / setters ---------------------------------------
    // 0..255 per channel. Editing one channel doesn't disturb the others.

    public int getColorR() { return colorR; }
    public int getColorG() { return colorG; }
    public int getColorB() { return colorB; }
    public int getColorA() { return colorA; }

    public void setColorR(int colorR) { this.colorR = clampByte(colorR); }
    public void setColorG(int colorG) { this.colorG = clampByte(colorG); }
    public void setColorB(int colorB) { this.colorB = clampByte(colorB); }
    public void setColorA(int colorA) { this.colorA = clampByte(colorA); }

    /** Set the colour channels (each clamped to 0..255); the three-argument form keeps alpha. */
    public void setColor(int r, int g, int b) { setColor(r, g, b, colorA); }
    public void setColor(int r, int g, int b, int a) {
        this.colorR = clampByte(r);
        this.colorG = clampByte(g);
        this.colorB = clampByte(b);
        this.colorA = clampByte(a);
    }

    /** Pack the four channels as ARGB. */
    public int getColorArgb() {
        // The & 0xFF masks keep each channel to one byte even if a field held a wider value. The
        // setters already keep channels in 0..255.
        return ((colorA & 0xFF) << 24)
                | ((colorR & 0xFF) << 16)
                | ((colorG & 0xFF) << 8)
                | (colorB & 0xFF);
    }

    /** Override the four channels from an ARGB int. */
    public void setColorArgb(int argb) {
        // The unsigned shift avoids sign extension when alpha is 128 or more, for example
        // 0xDC40DCFF gives A=220, not a negative value.
        this.colorA = (argb >>> 24) & 0xFF;
        this.colorR = (argb >>> 16) & 0xFF;
        this.colorG = (argb >>> 8) & 0xFF;
        this.colorB = argb & 0xFF;
    }

    /** 6-digit uppercase hex without '#' (no alpha). */
    public String getColorHex() {
        // Locale.ROOT makes the digits independent of the default locale. Alpha is left out, so
        // feeding this back into setColorHex keeps the current alpha.
        return String.format(Locale.ROOT, "%02X%02X%02X", colorR, colorG, colorB);
    }

    /**
     * Parse a {@code RRGGBB} or {@code RRGGBBAA} string, optionally prefixed
     * with '#', and store the channels (alpha is kept when not given).
     * Returns false on malformed input, leaving the colour unchanged.
     */
    public boolean setColorHex(String hex) {
        if (hex == null) return false;
        String h = hex.trim();
        if (h.startsWith("#")) h = h.substring(1);
        // Length is checked after trimming and dropping one leading '#', so "#FF8800" and
        // "FF8800CC" pass.
        if (h.length() != 6 && h.length() != 8) return false;
        try {
            int r = Integer.parseInt(h.substring(0, 2), 16);
            int g = Integer.parseInt(h.substring(2, 4), 16);
            int b = Integer.parseInt(h.substring(4, 6), 16);
            // With six digits the current alpha is reused, so only RGB changes.
            int a = (h.length() == 8) ? Integer.parseInt(h.substring(6, 8), 16) : colorA;
            // All pairs are parsed before anything is stored, so a bad later pair leaves every
            // channel unchanged.
            setColor(r, g, b, a);
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    // ---- Texture resource resolution ------------------------------------

    /** Resource location for the texture sprite of this indicator. */
    public ResourceLocation textureLocation() {
        // textureId is always reduced to [a-z0-9_.-] with no '/', so the path is a single file
        // directly under textures/indicator.
        return ResourceLocation.fromNamespaceAndPath("blockauras",
                "textures/indicator/" + textureId + ".png");
    }

    /** Path of the texture PNG within the mod's namespace. */
    public String textureResourcePath() {
        return "textures/indicator/" + textureId + ".png";
    }

    // ---- Copy -----------------------------------------------------------

    public Indicator copy() {
        // Fields are copied directly without setters because the source values are already
        // normalised. All fields are primitives or Strings.
        Indicator c = new Indicator();
        c.kind = this.kind;
        c.enabled = this.enabled;
        c.blockId = this.blockId;
        c.blockFace = this.blockFace;
        c.particleId = this.particleId;
        c.textureId = this.textureId;
        c.size = this.size;
        c.rotX = this.rotX;
        c.rotY = this.rotY;
        c.rotZ = this.rotZ;
        c.distortX = this.distortX;
        c.distortZ = this.distortZ;
        c.distance = this.distance;
        c.faceCamera = this.faceCamera;
        c.colorR = this.colorR;
        c.colorG = this.colorG;
        c.colorB = this.colorB;
        c.colorA = this.colorA;
        return c;
    }

    // ---- Save / Load ----------------------------------------------------

    public CompoundTag save() {
        // Colour is written as four channel keys, not colorArgb, while load() accepts either.
        // "kind" is always written, so a saved tag always reloads through the modern branch.
        CompoundTag tag = new CompoundTag();
        tag.putString("kind", kind);
        tag.putBoolean("enabled", enabled);
        tag.putString("blockId", blockId);
        tag.putString("blockFace", blockFace);
        tag.putString("particleId", particleId);
        tag.putString("textureId", textureId);
        tag.putFloat("size", size);
        tag.putFloat("rotX", rotX);
        tag.putFloat("rotY", rotY);
        tag.putFloat("rotZ", rotZ);
        tag.putFloat("distortX", distortX);
        tag.putFloat("distortZ", distortZ);
        tag.putFloat("distance", distance);
        tag.putBoolean("faceCamera", faceCamera);
        tag.putInt("colorR", colorR);
        tag.putInt("colorG", colorG);
        tag.putInt("colorB", colorB);
        tag.putInt("colorA", colorA);
        return tag;
    }

    public static Indicator load(CompoundTag tag) {
        Indicator ind = new Indicator();

        // Modern shape (kind/textureId/...). Looks for the kind key specifically
        // because legacy saves stored the indicator type under "typeId".
        if (tag.contains("kind")) {
            ind.kind = normalizeKind(tag.getString("kind"));
            // A missing "enabled" key means enabled.
            ind.enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
            ind.blockId = tag.contains("blockId") ? safe(tag.getString("blockId"), "minecraft:stone") : "minecraft:stone";
            ind.blockFace = tag.contains("blockFace") ? normalizeFace(tag.getString("blockFace")) : "north";
            ind.particleId = tag.contains("particleId") ? safe(tag.getString("particleId"), "minecraft:end_rod") : "minecraft:end_rod";
            ind.textureId = tag.contains("textureId") ? normalizeTextureId(tag.getString("textureId")) : DEFAULT_TEXTURE_ID;
            // Absent keys keep the constructor defaults. Present size and distort values are
            // floored at 0.05 as in the setters.
            if (tag.contains("size")) ind.size = Math.max(0.05f, tag.getFloat("size"));
            if (tag.contains("rotX")) ind.rotX = tag.getFloat("rotX");
            if (tag.contains("rotY")) ind.rotY = tag.getFloat("rotY");
            if (tag.contains("rotZ")) ind.rotZ = tag.getFloat("rotZ");
            if (tag.contains("distortX")) ind.distortX = Math.max(0.05f, tag.getFloat("distortX"));
            if (tag.contains("distortZ")) ind.distortZ = Math.max(0.05f, tag.getFloat("distortZ"));
            if (tag.contains("distance")) ind.distance = tag.getFloat("distance");
            if (tag.contains("faceCamera")) ind.faceCamera = tag.getBoolean("faceCamera");
            // Colour: the packed int if present, else the per-channel keys,
            // else the default tint.
            if (tag.contains("colorArgb")) {
                ind.setColorArgb(tag.getInt("colorArgb"));
            } else {
                // Each missing channel falls back to its default on its own. setColor clamps
                // out-of-range stored values to 0..255.
                int r = tag.contains("colorR") ? tag.getInt("colorR") : DEFAULT_COLOR_R;
                int g = tag.contains("colorG") ? tag.getInt("colorG") : DEFAULT_COLOR_G;
                int b = tag.contains("colorB") ? tag.getInt("colorB") : DEFAULT_COLOR_B;
                int a = tag.contains("colorA") ? tag.getInt("colorA") : DEFAULT_COLOR_A;
                ind.setColor(r, g, b, a);
            }
            return ind;
        }

        // ---- Legacy migration -----------------------------------------
        String typeId = tag.contains("typeId") ? tag.getString("typeId") : "default";
        ind.enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
        migrateFromTypeId(ind, typeId);
        return ind;
    }

    /**
     * Migration from the legacy {@code typeId} string:
     * <ul>
     *   <li>{@code default} and unknown ids -> textured quad (textureId="aura_ring").</li>
     *   <li>{@code glow} -> white-tinted textured quad (textureId="aura_pulse").</li>
     *   <li>{@code beam} -> enchant particle.</li>
     *   <li>{@code particle} -> happy villager particle.</li>
     * </ul>
     */
    private static void migrateFromTypeId(Indicator ind, String typeId) {
        // Matching is case-insensitive, so "BEAM" migrates the same as "beam".
        String t = typeId == null ? "default" : typeId.toLowerCase(Locale.ROOT);
        switch (t) {
            // Size and distance are set explicitly, overriding whatever defaults the instance
            // holds.
            case "beam":
                ind.kind = KIND_PARTICLE;
                ind.particleId = "minecraft:enchant";
                ind.size = 1.2f;
                ind.distance = 0.501f;
                break;
            case "particle":
                ind.kind = KIND_PARTICLE;
                ind.particleId = "minecraft:happy_villager";
                ind.size = 1.0f;
                ind.distance = 0.501f;
                break;
            case "glow":
                ind.kind = KIND_TEXTURE;
                ind.textureId = "aura_pulse";
                ind.faceCamera = false;
                ind.setColor(255, 255, 255, 220);
                break;
            case "default":
                ind.kind = KIND_TEXTURE;
                ind.textureId = DEFAULT_TEXTURE_ID;
                ind.faceCamera = false;
                ind.setColor(DEFAULT_COLOR_R, DEFAULT_COLOR_G, DEFAULT_COLOR_B, DEFAULT_COLOR_A);
                break;
            // Unknown ids get the same quad as "default" but the colour is not reset. load()
            // passes a fresh instance, which already holds the default tint.
            default:
                ind.kind = KIND_TEXTURE;
                ind.textureId = DEFAULT_TEXTURE_ID;
                ind.faceCamera = false;
                break;
        }
    }

    private static int clampByte(int v) {
        return Mth.clamp(v, 0, 255);
    }

    // ---- Helpers --------------------------------------------------------

    private static boolean isValidKind(String kind) {
        // Compares exactly, so callers must lower-case first.
        return KIND_BLOCK.equals(kind) || KIND_PARTICLE.equals(kind) || KIND_TEXTURE.equals(kind);
    }

    private static String normalizeKind(String kind) {
        // Null, empty or unrecognised kinds all become texture. Matching is case-insensitive, for
        // example "Block" gives "block".
        if (kind == null || kind.isEmpty()) return KIND_TEXTURE;
        String k = kind.toLowerCase(Locale.ROOT);
        return isValidKind(k) ? k : KIND_TEXTURE;
    }

    private static String normalizeFace(String face) {
        // Any name byName doesn't recognise, including null, becomes "north". Known names are
        // stored in their serialised lower-case form.
        Direction d = Direction.byName(face == null ? "" : face.toLowerCase(Locale.ROOT));
        return d == null ? "north" : d.getSerializedName();
    }

    /**
     * Accepts a bare id, a relative path, or a full
     * {@code blockauras:textures/indicator/<id>.png} reference and returns the
     * bare id, lower-cased and limited to resource-path characters.
     */
    private static String normalizeTextureId(String id) {
        // Only null or empty returns early. Whitespace-only or all-punctuation input reaches the
        // default through the empty check at the end.
        if (id == null || id.isEmpty()) return DEFAULT_TEXTURE_ID;
        String cleaned = id.trim();
        // Only ".png" and ".PNG" are stripped. Other casings keep the extension, which after
        // lower-casing stays as ".png" text in the id.
        if (cleaned.endsWith(".png") || cleaned.endsWith(".PNG")) {
            cleaned = cleaned.substring(0, cleaned.length() - 4);
        }
        // The two prefixes are stripped once each, in this order, so "indicator/indicator_dyn/x"
        // becomes "x".
        if (cleaned.startsWith("indicator/")) {
            cleaned = cleaned.substring("indicator/".length());
        }
        if (cleaned.startsWith("indicator_dyn/")) {
            cleaned = cleaned.substring("indicator_dyn/".length());
        }
        // A namespaced value keeps what follows the last '/', or else what follows the first ':'.
        // For example, "blockauras:textures/indicator/aura_hex.png" gives "aura_hex" and
        // "minecraft:ring" gives "ring".
        if (cleaned.contains(":")) {
            int slash = cleaned.lastIndexOf('/');
            cleaned = slash >= 0 ? cleaned.substring(slash + 1) : cleaned.substring(cleaned.indexOf(':') + 1);
        }
        // Map the old colour-suffixed variants and bare short names like
        // burst -> aura_burst to the current ids, compared in the lower-cased, underscored form.
        cleaned = switch (cleaned.trim().toLowerCase(Locale.ROOT).replace(' ', '_')) {
            case "aura_ring_cyan" -> "aura_ring";
            case "aura_rune_purple" -> "aura_rune";
            case "aura_swirl_green" -> "aura_swirl";
            case "aura_burst_orange" -> "aura_burst";
            case "aura_pulse_white" -> "aura_pulse";
            case "aura_hex_magenta" -> "aura_hex";
            case "ring" -> "aura_ring";
            case "rune" -> "aura_rune";
            case "swirl" -> "aura_swirl";
            case "burst" -> "aura_burst";
            case "pulse" -> "aura_pulse";
            case "hex" -> "aura_hex";
            case "outline" -> "aura_outline";
            case "speed_chevrons" -> "aura_speed_chevrons";
            default -> cleaned;
        };
        // Spaces become underscores before filtering; every other character outside the set is
        // dropped. For example, "My Ring!" gives "my_ring", and "a/b" gives "ab".
        cleaned = cleaned.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        StringBuilder sb = new StringBuilder(cleaned.length());
        for (int i = 0; i < cleaned.length(); i++) {
            char c = cleaned.charAt(i);
            // Keep the usual resource-path alphabet. This prevents malformed
            // ResourceLocations when saves/config values contain punctuation.
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            }
        }
        cleaned = sb.toString();
        // Leading dots are removed, so "..x" gives "x" and "..." falls back to the default id.
        while (cleaned.startsWith(".")) {
            cleaned = cleaned.substring(1);
        }
        return cleaned.isEmpty() ? DEFAULT_TEXTURE_ID : cleaned;
    }

    /**
     * Only null or empty uses the fallback; whitespace-only strings are kept as they are.
     */
    private static String safe(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }
}
