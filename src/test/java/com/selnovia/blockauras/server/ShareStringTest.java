/*
 * Tests the share-string round trip of aura trees. An exported group becomes "!BA1!" followed by
 * Base64 of gzipped NBT, and that NBT must equal the group's saved tag. Importing the string gives
 * a copy with new IDs, and its child points at the new parent. A second test feeds a table of
 * malformed strings to importAura and checks the reason key that each ImportException carries.
 * Each test starts ModLoader before it runs and stops the running instance afterwards.
 */
package com.selnovia.blockauras.server;

import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.AuraImportExport;
import com.selnovia.blockauras.data.AuraImportExport.ImportException;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.EffectType;
import com.selnovia.blockauras.example.ModLoader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ShareStringTest {
    @BeforeEach
    void start() {
        ModLoader.start();
    }

    @AfterEach
    void stop() {
        ModLoader.running().stop();
    }

    /**
     * Builds a share body by hand: the tag is written with NbtIo's gzip compression and then
     * encoded as standard Base64. This lets tests feed bodies that an export would never make.
     */
    static String gzip(CompoundTag tag) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.writeCompressed(tag, out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    void exportImportsBackAsACopyWithFreshIds() throws Exception {
        AuraDefinition group = AuraDefinition.createGroup("Traps");
        AuraDefinition leaf = AuraDefinition.createAura("Jump");
        leaf.setParentGroupId(group.getId());
        leaf.getEffects().getEntries().add(new EffectEntry(EffectType.LAUNCH, Map.of("vy", "2")));
        group.getChildren().add(leaf);

        String share = AuraImportExport.exportAura(group);
        assertTrue(share.startsWith("!BA1!"));
        // Drops the five-character "!BA1!" prefix and checks that the body decompresses to exactly
        // the tag that save() gives for the group.
        byte[] gz = Base64.getDecoder().decode(share.substring(5));
        assertEquals(group.save(), NbtIo.readCompressed(new ByteArrayInputStream(gz), NbtAccounter.unlimitedHeap()));

        // Pasted with line breaks, it still imports.
        AuraDefinition copy = AuraImportExport.importAura(" " + share.substring(0, 20) + "\n" + share.substring(20) + "\n");
        // New IDs are checked on both levels, and the child's parent ID must equal the copy's new
        // ID rather than the old group's. So links inside the tree are remapped, not just the
        // root.
        AuraDefinition child = copy.getChildren().get(0);
        assertEquals("Traps", copy.getName());
        assertTrue(copy.isGroup());
        assertNull(copy.getParentGroupId());
        assertNotEquals(group.getId(), copy.getId());
        assertNotEquals(leaf.getId(), child.getId());
        assertEquals(copy.getId(), child.getParentGroupId());
        assertEquals("Jump", child.getName());
        assertEquals("2", child.getEffects().getEntries().get(0).getParams().get("vy"));
    }

    @Test
    void eachBadInputGivesItsReason() throws Exception {
        CompoundTag huge = new CompoundTag();
        // 600,000 zero ints make 2,400,000 bytes of payload, which is over the 2 MiB (2,097,152
        // bytes) quota. Zeros compress well, so the encoded string stays short.
        huge.put("pad", new IntArrayTag(new int[600_000]));
        // LinkedHashMap keeps the cases in insertion order, so the loop below checks them in the
        // order written.
        Map<String, String> inputs = new LinkedHashMap<>();
        inputs.put(" \n ", "empty");
        // The prefix plus SHARE_STRING_MAX_LENGTH letters puts the input five characters over the
        // limit. Its expected reason is too_long, not a decode failure.
        inputs.put("!BA1!" + "A".repeat(AuraImportExport.SHARE_STRING_MAX_LENGTH), "too_long");
        // Only the leading '!' is missing and the body is a real gzip payload, so the bad_prefix
        // reason can come only from the prefix check.
        inputs.put("BA1!" + gzip(new CompoundTag()), "bad_prefix");
        inputs.put("!BA1!", "empty_payload");
        inputs.put("!BA1!not*base64", "bad_base64");
        // This is valid Base64, but the bytes it decodes to are not gzip data.
        inputs.put("!BA1!" + Base64.getEncoder().encodeToString("plain text".getBytes()), "bad_gzip");
        // Over the 2 MiB NBT quota once unpacked, though the string itself is short.
        inputs.put("!BA1!" + gzip(huge), "bad_gzip");
        inputs.forEach((input, reason) -> {
            ImportException e = assertThrows(ImportException.class, () -> AuraImportExport.importAura(input));
            assertEquals(reason, e.reasonKey());
        });
        // Confirms that the oversized case passes the length check, so its bad_gzip reason comes
        // from the NBT quota and not from too_long.
        assertTrue(gzip(huge).length() < AuraImportExport.SHARE_STRING_MAX_LENGTH);
    }
}
