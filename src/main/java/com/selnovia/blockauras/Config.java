/*
 * Builds the common config from one shared builder, and SPEC is built last so it holds both
 * boolean options; the entrypoint registers it.
 */
package com.selnovia.blockauras;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Common config. */
public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DEBUG_RUNTIME =
            BUILDER.comment("Log aura evaluation debug info in the server log")
                    .define("debugRuntime", false);

    public static final ModConfigSpec.BooleanValue EXPLODE_CONSUME_TNT =
            BUILDER.comment("When true, EXPLODE effects consume 1 TNT (from tnt_from) before exploding.",
                            "When false, explosions are free and tnt_from is hidden/ignored. Server/common for fair multiplayer.")
                    .define("explodeConsumeTnt", true);

    /**
     * Must stay after every define call; an option defined after build would be absent from SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
