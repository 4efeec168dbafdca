/*
 * Holds the values a thrown enchanted item renderer reads each frame: rotation angles, a foil
 * flag, the item's own render state, and carried-entity data that may be null.
 */
package cn.fenrino.mafishaimod.client.renderer;

import cn.fenrino.mafishaimod.component.CarriedEntityData;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.jspecify.annotations.Nullable;

public class ThrownEnchantedItemRenderState extends EntityRenderState {
    public float xRot;
    public float yRot;
    public boolean isFoil;
    public final ItemStackRenderState item = new ItemStackRenderState();
    // 不通过 getter 和 setter，直接对 field 操作
    @Nullable
    public CarriedEntityData carriedEntityData;
}
