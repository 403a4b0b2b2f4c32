/*
 * Implements a wand item that does two things. A plain right-click sends the player's aura library
 * to their client in an OpenEditorPayload. A sneaking click on a block face acts according to a
 * mode kept on the stack. getMode, setMode and cycleMode read and write that mode under the single
 * CustomData key TAG_MODE, and getName and the tooltip display it. On the server, useOn looks up
 * the placed aura for the clicked position and face in the level's PlacedAuraSavedData. It then
 * reports that aura, toggles its indicator, removes it, or places the library's selected aura, and
 * announces each change to clients through AuraPlacementSync.
 */
package com.selnovia.blockauras.item;

import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.network.AuraPlacementSync;
import com.selnovia.blockauras.network.OpenEditorPayload;
import com.selnovia.blockauras.registry.ModAttachments;
import com.selnovia.blockauras.world.AuraRuntime;
import com.selnovia.blockauras.world.PlacedAuraSavedData;
import com.selnovia.blockauras.world.PlayerPlacePreferences;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Aura Tool: the authoring/inspection wand for block auras.
 *
 * <p>Right-click opens the authoring UI. Shift+click {@code useOn(...)} acts on the targeted block
 * face with a per-tool {@link AuraToolMode} stored on the stack (so its mode persists and travels
 * with the item): {@link AuraToolMode#APPLY_DELETE} places the selected aura or removes an existing
 * one; {@link AuraToolMode#INDICATOR} toggles the face indicator ring; {@link
 * AuraToolMode#HIGHLIGHT} reports what aura is on the block.
 */
public class AuraToolItem extends Item {
  /** CustomData key holding the serialized {@link AuraToolMode} on the stack. */
  public static final String TAG_MODE = "AuraToolMode";

  public AuraToolItem(Properties properties) {
    super(properties);
  }

  /** Read this stack's mode (defaults to APPLY_DELETE, e.g. for a fresh tool). */
  public static AuraToolMode getMode(ItemStack stack) {
    // An empty stack has no components worth reading, so it reports the default mode directly.
    if (stack.isEmpty()) return AuraToolMode.APPLY_DELETE;
    CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
    // A missing key reads as an empty string, and byName maps any unknown name to APPLY_DELETE, so
    // a fresh or unrecognised tool behaves as APPLY_DELETE.
    return AuraToolMode.byName(data.copyTag().getString(TAG_MODE));
  }

  /** Set this stack's mode. */
  public static void setMode(ItemStack stack, AuraToolMode mode) {
    // CustomData.update edits a copy of the stack's existing tag and stores it back, so other keys
    // in the custom data survive the write.
    CustomData.update(
        DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(TAG_MODE, mode.getSerializedName()));
  }

  /** Cycle this stack to its next mode and return it. */
  public static AuraToolMode cycleMode(ItemStack stack) {
    // The cycle wraps in declaration order, for example HIGHLIGHT goes back to APPLY_DELETE, and
    // the new mode is written to the stack before it is returned.
    AuraToolMode next = getMode(stack).next();
    setMode(stack, next);
    return next;
  }

  @Override
  public Component getName(ItemStack stack) {
    // Suffix the base name with the current mode, e.g. "Aura Tool [Indicator]".
    return Component.translatable(getDescriptionId())
        .append(Component.literal(" ["))
        .append(getMode(stack).displayName())
        .append(Component.literal("]"));
  }

  @Override
  public void appendHoverText(
      ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    // The current mode line comes first, followed by four fixed hint lines that do not depend on
    // the stack.
    tooltipComponents.add(
        Component.translatable(
            "blockauras.tool.tooltip.mode", getMode(stack).displayName()));
    tooltipComponents.add(Component.translatable("blockauras.tool.tooltip.cycle"));
    tooltipComponents.add(Component.translatable("blockauras.tool.tooltip.open"));
    tooltipComponents.add(Component.translatable("blockauras.tool.tooltip.place"));
    tooltipComponents.add(Component.translatable("blockauras.tool.tooltip.highlight"));
  }

  @Override
  public InteractionResultHolder<ItemStack> use(
      Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.getItemInHand(hand);
    // Sneaking passes; only the plain click opens the editor.
    if (player.isShiftKeyDown()) {
      return InteractionResultHolder.pass(stack);
    }

    // Only the server holds the player's library attachment, so it alone serializes it with save()
    // and sends it; the client side just returns a result.
    if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
      PlayerAuraLibrary library =
          serverPlayer.getData(ModAttachments.PLAYER_AURA_LIBRARY.get());
      PacketDistributor.sendToPlayer(
          serverPlayer, new OpenEditorPayload(library.save()));
    }
    // This yields SUCCESS on the client so the hand swings, and CONSUME on the server.
    return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
  }

  @Override
  public InteractionResult useOn(UseOnContext context) {
    Player player = context.getPlayer();
    // A use with no player, such as one triggered by a non-player source, is ignored.
    if (player == null) return InteractionResult.PASS;
    // A plain right-click on a block behaves like {@link #use}; sneaking acts on the clicked face.
    if (!player.isShiftKeyDown()) {
      return use(context.getLevel(), player, context.getHand()).getResult();
    }

    ItemStack stack = context.getItemInHand();
    AuraToolMode mode = getMode(stack);

    Level level = context.getLevel();
    // The client reports success without changing anything; all lookups and edits below happen on
    // the server.
    if (level.isClientSide) return InteractionResult.SUCCESS;
    if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;
    if (!(player instanceof ServerPlayer shiftPlayer)) return InteractionResult.PASS;

    // Placements are stored per position and face, so each face of one block can carry its own
    // aura.
    PlacedAuraSavedData data = PlacedAuraSavedData.get(serverLevel);
    BlockPos pos = context.getClickedPos();
    Direction face = context.getClickedFace();

    if (mode == AuraToolMode.HIGHLIGHT) {
      WorldPlacedAura existing = data.get(pos, face);
      if (existing != null) {
        AuraDefinition definition = existing.getEmbedded();
        // An aura with no embedded definition is reported by its definition id instead of a name.
        String displayName = definition != null ? definition.getName() : existing.getAuraDefinitionId().toString();
        shiftPlayer.displayClientMessage(
            Component.translatable("blockauras.tool.highlight", displayName), true);
      } else {
        shiftPlayer.displayClientMessage(
            Component.translatable("blockauras.tool.no_aura"), true);
      }
      return InteractionResult.SUCCESS;
    }

    if (mode == AuraToolMode.INDICATOR) {
      WorldPlacedAura existing = data.get(pos, face);
      if (existing != null) {
        existing.setIndicatorEnabled(!existing.isIndicatorEnabled());
        // Marking the data dirty makes sure the flipped indicator flag is saved with the level.
        data.setDirty();
        shiftPlayer.displayClientMessage(
            Component.translatable(
                existing.isIndicatorEnabled() ? "blockauras.tool.indicator.on" : "blockauras.tool.indicator.off"), true);
        // Clients receive the new indicator value so their rendering matches the server.
        AuraPlacementSync.broadcastToggle(serverLevel, pos, face, existing.isIndicatorEnabled());
      } else {
        shiftPlayer.displayClientMessage(
            Component.translatable("blockauras.tool.no_aura"), true);
      }
      return InteractionResult.SUCCESS;
    }

    // APPLY_DELETE
    WorldPlacedAura existing = data.get(pos, face);
    // An aura already on the face is always removed first, so a sneaking click on an occupied face
    // never replaces it with the selected one.
    if (existing != null) {
      data.remove(pos, face);
      // Runtime state kept under the placement's key is cleared as well, so the removed aura
      // leaves nothing behind.
      AuraRuntime.clearState(WorldPlacedAura.key(pos, face));
      shiftPlayer.displayClientMessage(
          Component.translatable("blockauras.tool.removed"), true);
      AuraPlacementSync.broadcastRemove(serverLevel, pos, face);
      return InteractionResult.SUCCESS;
    }

    PlayerAuraLibrary library =
        shiftPlayer.getData(ModAttachments.PLAYER_AURA_LIBRARY.get());
    Optional<AuraDefinition> selected = library.getSelectedAura();
    if (selected.isEmpty()) {
      shiftPlayer.displayClientMessage(
          Component.translatable("blockauras.tool.no_selection"), true);
      // With no selected aura nothing is placed, and FAIL is returned.
      return InteractionResult.FAIL;
    }

    AuraDefinition definition = selected.get();
    // Whether the new placement shows its indicator comes from the player's own default
    // preference.
    boolean indicatorEnabled =
        PlayerPlacePreferences.getShowIndicatorByDefault(
            shiftPlayer.getUUID());
    WorldPlacedAura placed =
        WorldPlacedAura.fromDefinition(
            pos, face, definition, shiftPlayer.getUUID(), indicatorEnabled);
    data.put(placed);
    shiftPlayer.displayClientMessage(
        Component.translatable("blockauras.tool.placed", definition.getName()), true);
    // The placement is stored before it is broadcast, so clients are only told about an aura the
    // server already holds.
    AuraPlacementSync.broadcastPlace(serverLevel, placed);
    return InteractionResult.SUCCESS;
  }
}
