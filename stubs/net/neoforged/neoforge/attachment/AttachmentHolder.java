// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentHolder: stores attachments by type and saves/loads the serializable ones.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    protected IAttachmentHolder getExposedHolder() {
        return this;
    }

    public final boolean hasAttachments() {
        return !attachments.isEmpty();
    }

    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        // This stub accepts an attachment type that is not registered, unlike NeoForge, which
        // throws IllegalArgumentException for one in getData, hasData and setData.
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.defaultValueSupplier.apply(getExposedHolder());
            attachments.put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, Objects.requireNonNull(data));
    }

    @SuppressWarnings("unchecked")
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (type.serializer == null || id == null) return;
            Tag written = ((IAttachmentSerializer<?, Object>) type.serializer).write(value, provider);
            if (written != null) tag.put(id.toString(), written);
        });
        return tag.isEmpty() ? null : tag;
    }

    @SuppressWarnings("unchecked")
    protected final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            // This stub skips a key with an unknown or non-serializable type silently, unlike
            // NeoForge, which logs an error for it before skipping.
            if (type == null || type.serializer == null) continue;
            Object value = ((IAttachmentSerializer<Tag, ?>) type.serializer).read(getExposedHolder(), tag.get(key), provider);
            if (value != null) attachments.put(type, value);
        }
    }
}
