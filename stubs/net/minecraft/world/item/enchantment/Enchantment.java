// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: an enchantment (data-driven; only its description here).
package net.minecraft.world.item.enchantment;

public record Enchantment(net.minecraft.network.chat.Component description) {
}
