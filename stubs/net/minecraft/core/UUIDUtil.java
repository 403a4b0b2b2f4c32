// Stand-in for Minecraft's net.minecraft.core.UUIDUtil: UUID <-> int[4] and the UUID codecs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * This stub checks no length, so a list under four ints throws here; the game's codec demands
     * exactly four and returns an error.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().xmap(
            l -> uuidFromIntArray(l.stream().mapToInt(Integer::intValue).toArray()),
            u -> java.util.Arrays.stream(uuidToIntArray(u)).boxed().toList());
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, u) -> buf.writeLong(u.getMostSignificantBits()).writeLong(u.getLeastSignificantBits()),
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }
}
