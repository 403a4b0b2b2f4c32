// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: styled text fed to a FormattedCharSink.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
