// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentInternals: copies attachments to a new holder (on respawn: only copyOnDeath ones).
package net.neoforged.neoforge.attachment;

import java.util.function.Predicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;

public final class AttachmentInternals {
    private AttachmentInternals() {}

    @SuppressWarnings("unchecked")
    public static <H extends AttachmentHolder> void copyAttachments(HolderLookup.Provider provider, H from, H to, Predicate<AttachmentType<?>> filter) {
        from.attachments.forEach((type, value) -> {
            if (type.serializer == null || !filter.test(type)) return;
            IAttachmentSerializer<Tag, Object> serializer = (IAttachmentSerializer<Tag, Object>) type.serializer;
            Tag written = serializer.write(value, provider);
            if (written != null) to.attachments.put(type, serializer.read(to.getExposedHolder(), written, provider));
        });
    }

    public static void copyEntityAttachments(Entity from, Entity to, boolean isDeath) {
        copyAttachments(from.registryAccess(), from, to, type -> !isDeath || type.copyOnDeath);
    }
}
