/*
 * Checks launch, push, pull, teleport and forced sprint or jump by firing them and comparing the
 * resulting motion vector or position. The recipient is usually the harness player; one test
 * switches to a non-player trigger so that a zombie receives one effect while the player receives
 * another. Expected directions come from normalize, so vectors are compared with the near helper,
 * which allows a 1e-6 distance.
 */
package com.selnovia.blockauras.effect;

import static com.selnovia.blockauras.data.EffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.data.*;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MotionEffectsTest extends AuraHarness {
    /**
     * Vec3 equality is exact, so normalized results are compared by distance. The message supplier
     * only builds its text when the check fails.
     */
    static void near(Vec3 want, Vec3 got) {
        assertTrue(want.distanceTo(got) < 1e-6, () -> "expected " + want + " but was " + got);
    }

    @Test
    void launchAddsItsVectorToTheMotion() {
        player.setDeltaMovement(0.5, 0, 0);
        fire(fx(LAUNCH, "vx", "1", "vy", "2", "vz", "-1"));
        // Launch adds (1, 2, -1) to the existing (0.5, 0, 0), giving (1.5, 2, -1); it does not
        // replace the motion.
        near(new Vec3(1.5, 2, -1), player.getDeltaMovement());
        assertTrue(player.hurtMarked);
    }

    @Test
    void pushMovesAwayFromTheFaceAndPullTowardIt() {
        player.setPos(0.5, 65, 0.9);
        fire(fx(PUSH, "power", "2"));
        // The player at z 0.9 is south of the face centre at z 0.5, so pushing away gives positive
        // z. A length above 1.99 shows that power 2 sets the magnitude.
        assertTrue(player.getDeltaMovement().z > 0.3 && player.getDeltaMovement().length() > 1.99);
        player.setDeltaMovement(Vec3.ZERO);
        fire(fx(PULL, "power", "2"));
        // Pull from the same spot points back toward the face, so z turns negative.
        assertTrue(player.getDeltaMovement().z < -0.3);
    }

    @Test
    void pushTowardTheBoundPositionAndTheChosenRecipient() {
        fire(bind(fx(PUSH, "direction", "toward_bound"), "direction", new BlockPos(10, 64, 0), "up"));
        // The expected motion is a unit vector, so without a power key the push has magnitude 1.
        near(new Vec3(10, -0.5, 0).normalize(), player.getDeltaMovement());
        player.setDeltaMovement(Vec3.ZERO);
        player.setPos(0.5, 65, 9);
        Zombie z = new Zombie(EntityType.ZOMBIE, level);
        z.setPos(0.5, 65, 0.5);
        level.addFreshEntity(z);
        // The trigger is swapped to a non-player "exists", so the zombie standing on the face
        // becomes the recipient of the toward_face push.
        trigger = new TriggerEntry(TriggerCategory.NON_PLAYER, "exists", false, Map.of());
        place(FireMode.PULSE, fx(PUSH, "direction", "toward_face"), fx(PULL, "recipient", "nearest_player"));
        mc.tick(1);
        // The zombie stands at the face centre, so toward_face gives straight up, (0, 1, 0).
        assertEquals(new Vec3(0, 1, 0), z.getDeltaMovement());
        // The PULL names nearest_player, so it moves the player at z 9 even though the trigger
        // matched the zombie. The face point minus the player gives (0, 0.01, -8.5).
        near(new Vec3(0, 0.01, -8.5).normalize(), player.getDeltaMovement());
    }

    @Test
    void teleportToTheBoundFaceOrByAnOffset() {
        player.setDeltaMovement(1, 1, 1);
        fire(bind(fx(TELEPORT), "dest", new BlockPos(10, 64, 10), "east"));
        // Landing on the east face of (10, 64, 10) gives x 11 + 0.05, with y 64.5 and z 10.5 at
        // the face centre.
        near(new Vec3(11.05, 64.5, 10.5), player.position());
        // Without kill_velocity the prior motion (1, 1, 1) is cleared.
        assertEquals(Vec3.ZERO, player.getDeltaMovement());
        player.setPos(0.5, 65, 0.5);
        player.setDeltaMovement(0, 1, 0);
        fire(fx(TELEPORT, "dest", "relative", "oy", "3", "ox", "-2", "kill_velocity", "false"));
        // relative adds the offsets to the current position: (0.5 - 2, 65 + 3, 0.5) = (-1.5, 68,
        // 0.5). kill_velocity false keeps the upward 1.
        near(new Vec3(-1.5, 68, 0.5), player.position());
        assertEquals(1, player.getDeltaMovement().y);
    }

    @Test
    void teleportStepsOutOfASolidDestination() {
        level.setBlock(new BlockPos(3, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        fire(bind(fx(TELEPORT), "dest", new BlockPos(3, 64, 0), "up"));
        // Stone fills the block above the bound up face, and the asserted landing height is 65.66
        // instead of the plain face point.
        near(new Vec3(3.5, 65.66, 0.5), player.position());
    }

    @Test
    void forceSprintsOrJumpsForItsTicks() {
        player.setOnGround(true);
        fire(fx(FORCE, "kind", "sprint", "duration_ticks", "3"));
        for (int i = 0; i < 4; i++) {
            // Sprinting is cleared before every tick, so the assertion only sees what the effect
            // sets again. It holds for ticks 0 to 2 and not on the fourth.
            player.setSprinting(false);
            mc.tick(1);
            assertEquals(i < 3, player.isSprinting());
        }
        fire(fx(FORCE, "kind", "jump", "duration_ticks", "2"));
        mc.tick(1);
        // The player was set on ground earlier, and one tick of the jump kind gives upward motion
        // above 0.4.
        assertTrue(player.getDeltaMovement().y > 0.4);
    }
}
