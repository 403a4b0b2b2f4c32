// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterials: the vanilla armour materials.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.Holder;

public class ArmorMaterials {
    public static final Holder<ArmorMaterial> IRON = make(2, 5, 6, 2, 5, 9, 0f, 0f);
    public static final Holder<ArmorMaterial> DIAMOND = make(3, 6, 8, 3, 11, 10, 2f, 0f);

    private static Holder<ArmorMaterial> make(int boots, int legs, int chest, int helmet, int body, int ench, float tough, float kb) {
        // These are direct holders here, not registered ones as in Minecraft.
        return Holder.direct(new ArmorMaterial(Map.of(ArmorItem.Type.BOOTS, boots, ArmorItem.Type.LEGGINGS, legs,
                ArmorItem.Type.CHESTPLATE, chest, ArmorItem.Type.HELMET, helmet, ArmorItem.Type.BODY, body), ench, tough, kb));
    }
}
