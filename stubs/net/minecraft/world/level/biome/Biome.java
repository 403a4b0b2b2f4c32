// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: only its climate (precipitation and temperature).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;

    Biome(boolean hasPrecipitation, float temperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
    }

    public boolean hasPrecipitation() { return hasPrecipitation; }
    public float getBaseTemperature() { return temperature; }
    /**
     * Ignores pos and compares only the base temperature, unlike Minecraft, which first lowers the
     * temperature with height before making the same 0.15 check.
     */
    public boolean coldEnoughToSnow(BlockPos pos) { return temperature < 0.15f; }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return coldEnoughToSnow(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation { NONE, RAIN, SNOW }

    public static class BiomeBuilder {
        private boolean hasPrecipitation = true;
        private float temperature = 0.5f;

        public BiomeBuilder hasPrecipitation(boolean b) { hasPrecipitation = b; return this; }
        public BiomeBuilder temperature(float t) { temperature = t; return this; }
        public Biome build() { return new Biome(hasPrecipitation, temperature); }
    }
}
