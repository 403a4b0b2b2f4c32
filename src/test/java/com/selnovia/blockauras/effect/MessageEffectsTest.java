/*
 * Checks the chat, title, action-bar, sound and particle effects by firing or placing auras
 * through the inherited harness. It then reads what the fake player and level recorded. Each test
 * inspects the newest chat message, the ordered list of sent packets, or the level's sound and
 * particle records. Several assertions therefore depend on the order in which effects write to
 * those lists.
 */
package com.selnovia.blockauras.effect;

import static com.selnovia.blockauras.data.EffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.data.FireMode;
import java.util.List;
import net.minecraft.network.protocol.game.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MessageEffectsTest extends AuraHarness {
    @Test
    void messageGoesToTheTriggeringPlayersChat() {
        fire(fx(MESSAGE, "text", "Hello there"));
        // Only the newest chat line is checked, read at index size minus one, so each fire must
        // add at least one message.
        assertEquals("Hello there", player.chatMessages.get(player.chatMessages.size() - 1).getString());
        fire(fx(MESSAGE)); // the editor's empty text
        // With no text parameter given, the chat still receives a line, asserted here as
        // "BlockAuras: test".
        assertEquals("BlockAuras: test", player.chatMessages.get(player.chatMessages.size() - 1).getString());
    }

    @Test
    void titleAndActionbarSendTimingsTextAndColourCodes() {
        // A single PULSE placement carries both effects. One held tick fires it once, so the four
        // packets arrive as animation, title, subtitle and action bar.
        place(FireMode.PULSE, fx(TITLE, "title_text", "Boss", "title_color", "#FF8800", "subtitle_text", "near", "stay", "40"),
                fx(ACTIONBAR, "text", "Go", "color", "00FF00"));
        hold(1);
        var sent = player.connection.sentPackets;
        var anim = (ClientboundSetTitlesAnimationPacket) sent.get(0);
        // Only stay is set, to 40, so fade-in 10 and fade-out 20 are what the title effect sends
        // when those keys are absent.
        assertEquals(List.of(10, 40, 20), List.of(anim.getFadeIn(), anim.getStay(), anim.getFadeOut()));
        // The colour #FF8800 becomes a section-sign x followed by one section-sign code per hex
        // digit (F, F, 8, 8, 0, 0), placed before the text.
        assertEquals("\u00a7x\u00a7F\u00a7F\u00a78\u00a78\u00a70\u00a70Boss", ((ClientboundSetTitleTextPacket) sent.get(1)).text().getString());
        // Only the tail is asserted: the subtitle's colour prefix must end in F, F just before its
        // text.
        assertTrue(((ClientboundSetSubtitleTextPacket) sent.get(2)).text().getString().endsWith("\u00a7F\u00a7Fnear"));
        // "00FF00" has no leading # and is still parsed, giving the digits 0, 0, F, F, 0, 0.
        assertEquals("\u00a7x\u00a70\u00a70\u00a7F\u00a7F\u00a70\u00a70Go", ((ClientboundSetActionBarTextPacket) sent.get(3)).text().getString());
    }

    @Test
    void soundPlaysOnceAtTheFaceAtTheRecipientOrAtTheBoundBlock() {
        fire(fx(SOUND, "sound_id", "minecraft:block.anvil.land"));
        Level.SoundRecord s = level.sounds.get(0);
        // The default sound point is centred on x and z at 0.5 and sits 0.01 above y 65.
        assertEquals(new Vec3(0.5, 65.01, 0.5), new Vec3(s.x(), s.y(), s.z()));
        assertEquals("minecraft:block.anvil.land", s.sound().getLocation().toString());
        player.setPos(0.3, 65, 0.2);
        fire(fx(SOUND, "at", "recipient"));
        // With at=recipient the sound follows the player, so its z equals the player's 0.2.
        assertEquals(0.2, level.sounds.get(1).z(), 1e-9);
        fire(bind(fx(SOUND, "at", "bound_pos"), "at", CHEST, "up"));
        // With at=bound_pos the sound plays at the centre of the bound block, so x is that block's
        // x plus 0.5.
        assertEquals(5.5, level.sounds.get(2).x(), 1e-9);
        // Three fires gave exactly three records, so a SOUND without a play mode plays once and
        // does not repeat.
        assertEquals(3, level.sounds.size());
    }

    @Test
    void soundForTicksRepeatsWithItsGapThenStops() {
        fire(fx(SOUND, "play", "for_ticks", "duration_ticks", "10", "gap_ticks", "4"));
        mc.tick(20);
        // Twenty ticks pass but only two sounds are recorded, so repetition stops when the 10-tick
        // duration runs out.
        assertEquals(2, level.sounds.size());
    }

    @Test
    void heldLoopSoundKeepsItsGap() {
        place(FireMode.HOLD, fx(SOUND, "play", "loop_gap", "gap_ticks", "4"));
        hold(11);
        assertEquals(3, level.sounds.size());
        release(10);
        // Eleven held ticks with a 4-tick gap give three sounds. Ten ticks after release add none,
        // so the loop ends on release.
        assertEquals(3, level.sounds.size());
    }

    @Test
    void particleIsSentAtTheFaceWithItsCount() {
        fire(fx(PARTICLE, "particle_id", "flame", "count", "12"));
        Level.ParticleRecord p = level.particles.get(0);
        assertEquals(12, p.count());
        // The count passes straight into the particle record, and the particle uses the same 65.01
        // height as the default sound point.
        assertEquals(65.01, p.y(), 1e-9);
    }
}
